/*
 * Lists the states LatamFragment renders: a loading marker, an error with a message, and four
 * success variants, each carrying the model or text that one panel displays.
 */
package com.evvotec.presentation.client_benefits.latam

import com.evvotec.models.LatamData
import com.evvotec.models.LatamMember
import com.evvotec.models.LatamRepsolTerms

sealed class LatamSealed {
    object Loading : LatamSealed()
    data class Error(var message: String) : LatamSealed()
    data class SuccessSubscribeLatam(var member: LatamMember) : LatamSealed()
    data class SuccessSubscribeRepsol(var message: String) : LatamSealed()
    data class ShowTermsLatam(var terms: LatamRepsolTerms) : LatamSealed()
    data class ShowDataLatam(var data: LatamData) : LatamSealed()
}
