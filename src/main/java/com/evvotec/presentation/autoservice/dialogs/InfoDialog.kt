/*
 * Shows a dialog without a title bar that displays a title, subtitle and icon, which newInstance
 * stores as arguments. setupUI copies them into the views once the view exists. The close button
 * dismisses it, and because isCancelable is true, a back press or outside tap dismisses it as
 * well. No result is sent back to any fragment.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

class InfoDialog : RxDialogFragment() {
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"
        const val EXTRA_ICON = "icon"

        fun newInstance(
            title: String,
            subtitle: String,
            icon: Int
        ): InfoDialog {
            return InfoDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_SUBTITLE, subtitle)
                    putInt(EXTRA_ICON, icon)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NormalDialog)
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_fragment_info, container, false)
    }

    /**
     * Uses requireArguments, so it throws IllegalStateException if the fragment was created
     * without arguments instead of through newInstance. Each findViewById result is guarded with
     * ?.let, so a view missing from the layout is skipped.
     */
    private fun setupUI() {
        requireView().findViewById<AppCompatTextView>(R.id.txt_title)?.let {
            it.text = requireArguments().getString(EXTRA_TITLE)
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_subtitle)?.let {
            it.text = requireArguments().getString(EXTRA_SUBTITLE)
        }
        requireView().findViewById<AppCompatImageView>(R.id.im_icon)?.let {
            // The stored Int is used as a drawable resource id exactly as given, since newInstance
            // accepts any Int.
            it.setImageResource(requireArguments().getInt(EXTRA_ICON))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        requireView().findViewById<AppCompatImageButton>(R.id.btn_close).setOnClickListener {
            this.dismiss()
        }
    }

}
