/*
 * Mutable holder pairing a nullable GeneralState with two false-by-default flags and an optional
 * program and program resume.
 */
package com.evvotec.presentation.companies.companies_detail.helper

import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.GeneralState

data class ProgramStatus(
    var status: GeneralState?,
    var has: Boolean = false,
    var isAdded: Boolean = false,
    var programResume: BenefitProgramResume? = null,
    var program: BenefitProgram? = null
)
