/*
 * The contract for the programs screen in an MVP split, pairing the presenter's actions with the
 * view's callbacks. The presenter loads, paginates, searches, adds and removes programs and
 * fetches details. The view receives results through the matching setters and success callbacks.
 * The getMore calls take the next cursor that the view earlier received through setPrograms or
 * setAllPrograms.
 */
package com.evvotec.view.programs.contracts

import android.content.Context

import com.evvotec.base.BasePresenter
import com.evvotec.base.BaseView
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume

interface ProgramsContract {
    interface View : BaseView<Presenter> {
        // The presenter names this argument "active"
        override fun setLoadingIndicator(active: Boolean)
        fun generalLoader(loading: Boolean)
        fun addSuccessProgram(programId: String)
        fun deleteSuccessProgram(programId: String)
        /**
         * next is the cursor for the following page and may be null.
         */
        fun setPrograms(programs: List<BenefitProgramResume>, next: String?)
        fun setAllPrograms(programs: List<BenefitProgramResume>, next: String? = null)
        fun programDetail(benefitProgram: BenefitProgram)
    }

    interface Presenter : BasePresenter {
        fun getPrograms(context: Context, myPrograms: Boolean)
        fun getMorePrograms(context: Context, next: String)
        fun getAllPrograms(context: Context, search: String = "")
        fun getMoreAllPrograms(context: Context, next: String)
        fun deleteProgram(context: Context, idProgram: String)
        fun addProgram(context: Context,idProgram: String)
        fun getProgramDetail(context: Context, idProgram: String)
    }
}
