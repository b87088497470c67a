/*
 * Handles the final digit box of the phone code. It does not move focus; once a single character
 * is entered it hides the keyboard, clears the shared flag and writes the character through addAt
 * at index 5.
 */
package com.evvotec.presentation.user.verify_phone_user

import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.widget.AppCompatButton

import com.evvotec.R
import com.evvotec.util.addAt

import kotlin.jvm.internal.Ref

class LastCodeDigitWatcher(
    private val flag: Ref.BooleanRef,
    private val fragment: VerifyPhoneUserFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().length == 1) {
            flag.element = false
            fragment.hideKeyboard()
            fragment.code = fragment.code.addAt(5, s.toString())
        }
        // This runs on every edit, so clearing the last box can disable the button again.
        fragment.requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
            fragment.code.length == fragment.SIZE && fragment.CAN_SEND_CODE
    }
}
