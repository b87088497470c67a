/*
 * Reacts to the next digit box of the phone code. When exactly one character is entered, it clears
 * the shared flag, moves focus to codeSixEdittext and writes the character into fragment.code
 * through addAt at index 4. After every edit it enables confirmButton only when the code has SIZE
 * characters and CAN_SEND_CODE is true.
 */
package com.evvotec.presentation.user.verify_phone_user

import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.evvotec.R
import com.evvotec.util.addAt

import kotlin.jvm.internal.Ref

class CodeSixFocusWatcher(
    private val flag: Ref.BooleanRef,
    private val fragment: VerifyPhoneUserFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A delete that leaves the box empty skips this block, but the button state below is still
        // recomputed.
        if (s.toString().length == 1) {
            flag.element = false
            fragment.requireView().findViewById<AppCompatEditText>(R.id.codeSixEdittext)
                .requestFocus()
            fragment.code = fragment.code.addAt(4, s.toString())
        }
        fragment.requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
            fragment.code.length == fragment.SIZE && fragment.CAN_SEND_CODE
    }
}
