/*
 * Registers a user and then opens a session for them, publishing progress and outcome through
 * uiRegister. registerUser copies the given fields into an Account, checks them with validate
 * according to the RegisterType, and sends the request on the IO dispatcher. A successful
 * response's token goes to generateTokenFirebase, which asks Firebase Messaging for a device token
 * and, if it gets one, passes it to subscribeNotification. Each of those branches ends in
 * openSession, which loads the user, stores the session and posts Success or Error. uiRegister is
 * the shared state: Loading blocks new calls to registerUser until Error or Success replaces it.
 */
package com.evvotec.presentation.auth.register

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.App
import com.evvotec.presentation.base.RegisterType
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Time
import com.evvotec.util.Validate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterViewModel(
    private val sessionManager: SessionManager,
    internal val userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts as null. It holds Loading while a registration runs, then the Error or Success that
     * ends it.
     */
    private val _uiRegister: MutableLiveData<RegisterUserSealed?> = MutableLiveData(null)
    val uiRegister: LiveData<RegisterUserSealed?> = _uiRegister

    /**
     * Takes a single snapshot of sessionManager.app when the view model is built and is not
     * written again here.
     */
    private val _app: MutableLiveData<App?> = MutableLiveData(sessionManager.app)
    val app: LiveData<App?> = _app


    private fun generateTokenFirebase(tokenUser: String){
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A cancelled task does not reach the failure listener, so the session is
                        // opened here. A failed task returns and is handled by
                        // addOnFailureListener instead, which keeps openSession to one call per
                        // outcome.
                        if (task.isCanceled) openSession(tokenUser)
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    if(token != null){
                        subscribeNotification(token,tokenUser)
                    }else{
                        openSession(tokenUser)
                    }
                }
                .addOnFailureListener {
                    openSession(tokenUser)
                }
        }catch (e: Exception){
            // Any exception while requesting the token still lets the user into a session, only
            // without a push registration.
            openSession(tokenUser)
        }
    }

    private fun openSession(tokenUser: String) {
        viewModelScope.launch {
            val handler = withContext(Dispatchers.IO) {
                // Loads the user with the token returned by registration. The result decides
                // whether uiRegister ends in Success or Error.
                userRepository.retrieveUser(tokenUser)
            }
            when(handler){
                is OperationResult.Success -> {
                    sessionManager.openSession(tokenUser, handler.data)
                    _uiRegister.postValue(RegisterUserSealed.Success(handler.data))
                }
                is OperationResult.Error -> {
                    // Fills twelve fields positionally with null and puts the server message in
                    // the last one. A null message becomes a list holding an empty string.
                    val errorServer = ErrorAccount(
                        null, null, null, null, null, null, null, null, null, null, null, null,
                        listOf(handler.message?:"")
                    )
                    _uiRegister.postValue(RegisterUserSealed.Error(errorServer))
                }
            }
        }
    }

    /**
     * Failing to register the device token never blocks login, because both branches call
     * openSession. The stored device token and the "general" topic subscription happen only when
     * the server accepts the token.
     */
    private fun subscribeNotification(token: String,tokenUser: String) {
        viewModelScope.launch {
            val handler = withContext(
                Dispatchers.IO,
                RegisterViewModelSubscribeNotificationRequest(this@RegisterViewModel, tokenUser, token)
            )
            when(handler){
                is OperationResult.Success -> {
                    sessionManager.setFirebaseDeviceToken(token)
                    FirebaseMessaging.getInstance().subscribeToTopic("general")
                    openSession(tokenUser)
                }
                is OperationResult.Error -> {
                    openSession(tokenUser)
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun validate(type: RegisterType, params: Account): Boolean {
        val error = ErrorAccount()
        var status: Boolean

        when(type){
            RegisterType.GENERAL, RegisterType.ALL_FIELDS,RegisterType.MEMBER -> {
                status = true
                // Trimming rejects whitespace-only input, so "  " counts as missing. A null email
                // also counts as missing.
                if ((params.email?.trim()?.length ?: 0) == 0) {
                    error.email = listOf("Campo obligatorio")
                    status = false
                } else {
                    if (Validate.isValidEmailAddress(params.email)) {
                        error.email = null
                    } else {
                        error.email = listOf("El valor introducido no es correcto")
                        status = false
                    }
                }

                if (type == RegisterType.GENERAL || type == RegisterType.ALL_FIELDS) {
                    if (!Validate.isValidatePassword(params.password ?: "")) {
                        error.password =
                            listOf("El valor introducido debe contener por lo menos 6 caracteres (entre ellas un número, una letra mayúscula y un letra minúscula)\n")
                        status = false
                    } else {
                        error.password = null
                    }

                    if ((params.first_name?.trim()?.length ?: 0) == 0) {
                        error.first_name = listOf("Campo obligatorio")
                        status = false
                    } else {
                        error.first_name = null
                    }

                    if ((params.last_name?.trim()?.length ?: 0) == 0) {
                        error.last_name = listOf("Campo obligatorio")
                        status = false
                    } else {
                        error.last_name = null
                    }
                }

                if (type == RegisterType.ALL_FIELDS) {

                    // The number is not trimmed, so " " is not missing and goes to
                    // isValidateDocument together with document_type, or "" if that is null.
                    if ((params.document_number?.length ?: 0) == 0) {
                        error.document_number = listOf("Campo obligatorio")
                        status = false
                    } else {
                        if (Validate.isValidateDocument(
                                params.document_type ?: "",
                                params.document_number ?: ""
                            )
                        ) {
                            error.document_number = null
                        } else {
                            error.document_number = listOf("El valor introducido no es correcto")
                            status = false
                        }
                    }

                    if (params.birthdate != null) {
                        try {
                            val pattern = "dd/MM/yyyy"
                            val sdf = SimpleDateFormat(pattern)
                            // Strict parsing rejects dates that do not exist, such as 31/02/2000,
                            // instead of rolling them over into March.
                            sdf.isLenient = false
                            val date: Date? = sdf.parse(params.birthdate ?: "")
                            val years = Util_Time.getDiffYears(date, Date())
                            var validAge = true
                            // Accepts ages from 18 through 119. An applicant aged 17 or 120 fails
                            // the check.
                            if (years < 18 || years >= 120) {
                                validAge = false
                            }

                            if (validAge) {
                                error.birthdate = null
                            } else {
                                error.birthdate =
                                    listOf("El valor introducido está fuera del rango aceptado")
                                status = false
                            }


                        } catch (e: Exception) {
                            // Reached when the text does not match dd/MM/yyyy, or when parse or
                            // getDiffYears throws.
                            error.birthdate = listOf("El valor introducido no es correcto")
                            status = false
                        }
                    }

                    if (params.birthdate == null) {
                        error.birthdate = null
                    }


                    if (params.mobile_number != null) {
                        // A blank mobile number never gets here, because registerUser leaves it
                        // null and this check is then skipped.
                        if (Validate.isValidatePhone(params.mobile_number ?: "")) {
                            error.mobile_number = null
                        } else {
                            error.mobile_number = listOf("El valor introducido no es correcto")
                            status = false
                        }
                    }

                    if (params.birthdate == null) {
                        error.birthdate = null
                    }

                    if (params.mobile_number == null) {
                        error.mobile_number = null
                    }

                }

            }else -> {
                status = true
            }
        }

        if(!status){
            // A valid form leaves uiRegister at Loading so the network flow can carry on.
            _uiRegister.value = RegisterUserSealed.Error(error)
        }

        return status
    }

    fun registerUser(
        type: RegisterType,
        email: String?= null,
        password: String?= null,
        document_type: String?= null,
        first_name: String?= null,
        last_name: String?= null,
        birthdate: String?= null,
        gender: String?= null,
        mobile_number: String?= null,
        document_number: String?= null,
        segments: List<String>?= null,) {

        val params = Account()

        // Prevents double submission. It must run before Loading is set below, or every call would
        // return here.
        if (uiRegister.value is RegisterUserSealed.Loading) return

        // Uses a synchronous value assignment rather than postValue, so a second tap on the main
        // thread sees Loading at once.
        _uiRegister.value = RegisterUserSealed.Loading

        email?.let {
            params.email = it
        }

        password?.let {
            params.password = it
        }

        document_type?.let {
            params.document_type = it
        }

        first_name?.let {
            params.first_name = it
        }

        last_name?.let {
            params.last_name = it
        }

        birthdate?.let {
            if(it.isNotBlank()){
                // Blank strings stay null, so validation skips the birthdate and it is not sent.
                params.birthdate = it
            }
        }

        gender?.let {
            // Lowercases using the device's default locale.
            params.gender = it.lowercase(Locale.getDefault())
        }

        mobile_number?.let {
            if(it.isNotBlank()){
                params.mobile_number = it
            }
        }

        document_number?.let {
            params.document_number = it
        }

        segments?.let {
            params.segments = it
        }

        // On failure validate has already posted the Error, so returning here does not leave the
        // UI stuck in Loading.
        if (!validate(type = type, params = params)) return

        // dd/MM/yyyy -> yyyy-MM-dd
        params.birthdate?.let {
            // Runs only after validation has confirmed dd/MM/yyyy. For example, "05/03/1990"
            // splits into [05, 03, 1990], is reversed and joined into "1990-03-05".
            params.birthdate = it.split("/").reversed().joinToString("-")
        }

        // A missing app configuration ends the attempt with an Error that has no field details,
        // even though the form itself passed validation.
        if(sessionManager.app == null) {
            _uiRegister.value = RegisterUserSealed.Error(null)
            return
        }

        viewModelScope.launch {
            val handler = withContext(
                Dispatchers.IO,
                RegisterViewModelRegisterUserRequest(this@RegisterViewModel, params)
            )
            when (handler) {
                is OperationResultObject.Success -> {
                    // A response with no token still continues the flow, using an empty string as
                    // the token.
                    val token =  handler.data?.token ?: ""
                    generateTokenFirebase(token)
                }

                is OperationResultObject.Error -> {
                    // Field errors from the server are passed on as given. Otherwise an Error with
                    // no details tells the UI that the request failed without field information.
                    if (handler.error != null) {
                        _uiRegister.postValue(RegisterUserSealed.Error(handler.error))
                    } else {
                        _uiRegister.postValue(RegisterUserSealed.Error(null))
                    }
                }
            }
        }
    }

}
