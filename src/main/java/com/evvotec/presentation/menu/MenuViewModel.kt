/*
 * Holds the menu screen's session and user state on top of SessionManager and UserRepository.
 * unsubscribeNotification sets the state to LOADING and calls the repository on the IO dispatcher.
 * On either result it then closes the session, which posts SUCCESS to the same LiveData. state and
 * _sessionState are one object, so observers see null, then LOADING, then SUCCESS. userRepsol
 * changes only when updateUserRepsol copies the stored user in.
 */
package com.evvotec.presentation.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.UserRepsol
import com.evvotec.util.ActivityUtils
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuViewModel(
  private var sessionManager: SessionManager,
  internal var userRepository: UserRepository
) :
    ViewModel() {

  /**
   * A null value means idle; the guard in unsubscribeNotification lets a request start only from
   * null or ERROR.
   */
  private val _sessionState =
      MutableLiveData<GeneralState>().apply { value = null }

  /**
   * This is exposed as a mutable reference to the same instance, so outside code can write the
   * state that gates unsubscribing.
   */
  val state: MutableLiveData<GeneralState> = _sessionState
  private val _userRepsol = MutableLiveData<UserRepsol>()

  val userRepsol: LiveData<UserRepsol> = _userRepsol

  fun closeSession() {
    sessionManager.closeSession()
    // postValue lets this run off the main thread; observers get SUCCESS later, on the main
    // thread.
    _sessionState.postValue(GeneralState.SUCCESS)
  }

  fun getUserIsLogin() = sessionManager.isLogin()

  fun unsubscribeNotification(deviceToken: String) {
    // Only start when no request is running or the last one failed
    if (state.value == null || state.value == GeneralState.ERROR) {
      // setValue requires the main thread. It also blocks repeat calls, and once SUCCESS is
      // posted, any later call does nothing.
      _sessionState.value = GeneralState.LOADING
      // A missing token becomes an empty string, and the request is still sent.
      val userToken = sessionManager.getUserToken() ?: ""
      viewModelScope.launch {
        val updateNotification = withContext(Dispatchers.IO) {
          userRepository.unsubscribeNotifications(
              userToken, DeviceRequest(deviceToken))
        }
        // Both branches end the session, so the user is logged out even when the server call
        // fails. Only on success is the device token stored and the "general" topic dropped.
        when (updateNotification) {
          is OperationResult.Success -> {
            sessionManager.setFirebaseDeviceToken(deviceToken)
            FirebaseMessaging.getInstance().unsubscribeFromTopic("general")
            closeSession()
          }
          is OperationResult.Error -> {
            closeSession()
          }
        }
      }
    }
  }

  /**
   * Returns true when hoursDifference between the stored session time and now gives at most 1; for
   * example, a result of 1 gives true and 2 gives false.
   */
  fun verifyTimeSession(): Boolean {
    val now = Date()
    val expiredTime = ActivityUtils.convertLongToTime(sessionManager.getTimeSession())
    val hours = ActivityUtils.hoursDifference(expiredTime, now)
    return hours <= 1
  }

  fun updateUserRepsol() {
    // This reads synchronously and uses setValue, so it must be called on the main thread.
    _userRepsol.value = sessionManager.getUserRepsol()
  }
}
