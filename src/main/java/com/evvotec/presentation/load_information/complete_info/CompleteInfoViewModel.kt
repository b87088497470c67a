/*
 * Drives a screen where the signed-in user fills in missing profile fields and is linked to a
 * client record fetched through UserRepository. Every outcome is published through one LiveData of
 * UserCompleteSealed states. Repository calls run on Dispatchers.IO inside viewModelScope, and
 * their results are posted back. Profile edits go through updateUser, then validate, then the
 * repository update. The client-record flow goes through loadUserRepsol, which either fetches by
 * client number in getUserRepsol or first creates a number in subscribeUserRepsol, which then
 * chains into getUserRepsol. Fetched records and client numbers are written back into
 * SessionManager, so later loads can answer from the session.
 */
package com.evvotec.presentation.load_information.complete_info

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.App
import com.evvotec.models.Equifax
import com.evvotec.models.UserRepsol
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Time
import com.evvotec.util.Validate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompleteInfoViewModel(
    private val sessionManager: SessionManager,
    internal val userRepository: UserRepository
) : ViewModel() {

    /**
     * Single state stream for the screen. Synchronous main-thread steps set value directly, while
     * code after a repository call uses postValue, so a later posted state replaces an earlier
     * direct one.
     */
    private val _user = MutableLiveData<UserCompleteSealed>()
    val user: LiveData<UserCompleteSealed> get() = _user

    private val _app = MutableLiveData<App>()
    val app: LiveData<App> get() = _app

    init {
        // Initial state comes from the stored user. With no stored user it is null, an incomplete
        // user gives UserNotComplete, and a complete one gives UserComplete. Both carry false,
        // whereas the same states posted after a successful update carry true.
        _user.value = if (sessionManager.userBederr == null) null else if (sessionManager.userBederr!!.isNotCompleteData) UserCompleteSealed.UserNotComplete(
            sessionManager.userBederr,
            false
        ) else UserCompleteSealed.UserComplete(sessionManager.userBederr, false)
        _app.value = sessionManager.app
    }

    /**
     * Fetches the client record for a known client number. It shows LoadingRepsol first and caches
     * the record in the session on success. It does nothing beyond the loading state when no token
     * is stored.
     */
    private fun getUserRepsol(clientNumber: String) {
        _user.value = UserCompleteSealed.LoadingRepsol(sessionManager.userBederr)
        val token = sessionManager.userToken
        if (token != null) {
            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) {
                    userRepository.getUserRepsol(
                        token,
                        clientNumber
                    )
                }) {
                    is OperationResult.Success -> {
                        // A success with null data posts nothing, so the screen stays in
                        // LoadingRepsol.
                        result.data?.let {
                            sessionManager.userRepsol = it
                            _user.postValue(UserCompleteSealed.SuccessRepsol(it))
                        }
                    }
                    is OperationResult.Error -> {
                        _user.postValue(
                            UserCompleteSealed.ErrorRepsol(
                                "Hemos tenido un problema para generar su usuario, por favor escríbanos a " +
                                        "atencion@acme.example colocando su nombre, apellidos y número de DNI"
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Resolves the client record in order. A record cached in the session is used first. Otherwise
     * the client number stored on the main benefit program is used. Failing both, a new
     * subscription is made, but only for a stored user whose data is complete.
     */
    private fun loadUserRepsol() {
        _user.value = UserCompleteSealed.LoadingRepsol(sessionManager.userBederr)
        if (sessionManager.userRepsol != null) {
            // Posted rather than set, so this success arrives after the LoadingRepsol set just
            // above.
            _user.postValue(UserCompleteSealed.SuccessRepsol(sessionManager.userRepsol))
        } else {
            // With no main benefit program none of the branches run, and the state remains
            // LoadingRepsol.
            sessionManager.mainBenefitProgram?.let {
                if (it.repsol_client_number != null)
                    getUserRepsol(it.repsol_client_number!!)
                else {
                    if (sessionManager.userBederr != null && !sessionManager.userBederr!!.isNotCompleteData)
                        subscribeUserRepsol()
                }
            }
        }
    }

    /**
     * Creates a client subscription when no client number exists yet, then continues into
     * getUserRepsol with the returned number.
     */
    private fun subscribeUserRepsol() {

        _user.value = UserCompleteSealed.LoadingRepsol(sessionManager.userBederr)
        val token = sessionManager.userToken
        if (token != null) {
            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) {
                    userRepository.subscribeUserRepsol(
                        token
                    )
                }) {
                    is OperationResult.Success -> {
                        // The returned client number is written into both the main and the default
                        // benefit program when present. Each program is then assigned back to the
                        // session, so loadUserRepsol later finds the number instead of subscribing
                        // again.
                        result.data?.let {
                            val benefitProgramMain = sessionManager.mainBenefitProgram
                            val benefitProgramDefault = sessionManager.defaultBenefitProgram
                            if (benefitProgramMain != null) benefitProgramMain.repsol_client_number =
                                it.repsol_client_number
                            if (benefitProgramDefault != null) benefitProgramDefault.repsol_client_number =
                                it.repsol_client_number

                            sessionManager.mainBenefitProgram = benefitProgramMain
                            sessionManager.defaultBenefitProgram = benefitProgramDefault
                            getUserRepsol(it.repsol_client_number)
                        }
                    }
                    is OperationResult.Error -> {
                        _user.postValue(UserCompleteSealed.ErrorRepsol("Mil disculpas no se ha podido generar su usuario Acme. Envíenos un correo a atencion@acme.example " +
                                "para poder solucionar su caso"))
                    }
                }
            }
        }
    }


    @SuppressLint("SimpleDateFormat")
    private fun validate(params: Account, required: Boolean): Boolean {
        var isValidate = true
        var errores = ErrorAccount()
        val userBederr = sessionManager.userBederr
        if (userBederr != null) {

            // A stored document number containing "DOC-" has to be entered again
            if(userBederr.document_number.isNullOrEmpty() || userBederr.document_number?.contains("DOC-") == true) {
                // Document number, first name and last name are mandatory whenever they are
                // missing, even when required is false.
                if (params.document_number.isNullOrEmpty()) {
                    isValidate = false
                    errores.document_number = listOf("Campo obligatorio")
                } else {
                    if (!Validate.isValidateDocument(
                            params.document_type ?: "",
                            params.document_number ?: ""
                        )
                    ) {
                        isValidate = false
                        errores.document_number = listOf("El valor introducido no es correcto")
                    } else {
                        errores.document_number = null
                    }
                }
            }else{
                errores.document_number = null
            }

            if (userBederr.first_name.isNullOrEmpty()) {
                // A name made only of spaces trims to length 0, so it counts as empty.
                if ((params.first_name?.trim()?.length ?: 0) == 0) {
                    isValidate = false
                    errores.first_name = listOf("Campo obligatorio")
                } else {
                    errores.first_name = null
                }
            }else{
                errores.first_name = null
            }

            if (userBederr.last_name.isNullOrEmpty()) {
                if ((params.last_name?.trim()?.length ?: 0) == 0) {
                    isValidate = false
                    errores.last_name = listOf("Campo obligatorio")
                } else {
                    errores.last_name = null
                }
            }else{
                errores.last_name = null
            }
            if (userBederr.gender.isNullOrEmpty()) {
                if (params.gender.isNullOrEmpty()) {
                    // Gender, birthdate and mobile number may be left empty only when required is
                    // false.
                    if (required) {
                        isValidate = false
                        errores.gender = listOf("Campo obligatorio")
                    } else {
                        errores.gender = null
                    }
                } else {
                    errores.gender = null
                }
            }else{
                errores.gender = null
            }

            if (userBederr.birthdate.isNullOrEmpty()) {
                if (params.birthdate.isNullOrEmpty()) {
                    if (!required) {
                        errores.birthdate = null
                    } else {
                        isValidate = false
                        errores.birthdate = listOf("Campo obligatorio")
                    }
                } else {

                    // Strict dd/MM/yyyy parsing rejects impossible dates such as 31/02/1990
                    // instead of rolling them over, and the catch turns that into a format error.
                    // A computed age from 18 up to and including 119 years is accepted.
                    try {
                        val sdf =
                            SimpleDateFormat("dd/MM/yyyy")
                        sdf.isLenient = false
                        val dateBirthday = sdf.parse(params.birthdate ?: "") as Date
                        val diffInYear = Util_Time.getDiffYears(dateBirthday, Date())
                        if (diffInYear in 18..119) {
                            errores.birthdate = null
                        } else {
                            isValidate = false
                            errores.birthdate = listOf("El valor introducido está fuera del rango aceptado")
                        }
                    } catch (e: Exception) {
                        isValidate = false
                        errores.birthdate = listOf("El valor introducido no es correcto")
                    }
                }
            }else{
                errores.birthdate = null
            }

            if (userBederr.mobile_number.isNullOrEmpty()) {
                if (params.mobile_number.isNullOrEmpty()) {
                    if (!required) {
                        errores.mobile_number = null
                    } else {
                        isValidate = false
                        errores.mobile_number = listOf("Campo obligatorio")
                    }
                } else {
                    if (!Validate.isValidatePhone(params.mobile_number ?: "")) {
                        isValidate = false
                        errores.mobile_number = listOf("El valor introducido no es correcto")
                    } else {
                        errores.mobile_number = null
                    }
                }
            }else{
                errores.mobile_number = null
            }
        }

        if (!isValidate)
            _user.postValue(UserCompleteSealed.Error(errores))
        return isValidate
    }

    /**
     * Closes the form without submitting anything. It validates an empty Account with required
     * false. The form closes only if the stored user already has a document number, first name and
     * last name, as those are the only checks an empty Account can fail here.
     */
    fun closeForm() {
        if (_user.value !is UserCompleteSealed.Loading)
            if (validate(Account(), false)) {
                sessionManager.closeCompleteData = true
                _user.value = UserCompleteSealed.CloseForm(sessionManager.userBederr)
            }
    }

    /**
     * Saves a client number chosen by the user and then reloads that record. With a null number or
     * no token it falls back to loadUserRepsol.
     */
    fun updateClientRepsol(clientNumber: String?) {
        _user.value = UserCompleteSealed.LoadingRepsol(sessionManager.userBederr)
        val token = sessionManager.userToken
        if (clientNumber != null && token != null) {
            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) {
                    userRepository.updateUserRepsol(
                        token,
                        clientNumber
                    )
                }) {
                    is OperationResult.Success -> {
                        getUserRepsol(clientNumber)
                    }
                    is OperationResult.Error -> {
                        _user.postValue(UserCompleteSealed.ErrorRepsol("Hemos tenido un problema para generar su usuario, por favor escríbanos a " +
                                "atencion@acme.example colocando su nombre, apellidos y número de DNI"))
                    }
                }
            }
        } else {
            loadUserRepsol()
        }
    }

    /**
     * Submits the profile form. Empty arguments are left out of params, so validate treats them as
     * not entered.
     */
    fun updateUser(
        first_name: String,
        last_name: String,
        birthday: String,
        gender: String,
        document_type: String,
        document_number: String,
        mobile_number: String?,
        required: Boolean = true
    ) {
        val params = Account()
        // Calls are ignored while a Loading state is current, which keeps a second submission from
        // starting during one in flight.
        if (_user.value !is UserCompleteSealed.Loading) {
            _user.value = UserCompleteSealed.Loading(sessionManager.userBederr)

            if (!mobile_number.isNullOrBlank())
                params.mobile_number = mobile_number
            if (document_number.isNotEmpty())
                params.document_number = document_number
            if (document_type.isNotEmpty())
                params.document_type = document_type
            if (first_name.isNotEmpty())
                params.first_name = first_name
            if (last_name.isNotEmpty())
                params.last_name = last_name
            if (gender.isNotEmpty())
                // Gender is sent in lowercase, using the device's default locale.
                params.gender = gender.lowercase(Locale.getDefault())
            if (birthday.isNotEmpty())
                params.birthdate = birthday


            // Validation runs on the values as typed, because the phone check and the dd/MM/yyyy
            // date parse expect them. The values are converted only after validation passes.
            if (validate(params, required)) {
                if (!mobile_number.isNullOrBlank())
                    // The mobile number gets the prefix "+51" before it is sent. For example,
                    // 987654321 becomes +51987654321.
                    params.mobile_number = "+51$mobile_number"
                if (birthday.isNotEmpty())
                    // Converts day/month/year to year-month-day. For example, "05/03/1990" splits
                    // to 05, 03, 1990, reverses, and joins as "1990-03-05".
                    params.birthdate = birthday.split("/").reversed().joinToString("-")

                val token = sessionManager.userToken
                if (token != null) {
                    viewModelScope.launch {
                        when (val result = withContext(Dispatchers.IO) {
                            userRepository.updateUser(
                                token,
                                params
                            )
                        }) {
                            is OperationResultObject.Success -> {
                                // The returned user replaces the session user, and
                                // closeCompleteData is set. The state then reflects whether the
                                // returned user is still incomplete.
                                sessionManager.user = result.data
                                sessionManager.closeCompleteData = true
                                if (result.data?.isNotCompleteData == true) {
                                    _user.postValue(
                                        UserCompleteSealed.UserNotComplete(
                                            result.data,
                                            true
                                        )
                                    )
                                } else {
                                    _user.postValue(
                                        UserCompleteSealed.UserComplete(
                                            result.data,
                                            true
                                        )
                                    )
                                }
                            }
                            is OperationResultObject.Error -> {
                                _user.postValue(UserCompleteSealed.Error(result.error))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks a document number with the repository and reports the result as a ValidateDocument
     * state.
     */
    fun validateDocument(dni: String) {
        _user.value = UserCompleteSealed.LoadingRepsol(sessionManager.userBederr)
        val token = sessionManager.userToken
        if (token != null) {
            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) {
                    userRepository.validateDocument(
                        token, dni
                    )
                }) {
                    is OperationResult.Success -> {
                        _user.postValue(UserCompleteSealed.ValidateDocument(result.data!!, true))
                    }
                    is OperationResult.Error -> {
                        // On failure, a result object built with false and two nulls is posted
                        // along with false. Observers therefore always receive a ValidateDocument
                        // state, never an Error.
                        _user.postValue(
                            UserCompleteSealed.ValidateDocument(
                                Equifax(false, null, null),
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Decides the next step from a client record supplied by the caller. A null record starts a
     * new subscription. A record without a client number goes through loadUserRepsol. Any other
     * record is reported as a success immediately, without a request.
     */
    fun verifyUserRepsol(user: UserRepsol?) {
        user?.let { thisUser ->
            if (thisUser.repsol_client_number.isNullOrEmpty()) {
                loadUserRepsol()
            } else {
                _user.postValue(UserCompleteSealed.SuccessRepsol(thisUser))
            }

        } ?: subscribeUserRepsol()
    }
}
