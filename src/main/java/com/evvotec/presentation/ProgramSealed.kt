/*
 * Success, loading and error states; each holds a nullable BenefitProgram that var lets callers
 * reassign after construction.
 */
package com.evvotec.presentation

import com.evvotec.models.BenefitProgram

sealed class ProgramSealed {
    data class Success(var program: BenefitProgram?) : ProgramSealed()
    data class Loading(var program: BenefitProgram?) : ProgramSealed()
    data class Error(var program: BenefitProgram?) : ProgramSealed()
}
