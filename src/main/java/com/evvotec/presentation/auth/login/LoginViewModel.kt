/*
 * Runs the login screen's state: remembered-user preferences, email, document and Facebook
 * sign-in, affiliate lookup and an identity-document check, each published through its own
 * LiveData. A login call sets its LiveData to Loading, which blocks repeat calls until a result or
 * error replaces it, then runs local checks in validate, which post field errors themselves. Valid
 * input goes to UserRepository on Dispatchers.IO. On success the call continues through
 * generateTokenFirebase, optionally subscribeNotification, then openSession, which loads the user,
 * stores the session in SessionManager and posts LoginSealed.Success.
 */
package com.evvotec.presentation.auth.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.data.handlers.ErrorLoginFacebook
import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.LoginFacebookData
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.Affiliation
import com.evvotec.models.App
import com.evvotec.models.UserToken
import com.evvotec.presentation.base.LoginType
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginViewModel(
  private val sessionManager: SessionManager,
  internal val userRepository: UserRepository
) : ViewModel() {

  /**
   * These three values are read from SessionManager once, when the ViewModel is built; later
   * changes reach them only through rememberUser and loadEmailifNeeded.
   */
  private val _rememberUser = MutableLiveData(sessionManager.isUserRemember)
  val rememberUser: LiveData<Boolean> get() = _rememberUser
  private val _rememberMail = MutableLiveData(sessionManager.mailRemember)
  val rememberMail: LiveData<String?> get() = _rememberMail
  private val _app = MutableLiveData(sessionManager.app)
  val app: LiveData<App?> get() = _app

  private val _affiliationMutable = MutableLiveData<AffiliationSealed?>(null)
  val affiliationMutable: LiveData<AffiliationSealed?> get() = _affiliationMutable

  /**
   * Starts as null, which passes the "not Loading" guard in loginUser and loginFacebook just like
   * a finished result does.
   */
  private val _loginMutable = MutableLiveData<LoginSealed>(null)
  val loginMutable: LiveData<LoginSealed> get() = _loginMutable

  private val _validateMutable = MutableLiveData<ValidateResult>(null)
  val validateMutable: LiveData<ValidateResult> get() = _validateMutable


  /**
   * Reloads the stored email only while the remember flag is on, so a mail cleared by
   * rememberUser(false) is never pushed back to the screen.
   */
  fun loadEmailifNeeded() {
    if (sessionManager.isUserRemember)
      _rememberMail.value = sessionManager.mailRemember
  }

  fun rememberUser(remember: Boolean) {
    // Writing only on a real change keeps repeated checkbox events from rewriting preferences;
    // switching off also erases the stored email.
    if (_rememberUser.value != remember) {
      _rememberUser.value = remember
      sessionManager.isUserRemember = remember
      if (!remember)
        sessionManager.mailRemember = null
    }
  }

  fun resetAffiliation() {
    // Puts the affiliation state back to null, the value it starts with.
    _affiliationMutable.value = null
  }

  /**
   * Uses the same Loading guard as loginUser but skips local validation; for any type other than
   * FACEBOOK an empty LoginFacebookData is sent.
   */
  fun loginFacebook(type: LoginType, idUser: String, tokenFacebook: String) {
    var loginFacebookData = LoginFacebookData()
    if (loginMutable.value !is LoginSealed.Loading) {
      _loginMutable.value = LoginSealed.Loading
      if (type == LoginType.FACEBOOK) {
        loginFacebookData.access_token = tokenFacebook
        loginFacebookData.uid = idUser
      }

      sessionManager.app?.let {
        viewModelScope.launch {
          withContext(Dispatchers.IO) {
            userRepository.loginFacebook(loginFacebookData)
          }.let {
            when (it) {
              is OperationResultObject.Success -> {
                // The Facebook id and token are stored only after the server accepts them.
                sessionManager.facebookId = idUser
                sessionManager.facebookToken = tokenFacebook
                // A missing token is passed on as an empty string; the chain then continues
                // exactly as for email login.
                generateTokenFirebase((it as OperationResultObject.Success<UserToken>).data?.token ?: "")
              }
              is OperationResultObject.Error -> {
                (it.error as? ErrorLoginFacebook)?.let { errorResponse ->
                  val error = ErrorLogin(
                    non_field_errors = listOf(errorResponse.customError ?: "")
                  )
                  _loginMutable.postValue(LoginSealed.ErrorLoginSealed(error))
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Parameters not used by the chosen type are ignored; isFromPasswordChange is carried unchanged
   * through the Firebase and session steps into LoginSealed.Success.
   */
  fun loginUser(
    type: LoginType,
    email: String? = null,
    password: String? = null,
    document_type: String? = null,
    document_number: String? = null,
    isFromPasswordChange: Boolean = false
  ) {
    val login = Login()
    if (_loginMutable.value !is LoginSealed.Loading) {
      _loginMutable.value = LoginSealed.Loading

      // Only the fields of the chosen login type are filled; any other type leaves Login empty.
      when {
        type == LoginType.EMAIL -> {
          login.email = email
          login.password = password
        }
        type == LoginType.ONLY_DOCUMENT -> {
          login.document_number = document_number
          login.document_type = document_type
        }
        type == LoginType.DOCUMENT -> {
          login.document_number = document_number
          login.document_type = document_type
          login.password = password
        }
      }


      // On failure validate has already replaced Loading with an ErrorLoginSealed, so returning
      // here also unblocks the next attempt.
      if (!validate(type, login, From.LOGIN))
        return

      sessionManager.app?.let {
        viewModelScope.launch {
          withContext(Dispatchers.IO) {
            userRepository.login(login)
          }.let {
            when (it) {
              is OperationResultObject.Success -> {
                // With remember on, the login email is stored (null for document logins); with it
                // off, the stored email is overwritten with an empty string.
                if (_rememberUser.value == true)
                  sessionManager.mailRemember = login.email
                else
                  sessionManager.mailRemember = ""
                sessionManager.finishTutorial()
                generateTokenFirebase((it as OperationResultObject.Success<UserToken>).data?.token ?: "", isFromPasswordChange)
              }
              is OperationResultObject.Error -> {
                (it.error as? ErrorLogin)?.let { errorResponse ->
                  _loginMutable.postValue(LoginSealed.ErrorLoginSealed(errorResponse))
                }
              }
            }
          }
        }
      }
    }
  }


  /**
   * Sends only document type and number, whatever type is; with DOCUMENT and From.AFFILIATE the
   * number is required and checked by Validate.isValidateDocument.
   */
  fun validateUser(type: LoginType, document_type: String? = null, document_number: String? = null) {
    val login = Login()
    if (_affiliationMutable.value !is AffiliationSealed.Loading) {
      _affiliationMutable.value = AffiliationSealed.Loading
      login.document_number = document_number
      login.document_type = document_type

      if (!validate(type, login, From.AFFILIATE))
        return

      sessionManager.app?.let {
        viewModelScope.launch {
          withContext(Dispatchers.IO) {
            userRepository.validateAffiliate(login)
          }.let {
            when (it) {
              is OperationResultObject.Success -> {
                if (_rememberUser.value == true && login.email != null)
                  sessionManager.mailRemember = login.email
                // A successful call with no Affiliation in it is turned into an
                // AffiliationSealed.Error carrying a fixed message.
                if (it.data != null) {
                  sessionManager.finishTutorial()
                  _affiliationMutable.postValue(AffiliationSealed.Success((it as OperationResultObject.Success<Affiliation>).data))
                } else {
                  val error = ErrorLogin(
                    non_field_errors = listOf("No se ha podido encontrar su solicitud")
                  )
                  _affiliationMutable.postValue(AffiliationSealed.Error(error))
                }
              }
              is OperationResultObject.Error -> {
                (it.error as? String)?.let { errorResponse ->
                  _affiliationMutable.postValue(AffiliationSealed.ErrorMessage(errorResponse))
                }
              }
            }
          }
        }
      }
    }
  }

  fun validateDocumentNumber(documentNumber: String, issueDate: String) {
    // There is no Loading guard, so each call starts a new request and the latest posted result
    // wins.
    viewModelScope.launch {
      _validateMutable.postValue(ValidateResult.Loading)
      withContext(Dispatchers.IO) {
        userRepository.validateDocumentNumber(documentNumber, "RENIEC", issueDate)
      }.let {
        when (it) {
          is OperationResult.Success -> {
            try {
              // Both "names" and "birthdate" must be in the body; a missing key or unparsable body
              // throws, and the exception message becomes ValidateResult.Error.
              val jObject = JSONObject(it.data?.string())
              _validateMutable.postValue(
                ValidateResult.Succes(
                  jObject.getString("names"),
                  jObject.getString("birthdate")
                )
              )
            } catch (e: Exception) {
              _validateMutable.postValue(ValidateResult.Error(e.message ?: ""))
            }
          }
          is OperationResult.Error -> _validateMutable.postValue(ValidateResult.Error(it.message ?: ""))
        }
      }
    }
  }

  // Subscribes the device for notifications when a Firebase token is available; otherwise opens the session directly
  private fun generateTokenFirebase(token: String, isFromPasswordChange: Boolean = false) {
    try {
      // A cancelled task reaches openSession through the complete listener; a failed task reaches
      // it through the failure listener, since the complete listener does nothing for a failure
      // that is not a cancellation. Either way the session is opened once.
      FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        when {
          !task.isSuccessful -> if (task.isCanceled) openSession(token, isFromPasswordChange)
          task.result != null ->
            subscribeNotification(task.result, token, isFromPasswordChange)
          else -> openSession(token, isFromPasswordChange)
        }
      }.addOnFailureListener {
        openSession(token, isFromPasswordChange)
      }
    } catch (e: Exception) {
      openSession(token, isFromPasswordChange)
    }
  }

  /**
   * Loads the user with the backend token; only on success is the session saved and Success
   * posted, otherwise the message is wrapped into non_field_errors.
   */
  private fun openSession(token: String, isFromPasswordChange: Boolean) {
    viewModelScope.launch {
      withContext(Dispatchers.IO) {
        userRepository.retrieveUser(token)
      }.let {
        when (it) {
          is OperationResult.Success -> {
            sessionManager.openSession(token, it.data)

            _loginMutable.postValue(LoginSealed.Success(isFromPasswordChange))
          }
          is OperationResult.Error -> {
            _loginMutable.postValue(
              LoginSealed.ErrorLoginSealed(
                ErrorLogin(
                  non_field_errors = listOf(it.message ?: "")
                )
              )
            )
          }
        }
      }
    }
  }

  /**
   * Subscription failure does not stop login: both branches end in openSession.
   */
  private fun subscribeNotification(
    firebaseToken: String,
    token: String,
    isFromPasswordChange: Boolean
  ) {
    viewModelScope.launch {
      withContext(Dispatchers.IO) {
        userRepository.subscribeNotifications(token, DeviceRequest(firebaseToken))
      }.let {
        when (it) {
          is OperationResult.Success -> {
            // The device token is stored and the "general" topic joined only after the backend
            // accepted the subscription.
            sessionManager.firebaseDeviceToken = firebaseToken
            FirebaseMessaging.getInstance().subscribeToTopic("general")
            openSession(token, isFromPasswordChange)
          }
          is OperationResult.Error -> {
            openSession(token, isFromPasswordChange)
          }
        }
      }
    }
  }

  /**
   * Returns true when input may be sent; on false it has already posted an ErrorLogin to the
   * LiveData chosen by from, replacing Loading.
   */
  private fun validate(
    type: LoginType,
    params: Login,
    from: From
  ): Boolean {
    var isValidate = true
    val errors = ErrorLogin()

    // The loop only serves as a target for break@loop
    loop@ for (x in 1..6) {
      if (type == LoginType.EMAIL) {
        if ((params.email?.length ?: 0) == 0) {
          errors.email = listOf(ERROR_REQUIRED)
          isValidate = false
        } else if (!Validate.isValidEmailAddress(params.email)) {
          errors.email = listOf(ERROR_INCORRECT)
          isValidate = false
        } else
          errors.email = null

        // Example: password "abc" has length 3, so it gets ERROR_PASSWORD_SCORE and fails; an
        // empty or null password gets ERROR_REQUIRED.
        if ((params.password?.length ?: 0) < 6) {
          if ((params.password?.length ?: 0) == 0)
            errors.password = listOf(ERROR_REQUIRED)
          else
            errors.password = listOf(ERROR_PASSWORD_SCORE)
          isValidate = false
          break@loop
        } else if (!Validate.isValidEmailAddress(params.password)) {
          errors.password = listOf(ERROR_INCORRECT)
        }
        break@loop
      }

      if (type == LoginType.ONLY_DOCUMENT) {
        if ((params.document_number?.length ?: 0) == 0) {
          errors.document_number = listOf(ERROR_REQUIRED)
          isValidate = false
        } else if (!Validate.isValidateDocument(params.document_type ?: "", params.document_number ?: "")) {
          errors.document_number = listOf(ERROR_INCORRECT)
          isValidate = false
        } else
          errors.document_number = null
        break@loop
      }

      if (type == LoginType.DOCUMENT) {
        // For affiliation only the document number is checked, in the same way as ONLY_DOCUMENT.
        if (from == From.AFFILIATE) {
          if ((params.document_number?.length ?: 0) == 0) {
            errors.document_number = listOf(ERROR_REQUIRED)
            isValidate = false
          } else if (!Validate.isValidateDocument(params.document_type ?: "", params.document_number ?: "")) {
            errors.document_number = listOf(ERROR_INCORRECT)
            isValidate = false
          } else
            errors.document_number = null
          break@loop
        } else if (from == From.LOGIN) {
          if ((params.password?.length ?: 0) < 6) {
            if ((params.password?.length ?: 0) == 0)
              errors.password = listOf(ERROR_REQUIRED)
            else
              errors.password = listOf(ERROR_PASSWORD_SCORE)
            isValidate = false
            break@loop
          } else if (!Validate.isValidEmailAddress(params.password)) {
            errors.password = listOf(ERROR_INCORRECT)
          }
          break@loop
        }
      }
    }
    // Errors go to loginMutable or affiliationMutable with setValue, so this must run on the main
    // thread, as the public callers do.
    if (!isValidate) {
      if (from == From.LOGIN)
        _loginMutable.value = LoginSealed.ErrorLoginSealed(errors)
      else
        _affiliationMutable.value = AffiliationSealed.Error(errors)
    }
    return isValidate
  }

  /**
   * Selects which LiveData receives validation errors and, for DOCUMENT, which fields are checked.
   */
  private enum class From {
    AFFILIATE,
    LOGIN
  }

  /**
   * User-facing messages placed in ErrorLogin field lists; ERROR_PASSWORD_SCORE is used for a
   * password of one to five characters.
   */
  companion object {
    const val ERROR_INCORRECT = "El valor introducido no es correcto"
    const val ERROR_PASSWORD_SCORE =
      "El valor introducido debe contener por lo menos 6 caracteres (entre ellas un número, una letra mayúscula y un letra minúscula)\n"
    const val ERROR_REQUIRED = "Campo obligatorio"
  }
}
