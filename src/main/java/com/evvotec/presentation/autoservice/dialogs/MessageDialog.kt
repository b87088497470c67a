/*
 * Shows a non-cancelable message dialog with an optional icon, an optional close button and an
 * optional timed auto-dismiss, all chosen through newInstance arguments. onViewCreated reads the
 * Bundle once and configures each part. When arguments are null, nothing is configured and the
 * inflated layout is shown as it is.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

class MessageDialog : RxDialogFragment() {
    companion object {
        const val EXTRA_ICON = "icon"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_WITH_DURATION = "with_duration"
        const val EXTRA_DURATION = "duration"
        const val EXTRA_WITH_CLOSE = "with_close"

        /**
         * By default there is no icon, the close button is visible and there is no auto-dismiss.
         * duration is read only when withDuration is true. For example, newInstance(message = "x",
         * duration = 2000) never closes by itself, while passing withDuration = true alone closes
         * the dialog after 5000 ms.
         */
        fun newInstance(
            @DrawableRes icon: Int = 0,
            message: String,
            duration: Long = 5000,
            withDuration: Boolean = false,
            withClose: Boolean = true
        ): MessageDialog {
            val dialog = MessageDialog()
            val args = Bundle()
            args.putInt(EXTRA_ICON, icon)
            args.putString(EXTRA_MESSAGE, message)
            args.putBoolean(EXTRA_WITH_DURATION, withDuration)
            args.putLong(EXTRA_DURATION, duration)
            args.putBoolean(EXTRA_WITH_CLOSE, withClose)
            dialog.arguments = args

            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NormalDialog)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { bundle ->

            val iconResource = bundle.getInt(EXTRA_ICON)
            // 0 is the no-icon value from newInstance's default, so in that case the image view
            // keeps whatever the layout gives it. The icon is set as the view's background, not
            // its image source.
            if (iconResource != 0) {
                requireView().findViewById<AppCompatImageView>(R.id.iconImageView)
                    .setBackgroundResource(iconResource)
            }

            val message = bundle.getString(EXTRA_MESSAGE)
            message?.let {
                requireView().findViewById<AppCompatTextView>(R.id.subtitleTextview).text = it
            }

            val withClose = bundle.getBoolean(EXTRA_WITH_CLOSE)
            if (withClose) {
                requireView().findViewById<AppCompatImageButton>(R.id.closeImagebutton).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatImageButton>(R.id.closeImagebutton)
                    .setOnClickListener {
                        // Closing also finishes the hosting activity, so this button leaves the
                        // whole screen, not just the dialog.
                        dismiss()
                        requireActivity().finish()
                    }
            } else {
                requireView().findViewById<AppCompatImageButton>(R.id.closeImagebutton).visibility =
                    View.GONE
            }

            if (bundle.getBoolean(EXTRA_WITH_DURATION)) {
                // Handler() binds to the calling thread's looper, which here is the main thread.
                // dismissAllowingStateLoss lets the delayed close run even after the activity
                // state has been saved.
                Handler().postDelayed({
                    dismissAllowingStateLoss()
                }, bundle.getLong(EXTRA_DURATION))
            }
        }
    }
}
