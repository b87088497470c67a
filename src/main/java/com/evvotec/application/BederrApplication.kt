/*
 * Runs a session-expiry timer on a Handler, driven by activity lifecycle callbacks. On each resume
 * or stop it reads this process's importance to choose background or foreground, then sets the
 * matching delay and reposts expireSessionRunnable, unless the expiry dialog flag is set. When the
 * runnable fires, it acts only on the last recorded activity, and only if that activity is an
 * RxBaseActivity that isn't finishing. In background that means a message while logged in; in
 * foreground it means logout when the flag is set, otherwise a message while logged in.
 */
package com.evvotec.application

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.app.Application
import android.os.Bundle
import android.os.Handler
import androidx.multidex.MultiDexApplication
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.util.SessionManager
import org.greenrobot.eventbus.EventBus

class BederrApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * This flag is shared with callers through the companion. While it is true,
         * isInBackgroundOrForeground reschedules nothing and a foreground firing logs out.
         */
        var isVisibleDialogExpiration = false
        const val TIMEOUT_INACTIVITY_BACKGROUND: Long = 3600000 //1 HORA
        const val TIMEOUT_INACTIVITY_FOREGROUND_PRE_FINISH: Long = 3300000 //55 MINUTOS
        const val TIMEOUT_INACTIVITY_FOREGROUND_FINISH: Long = 3600000 //1 HORA

        // Own JVM name: the property's setter already takes setVisibleDialogExpiration(Boolean)
        @JvmName("changeVisibleDialogExpiration")
        fun setVisibleDialogExpiration(visible: Boolean) {
            isVisibleDialogExpiration = visible
        }
    }

    /**
     * Set on pause and on resume, and read by the runnable when it fires.
     */
    private lateinit var activity: Activity
    /**
     * The no-arg constructor runs while the application is built, so posts go to that thread's
     * looper.
     */
    private var inactivityHandler: Handler = Handler()
    private var expireSessionRunnable: Runnable? = null
    /**
     * This delay is chosen by isInBackgroundOrForeground before startInactivityTimer reads it, and
     * it is 0 until then.
     */
    private var timeoutInactivity: Long = 0
    private var isInBackground: Boolean = false
    private lateinit var mvProcess: RunningAppProcessInfo

    private fun cancelTimers() {
        // The lookup always resolves to the single constant here, so this branch always runs. An
        // unmatched string would throw instead.
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                if (expireSessionRunnable != null)
                    // removeCallbacks drops every pending post of the runnable, including both
                    // foreground postings.
                    inactivityHandler.removeCallbacks(expireSessionRunnable!!)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        // Pausing only records the activity, so the running countdown is left untouched.
        this.activity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        // The activity is recorded before the importance check, so a later firing sees the resumed
        // screen.
        this.activity = activity
        isInBackgroundOrForeground(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Once the process is no longer foreground, this switches the delay to 3,600,000 ms and
        // restarts the timer.
        isInBackgroundOrForeground(activity)
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.builder().installDefaultEventBus()
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                // The runnable exists only after onCreate, so timer calls made earlier do nothing.
                expireSessionRunnable = Runnable {
                    // If the last activity isn't an RxBaseActivity, or it is finishing, the firing
                    // does nothing.
                    val baseActivity = activity as? RxBaseActivity ?: return@Runnable
                    when {
                        baseActivity.isFinishing() -> return@Runnable
                        else -> {
                            when {
                                isInBackground -> {
                                    // In background, a firing with the dialog flag set or with no
                                    // login has no effect.
                                    if(!isVisibleDialogExpiration && SessionManager(this).isLogin())
                                        baseActivity.showMessageSessionBackground()
                                } !isInBackground -> {
                                    runMessage(baseActivity)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun validateExpireSession(activity: Activity) {
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                // In foreground, only RxBaseActivity screens restart the countdown, and any other
                // activity cancels what is pending.
                when(activity) {
                    is RxBaseActivity -> startInactivityTimer()
                    else -> cancelTimers()
                }
            }
        }
    }

    private fun runMessage(baseActivity: RxBaseActivity) {
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                when {
                    // A firing while the flag is set logs out without checking the login state.
                    isVisibleDialogExpiration -> baseActivity.logout()
                    !isVisibleDialogExpiration && SessionManager(this).isLogin() -> {
                        baseActivity.showMessageSessionForeground()
                    }
                }
            }
        }
    }

    private fun startInactivityTimer() {
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                when {
                    expireSessionRunnable != null -> {
                        // Removing before posting stops timers from stacking, so each call
                        // restarts the countdown from zero.
                        inactivityHandler.removeCallbacks(expireSessionRunnable!!)
                        inactivityHandler.postDelayed(expireSessionRunnable!!, timeoutInactivity)
                        // In foreground the runnable fires twice: once at the pre-finish timeout, once at the final one
                        when {
                            !isInBackground -> {
                                // In foreground, timeoutInactivity is 3,300,000, so the runnable
                                // fires 3,300,000 ms and then 3,600,000 ms after the last restart.
                                inactivityHandler.postDelayed(expireSessionRunnable!!, BederrApplication.TIMEOUT_INACTIVITY_FOREGROUND_FINISH)
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun isInBackgroundOrForeground(activity: Activity) {
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                // getMyMemoryState fills a fresh object for this process. Any importance other
                // than IMPORTANCE_FOREGROUND counts as background.
                mvProcess = RunningAppProcessInfo()
                ActivityManager.getMyMemoryState(mvProcess)
                isInBackground = mvProcess.importance != IMPORTANCE_FOREGROUND
                when {
                    // While the dialog flag is set nothing is reposted, although callbacks already
                    // pending still fire.
                    !isVisibleDialogExpiration -> {
                        if (isInBackground) {
                            timeoutInactivity = BederrApplication.TIMEOUT_INACTIVITY_BACKGROUND
                            startInactivityTimer()
                        } else {
                            timeoutInactivity = BederrApplication.TIMEOUT_INACTIVITY_FOREGROUND_PRE_FINISH
                            // The foreground path goes through validateExpireSession, so the
                            // activity type decides between start and cancel, while the background
                            // path always starts the timer.
                            validateExpireSession(activity)
                        }
                    }
                }
            }
        }
    }



}
