/*
 * Holds the profile screen's state and sends profile, password and phone edits to UserRepository.
 * Each update method sets ProfileSealed.Loading, checks the input locally, then calls the
 * repository on Dispatchers.IO inside viewModelScope. On success the returned user is stored in
 * sessionManager and published through both user and uiProfile; on failure the server's
 * ErrorAccount goes to uiProfile. Local validation failures are also published as
 * ProfileSealed.Error, which ends the Loading state. updateUser may chain into updateClientRepsol
 * when the session has a client number, so its Success is posted only after that second request.
 */
package com.evvotec.presentation.user.profile

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.UserBederr
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Time
import com.evvotec.util.Validate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel(
    val sessionManager: SessionManager,
    val userRepository: UserRepository
) : BaseViewModel() {

    /**
     * Single screen state; while it holds Loading, updateUser and updatePassword return at once
     * instead of starting a second request, until Success or Error replaces it.
     */
    private val _uiProfile = MutableLiveData<ProfileSealed>()
    val uiProfile: LiveData<ProfileSealed> = _uiProfile

    private val _user = MutableLiveData<UserBederr>()
    val user: LiveData<UserBederr> = _user

    /**
     * Seeds the user from the session so observers have data before any update runs.
     */
    init {
        _user.value = sessionManager.userBederr
    }

    @SuppressLint("SimpleDateFormat")
    private fun validate(params: Account): Boolean {
        var valid = true
        var error = ErrorAccount()

        params.birthdate?.let {
            try {
                val formatter = SimpleDateFormat("dd/MM/yyyy")
                // Strict parsing rejects impossible dates such as 31/02/2000, which then lands in
                // the catch below with the incorrect-value message.
                formatter.isLenient = false
                val date = formatter.parse(it)

                val years = Util_Time.getDiffYears(date, Date())
                // Both ends are inclusive: an age of 18 or 119 full years passes, while 17 or 120
                // fails.
                if(years !in 18..119) {
                    error.birthdate = listOf("El valor introducido está fuera del rango aceptado")
                    valid = false
                } else {
                    error.birthdate = null
                }
            } catch (ex1: Exception) {
                error.birthdate = listOf("El valor introducido no es correcto")
                valid = false
            }
        }?: run { error.birthdate = null }

        params.mobile_number?.let {
            if(!Validate.isValidatePhone(it)) {
                error.mobile_number = listOf("El valor introducido no es correcto")
                valid = false
            } else {
                error.mobile_number = null
            }
        }?: run { error.mobile_number = null }

        if(!valid){
            _uiProfile.value = ProfileSealed.Error(error)
        }

        return valid
    }

    /**
     * Mismatch is checked before format, so two different strings report the mismatch message even
     * if both are malformed. The message is set on both password fields so each input shows it.
     */
    private fun validatePassword(params: Account, password2: String): Boolean {
        var valid = true
        var error = ErrorAccount()

        params.password?.let{
            if(it != password2){
                error.password  = listOf("Los valores no son iguales")
                error.password2 = listOf("Los valores no son iguales")
                valid = false
            } else if(!Validate.isValidatePassword(it)){
                error.password  = listOf("El valor introducido no es correcto")
                error.password2 = listOf("El valor introducido no es correcto")
                valid = false
            }
        }?: run {
            // A null password marks only the first field as required.
            error.password = listOf("Campo obligatorio")
            valid = false
        }

        if(!valid){
            _uiProfile.value = ProfileSealed.Error(error)
        }

        return valid
    }

    fun updateUser(birthdate: String? = null, gender: String? = null, mobile_number: String? = null,
                   document_type: String? = null, document_number: String? = null){
        var data = Account()

        // Reads value synchronously, so this runs on the main thread; the Loading set next takes
        // effect at once, and a second tap returns here.
        if(_uiProfile.value is ProfileSealed.Loading) return
        _uiProfile.value = ProfileSealed.Loading

        // Blank strings are left unset so validate treats them as not given.
        birthdate?.let{
            if(!it.isNullOrBlank()){
                data.birthdate = it
            }
        }
        gender?.let{
            // Gender is not validated, only lowercased with the device locale.
            data.gender = it.lowercase(Locale.getDefault())
        }
        mobile_number?.let{
            if(!it.isNullOrBlank()){
                data.mobile_number = it
            }
        }
        document_number?.let{
            if(!it.isNullOrBlank()){
                data.document_type = document_type
                data.document_number = it
            }
        }

        // The birthdate is converted only after validation because validate parses the dd/MM/yyyy
        // form.
        if(validate(data)){
            // For example, 25/12/1990 splits into 25, 12, 1990, is reversed and is joined as
            // 1990-12-25.
            birthdate?.let{
                if(!it.isNullOrBlank()){
                    // dd/MM/yyyy -> yyyy-MM-dd
                    data.birthdate = it.split("/").reversed().joinToString("-")
                }
            }
            mobile_number?.let{
                if(!it.isNullOrBlank()){
                    // The digits the user typed are sent with +51 in front; validation above
                    // checked them without it.
                    data.mobile_number = "+51$it"
                }
            }

            sessionManager.userToken?.let {
                viewModelScope.launch {
                    val result = withContext(Dispatchers.IO){
                        // Wraps the repository result in OperationResultObject so the branch below
                        // handles typed success data and error data.
                        when (val response = userRepository.updateUser(it, data)) {
                            is OperationResultObject.Success -> OperationResultObject.Success(response.data)
                            is OperationResultObject.Error -> OperationResultObject.Error(response.error)
                        }
                    }

                    when (result) {
                        is OperationResultObject.Success<*> -> {
                            // When the session holds a client number, the updated user goes to
                            // updateClientRepsol, which stores and publishes it after its own
                            // request; otherwise it is stored and published here.
                            sessionManager.userRepsol?.repsol_client_number?.let { clientNumber ->
                                updateClientRepsol(clientNumber, result.data as UserBederr)
                            } ?: run {
                                // The cast assumes the repository returns a UserBederr on success.
                                sessionManager.user = result.data as UserBederr
                                _user.postValue(result.data as UserBederr)
                                _uiProfile.postValue(ProfileSealed.Success(result.data as UserBederr))
                            }
                        }
                        is OperationResultObject.Error -> {
                            _uiProfile.postValue(ProfileSealed.Error(result.error as ErrorAccount))
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the client number with the current token, and does nothing when either is null.
     */
    fun updateClientRepsol(clientNumber: String?, updatedUser : UserBederr?){
        val token = sessionManager.userToken
        if(clientNumber != null && token != null){
            viewModelScope.launch {
                // The updated user is kept whether or not the client number update succeeds
                when(val result = withContext(Dispatchers.IO){
                        userRepository.updateUserRepsol(token, clientNumber)
                    }
                ){
                    is OperationResult.Success -> {
                        sessionManager.user = updatedUser
                        _user.postValue(updatedUser)
                        _uiProfile.postValue(ProfileSealed.Success(updatedUser))
                    }
                    is OperationResult.Error -> {
                        sessionManager.user = updatedUser
                        _user.postValue(updatedUser)
                        _uiProfile.postValue(ProfileSealed.Success(updatedUser))
                    }
                }
            }
        }
    }

    fun updatePassword(password: String, password2: String){
        // Only the password is set, so the repository call carries just that field.
        val data = Account().apply {
            this.password = password
        }

        if(_uiProfile.value is ProfileSealed.Loading) return
        _uiProfile.value = ProfileSealed.Loading

        // If this returns false, validatePassword has already replaced Loading with Error.
        if(validatePassword(data, password2)) {
            sessionManager.userToken?.let {
                viewModelScope.launch {
                    when(val result = withContext(Dispatchers.IO){
                            when (val response = userRepository.updateUser(it, data)) {
                                is OperationResultObject.Success -> OperationResultObject.Success(response.data)
                                is OperationResultObject.Error -> OperationResultObject.Error(response.error)
                            }
                        }
                    ){
                        is OperationResultObject.Success -> {
                            sessionManager.user = result.data as UserBederr
                            _user.postValue(result.data as UserBederr)
                            _uiProfile.postValue(ProfileSealed.Success(result.data as UserBederr))
                        }
                        is OperationResultObject.Error -> {
                            _uiProfile.postValue(ProfileSealed.Error(result.error as ErrorAccount))
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other update methods, this one has no local validation and no Loading guard, and
     * sends the phone exactly as given, without the +51 prefix.
     */
    fun updatePhoneUser(phone : String){
        viewModelScope.launch {
            _uiProfile.postValue(ProfileSealed.Loading)
            val data = Account().apply { mobile_number = phone }
            when(val result = withContext(Dispatchers.IO){
                    when(val response = userRepository.updateUser(sessionManager.userToken!!, data)){
                        is OperationResultObject.Success<*> -> OperationResultObject.Success(response.data)
                        is OperationResultObject.Error -> OperationResultObject.Error(response.error)
                    }
                }
            ){
                is OperationResultObject.Success -> {
                    sessionManager.user = result.data as UserBederr
                    _user.postValue(result.data as UserBederr)
                    _uiProfile.postValue(ProfileSealed.Success(result.data as UserBederr))
                }
                is OperationResultObject.Error -> {
                    _uiProfile.postValue(ProfileSealed.Error(result.error as ErrorAccount))
                }
            }
        }
    }

    /**
     * Reads the session directly rather than the user LiveData, so it returns whatever
     * sessionManager holds at call time.
     */
    fun getUser() : UserBederr? {
        return sessionManager.userBederr
    }
}
