/*
 * Finds the current company's first benefit program and lets the user add it, publishing every
 * outcome through one ProgramStatus LiveData. getFirstProgram lists the programs, keeps those
 * whose company uid matches the session's company and takes the first. If that program is already
 * added, it loads the full program through getProgramDetail; otherwise it publishes the program's
 * resume. addProgram sends the resume's uid and, on success, reloads the detail, so it only makes
 * sense after getFirstProgram has published a resume. Repository calls run on Dispatchers.IO and
 * their results are posted back to the LiveData.
 */
package com.evvotec.presentation.companies.companies_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.presentation.companies.companies_detail.helper.ProgramStatus
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompanyViewModel(
    private val sessionManager: SessionManager,
    private val repository: ProgramRepository
) : ViewModel() {
    /**
     * Read once from the session at construction; getFirstProgram sends it as the "company" filter
     * and also matches results against it.
     */
    private val _companyUid = MutableLiveData<String>()
    /**
     * A null value means no matching program, and is also the value before the first load.
     */
    private val _programState = MutableLiveData<ProgramStatus?>()
    val programState: LiveData<ProgramStatus?> = _programState

    init {
        _companyUid.value = sessionManager.currentlyCompanyUid
        _programState.value = null
    }

    /**
     * When Success carries null data, nothing is posted, so the state stays as it was, for example
     * LOADING.
     */
    private fun getProgramDetail(uid: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.retrieveBenefitProgram(
                    sessionManager.userToken ?: "",
                    uid
                )
            }
            when(result) {
                is OperationResult.Success<*> -> {
                    (result.data as BenefitProgram?)?.let {
                        // Stores the loaded program in the session as the default, which
                        // getFirstProgram clears at the start of each load.
                        sessionManager.setDefaultBenefitProgram(it)
                        _programState.postValue(ProgramStatus(status = GeneralState.SUCCESS,
                            has = true, isAdded = true, programResume = null, program = it))
                    }
                }
                is OperationResult.Error -> {
                    _programState.postValue(ProgramStatus(status = GeneralState.ERROR,
                        has = false, isAdded = false, programResume = null, program = null))
                }
            }
        }
    }

    fun addProgram() {
        // Returns early while a request is in flight, so repeated taps send only one add; with a
        // null state the state stays null and the uid becomes "".
        val uid = if (programState.value?.status == GeneralState.LOADING) return
        else {
            val copy = _programState.value?.copy()
            val uid = _programState.value?.programResume?.uid ?: ""
            // Only status changes, so the copy keeps the resume that a retry needs.
            copy?.status = GeneralState.LOADING
            _programState.value = copy

            uid
        }

        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.addBenefitProgram(
                    sessionManager.userToken ?: "",
                    uid
                )
            }
            when(result) {
                is OperationResult.Success<*> -> {
                    // Rather than using the add response, this fetches the full program, which
                    // publishes isAdded = true.
                    getProgramDetail(uid)
                }
                is OperationResult.Error -> {
                    val copy = _programState.value?.copy()
                    copy?.status = GeneralState.ERROR
                    _programState.postValue(copy)
                }
            }
        }
    }

    fun getFirstProgram() {
        // Clearing first means the session holds no default program while the list is loading or
        // after it fails.
        sessionManager.setDefaultBenefitProgram(null)
        _programState.value = ProgramStatus(status = GeneralState.LOADING)

        viewModelScope.launch {
            val company = _companyUid.value.toString()
            val params = mapOf("company" to company)

            val result = withContext(Dispatchers.IO) {
                repository.getBenefitPrograms(
                    sessionManager.userToken ?: "",
                    params
                )
            }
            when(result) {
                is OperationResult.Success<*> -> {
                    (result.data as ListResponse<BenefitProgramResume>?)?.let { response ->
                        if ((response.results?.size ?: 0) > 0) {
                            // first program belonging to the current company
                            val first = response.results?.filter { it.company?.uid == _companyUid.value }?.firstOrNull()

                            // A match with added = true goes to the detail load; with added =
                            // false the state becomes SUCCESS, has = true, isAdded = false, with
                            // the resume; no match posts null.
                            if (first != null && first.added)
                                getProgramDetail(first.uid)
                            else
                                _programState.postValue(first?.let {
                                    ProgramStatus(
                                        status = GeneralState.SUCCESS,
                                        has = true,
                                        isAdded = false,
                                        programResume = first,
                                        program = null
                                    )
                                })
                        } else {
                            // A null or empty results list also posts null, the same as when no
                            // program matches the company.
                            _programState.postValue(null)
                        }
                    }
                }
                is OperationResult.Error -> {
                    // A failed list call publishes ERROR with every other field cleared, so
                    // addProgram then has no uid to send.
                    _programState.postValue(ProgramStatus(status = GeneralState.ERROR,
                        has = false, isAdded = false, programResume = null, program = null))
                }
            }
        }
    }
}
