/*
 * Non-cancelable loading dialog with an optional message, which newInstance passes through
 * fragment arguments and onViewCreated shows or hides once the view exists.
 */
package com.evvotec.presentation.places.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

class LoadingDialog : RxDialogFragment() {

    companion object {
        const val MESSAGE = "message"

        /**
         * Stores the message in the arguments bundle so it survives fragment recreation; the
         * default empty message makes onViewCreated hide the text view.
         */
        fun newInstance(message: String = ""): LoadingDialog {
            val dialog = LoadingDialog()
            val bundle = Bundle()
            bundle.putString(LoadingDialog.MESSAGE, message)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog)
        // Back presses and outside taps will not dismiss it, so the caller must dismiss it when
        // loading ends.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing message and an empty one both hide the text; otherwise the text is set and
        // made visible.
        arguments?.getString(MESSAGE)?.let {
            if (it.isEmpty())
                requireView().findViewById<TextView>(R.id.textLoaderTextView).visibility = View.GONE
            else {
                requireView().findViewById<TextView>(R.id.textLoaderTextView).text = it
                requireView().findViewById<TextView>(R.id.textLoaderTextView).visibility = View.VISIBLE
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id.textLoaderTextView).visibility = View.GONE
        }
    }

}
