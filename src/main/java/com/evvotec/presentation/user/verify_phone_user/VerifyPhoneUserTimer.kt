/*
 * Counts down until the resend action becomes available again. Each tick writes the fragment's
 * formatted remaining time onto resendButton, and the finish callback enables it and restores its
 * label.
 */
package com.evvotec.presentation.user.verify_phone_user

import android.os.CountDownTimer

import androidx.appcompat.widget.AppCompatTextView

import com.evvotec.R

class VerifyPhoneUserTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val fragment: VerifyPhoneUserFragment
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val time = fragment.timeString(millisUntilFinished)
        fragment.requireView().findViewById<AppCompatTextView>(R.id.resendButton)?.text = time
    }

    /**
     * The resend control is enabled only here, once the full countdown has run.
     */
    override fun onFinish() {
        fragment.requireView().findViewById<AppCompatTextView>(R.id.resendButton)?.isEnabled = true
        fragment.requireView().findViewById<AppCompatTextView>(R.id.resendButton)?.text = fragment.getString(R.string.btn_resend_phone)
    }
}
