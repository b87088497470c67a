/*
 * Modal confirmation dialog that shows a title and subtitle and reports which of its two buttons
 * was pressed. newInstance stores both strings in the fragment arguments, and onViewCreated reads
 * them back into the text views. Each button dismisses the dialog and then notifies the target
 * fragment through ConfirmationDialogListener. The close button counts as a negative answer and
 * the accept button as a positive one.
 */
package com.evvotec.components.customdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

class RepsolConfirmationDialog : RxDialogFragment() {

    interface ConfirmationDialogListener {
        fun onDialogNegativeClick(dialog: DialogFragment)
        fun onDialogPositiveClick(dialog: DialogFragment)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"

        fun newInstance(title: String, subtitle: String): RepsolConfirmationDialog {
            return RepsolConfirmationDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_SUBTITLE, subtitle)
                }
            }
        }
    }

    /**
     * Looked up on every click rather than stored; if no target fragment is set or it does not
     * implement the interface, a click only dismisses.
     */
    private val listener: ConfirmationDialogListener?
        get() = targetFragment as? ConfirmationDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NormalDialog)
        // Back presses and outside touches do not close it, so only the two buttons end the
        // dialog.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_fragment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text =
            requireArguments().getString(EXTRA_TITLE)
        requireView().findViewById<AppCompatTextView>(R.id.txt_subtitle).text =
            requireArguments().getString(EXTRA_SUBTITLE)
        requireView().findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener receives a dialog
            // that is already closing.
            this.dismiss()
            listener?.onDialogNegativeClick(this)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_accept).setOnClickListener {
            this.dismiss()
            listener?.onDialogPositiveClick(this)
        }
    }
}
