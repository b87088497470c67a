/*
 * Shows a description string in a dialog that can be closed by either an icon or a button.
 * newInstance stores the text in the arguments bundle, onViewCreated reads it back into the text
 * view and wires both close controls, and onResume widens the window before the dialog becomes
 * visible.
 */
package com.evvotec.view.menu.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.evvotec.R

class InfoDialog : DialogFragment() {
    var tvDescription: TextView? = null
    var ivClose: ImageView? = null
    var btnClose: Button? = null

    companion object {
        /**
         * Passing the text through the arguments bundle rather than a field keeps it available
         * when the framework recreates the fragment.
         */
        fun newInstance(description: String?): InfoDialog {
            val dialog = InfoDialog()

            // Supply the description as an argument.
            val args = Bundle()
            args.putString("description", description)
            dialog.arguments = args
            return dialog
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_info, container)
        return view
    }

    /**
     * The window attributes are adjusted so the dialog spans the full screen width while its
     * height follows the content; if the dialog or its window is null, nothing is changed.
     */
    override fun onResume() {
        val dialog = dialog
        var params: ViewGroup.LayoutParams? = null
        if (dialog != null) {
            if (dialog.window != null) {
                params = dialog.window!!.attributes
            }
        }
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        if (dialog != null) {
            if (dialog.window != null) {
                dialog.window!!.setAttributes(params as? WindowManager.LayoutParams)
            }
        }
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvDescription = view.findViewById<View>(com.repsol.repsolyou.R.id.tv_text) as TextView
        ivClose = view.findViewById<View>(com.repsol.repsolyou.R.id.iv_close) as ImageView
        btnClose = view.findViewById<View>(com.repsol.repsolyou.R.id.btn_close) as Button
        // Bundle.getString with a default returns "" both when the key is missing and when
        // newInstance stored a null description, so a null description shows an empty text.
        val description = arguments!!.getString("description", "")
        tvDescription!!.text = description
        // Both controls only dismiss the dialog and report nothing back to the caller.
        ivClose!!.setOnClickListener { dismiss() }
        btnClose!!.setOnClickListener { dismiss() }
    }
}
