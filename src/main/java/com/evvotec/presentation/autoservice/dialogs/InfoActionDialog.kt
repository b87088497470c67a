/*
 * Shows a full-screen, non-cancelable dialog whose title, subtitle and button label come from
 * arguments, plus an action code that decides what the button does. newInstance packs the four
 * values into the arguments Bundle. onViewCreated reads them back, fills the views and attaches
 * the click handler.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

class InfoActionDialog : RxDialogFragment() {
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"
        const val EXTRA_ACTION = "action"
        const val EXTRA_TEXT_BUTTON = "textButton"

        /**
         * This is the only action code the click handler acts on. With any other code the button
         * leaves the dialog open, and because isCancelable is false, back presses and outside taps
         * do not close it either.
         */
        const val ACTION_ABASTECIMIENTO = 0

        fun newInstance(
            title: String,
            subtitle: String,
            action: Int,
            txtButton: String
        ): InfoActionDialog {
            return InfoActionDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_SUBTITLE, subtitle)
                    putInt(EXTRA_ACTION, action)
                    putString(EXTRA_TEXT_BUTTON, txtButton)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_fragment_info_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.txt_title)?.let {
            it.text = arguments?.getString(EXTRA_TITLE)
        }

        requireView().findViewById<AppCompatTextView>(R.id.txt_subtitle).apply {
            text = arguments?.getString(EXTRA_SUBTITLE)
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_accept).apply {
            text = arguments?.getString(EXTRA_TEXT_BUTTON)
        }.setOnClickListener {
            // getInt through arguments?. yields null when there are no arguments, and null never
            // equals 0. A Bundle that lacks the action key yields 0, which does match
            // ACTION_ABASTECIMIENTO.
            val type = arguments?.getInt(EXTRA_ACTION)
            if (type == ACTION_ABASTECIMIENTO) {
                // Dismisses first, then sends RESULT_OK with the target request code. With no
                // target fragment set, only the dismissal happens.
                this.dismiss()
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    null
                )
            }
        }
    }
}
