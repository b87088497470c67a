/*
 * Keeps the main screen's shared state in LiveData fields that only this class writes, while
 * screens read them through read-only views. Plain setters change state at once on the main
 * thread. The refresh and delete methods run repository calls on Dispatchers.IO inside
 * viewModelScope, then publish the outcome. SessionManager is the shared store: the token and app
 * are read from it, and fetched users and programs are written back to it before the LiveData
 * changes, so both stay in step. The remaining getters build values on the fly from the current
 * LiveData contents and session flags.
 */
package com.evvotec.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.InnerProduct
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.AppRepository
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Company
import com.evvotec.models.PromoCardRepsol
import com.evvotec.models.Segment
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BaseMainViewModel(
    internal var sessionManager: SessionManager,
    internal val userRepository: UserRepository,
    internal val appRepository: AppRepository,
    internal val programRepository: ProgramRepository,
) : ViewModel() {
    private val _company = MutableLiveData<Company?>(null)
    val company: LiveData<Company?> get() = _company

    private val _toolbar = MutableLiveData<ToolbarStateSealed>(ToolbarStateSealed.Hide)
    val toolbar: LiveData<ToolbarStateSealed> get() = _toolbar

    private val _user = MutableLiveData<UserStatus?>(null)
    val user: LiveData<UserStatus?> get() = _user

    private val _benefitProgram = MutableLiveData<ProgramSealed>(null)
    val benefitProgram: LiveData<ProgramSealed> get() = _benefitProgram

    private val _segments = MutableLiveData<List<Segment>?>(null)
    val segments: LiveData<List<Segment>?> get() = _segments

    private val _repsolUser = MutableLiveData<UserRepsol?>(null)
    val repsolUser: LiveData<UserRepsol?> get() = _repsolUser

    private val _bottomMenu = MutableLiveData<Boolean>(false)
    val bottomMenu: LiveData<Boolean> get() = _bottomMenu

    private val _deleteAccount = MutableLiveData<DeleteAccountResult>()
    val deleteAccount: LiveData<DeleteAccountResult> get() = _deleteAccount

    private val _notification = MutableLiveData<Pair<String, String>?>(null)
    val notification: LiveData<Pair<String, String>?> get() = _notification

    private val _app = MutableLiveData<AppSealed?>(null)
    val app: LiveData<AppSealed?> get() = _app

    /**
     * Passing false does nothing; no call here resets the tutorial flag.
     */
    fun setTutorial(status: Boolean = true) {
        if (status) sessionManager.finishTutorial()
    }

    /**
     * Reads the cached session app, so this is false until an app with require_pin is stored
     * there.
     */
    fun appHasPinSecurity() = sessionManager.app?.require_pin ?: false

    /**
     * ShowLoading is posted before the IO call, so observers see it before either result. A
     * missing token is sent as an empty string.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            _deleteAccount.postValue(DeleteAccountResult.ShowLoading)
            val result = withContext(Dispatchers.IO) {
                userRepository.deleteAccount(sessionManager.userToken ?: "")
            }
            when (result) {
                is OperationResult.Success -> _deleteAccount.postValue(DeleteAccountResult.ShowSuccess)
                is OperationResult.Error -> _deleteAccount.postValue(
                    DeleteAccountResult.ShowError(
                        result.message ?: ""
                    )
                )
            }
        }
    }

    fun deleteNotification() {
        _notification.value = null
    }

    val flagAutoservice: Boolean get() = sessionManager.flagAutoservice

    val flagPagoQR: Boolean get() = sessionManager.flagPagoQR

    /**
     * Only one fetch can run at a time. Loading is set synchronously on the main thread before the
     * coroutine starts, so a second call returns early at the check below. With no session app,
     * nothing happens and the state is not touched.
     */
    fun getFullApp() {
        if (_app.value is AppSealed.Loading)
            return
        if (sessionManager.app != null) {
            val uid = sessionManager.app?.uid ?: ""
            _app.value = AppSealed.Loading
            viewModelScope.launch {
                val result = withContext(Dispatchers.IO) {
                    appRepository.retrieveAppFull(uid)
                }
                when (result) {
                    is OperationResult.Success -> result.data?.let { _app.postValue(AppSealed.Success(it)) }
                    is OperationResult.Error -> _app.postValue(AppSealed.Error)
                }
            }
        }
    }

    /**
     * Falls back to a new empty list when the session app, its company or the product list is
     * null, so callers never get null.
     */
    val innerProducts: List<InnerProduct> get() =
        sessionManager.app?.company?.inner_products ?: arrayListOf()

    //PROMOCARDS
    val promocards: LiveData<List<PromoCardRepsol>> get() {
        // Each read builds a new LiveData holding a snapshot of the current Repsol user's
        // promocards. It does not update if setRepsolUserStatus is called later.
        val liveData = MutableLiveData<List<PromoCardRepsol>>()
        liveData.value = arrayListOf()
        if (_repsolUser.value != null)
            liveData.value = _repsolUser.value?.promocards ?: arrayListOf()
        return liveData
    }

    /**
     * Also a one-shot snapshot. It starts at COMPLETE_INFO and moves on only when a user is
     * present and its data is complete.
     */
    val stepLatam: LiveData<StepLatam> get() {
        val liveData = MutableLiveData<StepLatam>()
        val step = StepLatam.COMPLETE_INFO
        liveData.value = step
        val localProduct = _user.value?.user
        if (localProduct != null && !localProduct.isNotCompleteData) {
            val repsolBenefit = sessionManager.defaultBenefitProgram
            // A null default program also lands here, because the null-safe read gives null and
            // isNullOrEmpty is true. For example, latam_member_id "" leads to REGISTER_LATAM, a
            // non-empty id with is_member_repsol_latam false leads to TERMS, and true leads to
            // DETAILS.
            if (repsolBenefit?.latam_member_id.isNullOrEmpty())
                liveData.value = StepLatam.REGISTER_LATAM
            else if (repsolBenefit == null || !repsolBenefit.is_member_repsol_latam)
                liveData.value = StepLatam.TERMS
            else
                liveData.value = StepLatam.DETAILS
        }
        return liveData
    }

    val userBederr: UserBederr? get() = sessionManager.userBederr

    val userQr: LiveData<String> get() {
        val liveData = MutableLiveData<String>()
        if (_user.value?.user != null) {
            // For example, NATIONAL_ID with document_number "12345678" and repsol_client_number "
            // 999 " gives "CONTADO|01|12345678|999". An unknown type gives "CONTADO|999".
            val qrName = when (_user.value?.user?.document_type) {
                "NATIONAL_ID" -> "CONTADO|01|${_user.value?.user?.document_number ?: ""}|"
                "FOREIGNER_ID" -> "CONTADO|04|${_user.value?.user?.document_number ?: ""}|"
                else -> "CONTADO|"
            }
            // Without a Repsol user, the returned LiveData never receives a value, even when the
            // local user exists.
            if (_repsolUser.value != null)
                liveData.value =
                    "$qrName${(_repsolUser.value?.repsol_client_number ?: "").trim()}"
        }
        return liveData
    }

    fun hideToolbar() {
        _toolbar.value = ToolbarStateSealed.Hide
    }

    fun isVerifiedEmailUser(): Boolean = _user.value?.user?.verified_email ?: false

    fun isVerifiedMobileUser(): Boolean = _user.value?.user?.verified_mobile_number ?: false

    /**
     * The uid goes to the session and the toolbar switches to the parallax style in the same call.
     * A null company clears the uid and passes null cover and name.
     */
    fun setCompany(company: Company?) {
        sessionManager.currentlyCompanyUid = company?.uid
        _company.value = company
        _toolbar.value = ToolbarStateSealed.Parallax2x1(company?.cover, company?.name)
    }

    fun setNotifications(uid: String, type: String) {
        _notification.value = Pair(uid, type)
    }

    /**
     * Wraps even a null program in Success, so observers see no Loading or Error state from this
     * path.
     */
    fun setProgramStatus(program: BenefitProgram?) {
        _benefitProgram.value = ProgramSealed.Success(program)
    }

    fun setRepsolUserStatus(user: UserRepsol?) {
        _repsolUser.value = user
    }

    fun setToolbarState(toolbarSealed: ToolbarStateSealed) {
        _toolbar.value = toolbarSealed
    }

    fun setUserStatus(user: UserBederr?) {
        _user.value = UserStatus(user, GeneralState.SUCCESS)
    }

    fun showToolbar() {
        _toolbar.value = ToolbarStateSealed.TextCollapsed(null)
    }

    /**
     * Needs both a session token and a mainBenefitProgram; if either is missing, the call does
     * nothing.
     */
    fun updateProgram() {
        val token = sessionManager.userToken
        if (token != null) {
            val program = sessionManager.mainBenefitProgram
            if (program != null) {
                // Loading and Error both carry the program held before the request, so the UI can
                // keep showing it while the fetch runs or after it fails.
                _benefitProgram.value = ProgramSealed.Loading(program)
                viewModelScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        programRepository.retrieveBenefitProgram(token, program.uid)
                    }
                    when (result) {
                        is OperationResult.Success -> {
                            // The session fields are updated before Success is set, so anything
                            // reading the session after observing Success sees the new program.
                            sessionManager.mainBenefitProgram = result.data
                            sessionManager.defaultBenefitProgram = result.data
                            _benefitProgram.value = ProgramSealed.Success(result.data)
                        }
                        is OperationResult.Error -> _benefitProgram.value = ProgramSealed.Error(program)
                    }
                }
            }
        }
    }

    /**
     * Stores the given program as both the main and the default program, as a successful
     * updateProgram fetch does, but with no network call.
     */
    fun updateProgramData(program: BenefitProgram) {
        sessionManager.mainBenefitProgram = program
        sessionManager.defaultBenefitProgram = program
        _benefitProgram.value = ProgramSealed.Success(program)
    }

    /**
     * Skipped while a fetch is already LOADING. During the fetch, the previous user stays in the
     * state so screens can keep showing it.
     */
    fun updateUser() {
        if (_user.value?.status != GeneralState.LOADING) {
            val token = sessionManager.userToken
            if (token != null) {
                _user.value = UserStatus(_user.value?.user, GeneralState.LOADING)
                viewModelScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        userRepository.retrieveUser(token)
                    }
                    when (result) {
                        is OperationResult.Success -> {
                            result.data?.let {
                                // The session copy is saved first, then the new state is posted;
                                // if data is null, the status stays LOADING.
                                sessionManager.user = it
                                _user.postValue(UserStatus(it, GeneralState.SUCCESS))
                            }
                        }
                        is OperationResult.Error -> _user.value = UserStatus(_user.value?.user, GeneralState.ERROR);
                    }
                }
            }
        }
    }

    /**
     * Reads the LiveData user rather than the session, so this is false until setUserStatus or
     * updateUser has supplied a user.
     */
    fun userHasPinSecurity() = _user.value?.user?.has_pin ?: false

    fun visibleBottomMenu(visible: Boolean) {
        _bottomMenu.value = visible
    }

    /**
     * Takes only the first allowed program's segments. If the app is null, the previous value
     * stays; an empty program list sets null.
     */
    fun loadSegments() {
        if (sessionManager.app != null)
            _segments.value = sessionManager.app?.allowed_programs?.firstOrNull()?.segments
    }
}
