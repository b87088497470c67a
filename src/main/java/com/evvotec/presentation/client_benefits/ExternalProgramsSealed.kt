/*
 * Lists the states the external-programs screen can be in: loading, a loaded program list, or an
 * error message.
 */
package com.evvotec.presentation.client_benefits

import com.evvotec.models.ListExternalProgram

sealed class ExternalProgramsSealed {

    object Loading : ExternalProgramsSealed()

    data class ShowPrograms(var member: ListExternalProgram) : ExternalProgramsSealed()

    data class Error(var message: String) : ExternalProgramsSealed()

}
