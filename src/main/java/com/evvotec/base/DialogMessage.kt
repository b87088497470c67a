/*
 * A custom-layout AlertDialog with an optional title, a message, an accept button and a close
 * icon. Construction inflates the layout, binds the four views, and sets their fonts and click
 * handlers, so the setData overloads work before or after show(). Each overload sets the texts but
 * changes only some visibilities, so the rest keep whatever earlier calls set. Accept passes the
 * dialog to onAcceptListener without dismissing it, while the close icon dismisses it.
 */
package com.evvotec.base

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.evvotec.R
import com.evvotec.util.Util_Fonts

class DialogMessage(
    context: Context?,
    var onAcceptListener: (AlertDialog) -> Unit
) : AlertDialog(context) {

    var tvDialogTitle: TextView? = null
    var tvDialogMessage: TextView? = null
    var btnDialogAccept: Button? = null
    var actionClose: ImageButton? = null

    /**
     * Runs after the AlertDialog constructor, so context is set and every view is bound before any
     * setData call.
     */
    init {
        initDialog()
    }

    private fun close() {
        this.dismiss()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        setView(view)
        // Each cast throws if the layout lacks the id or the view has another type, so after init
        // the fields are non-null.
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title) as TextView
        tvDialogMessage = view.findViewById(R.id.tv_dialog_message) as TextView
        btnDialogAccept = view.findViewById(R.id.btn_dialog_accept) as Button
        actionClose = view.findViewById(R.id.action_close) as ImageButton
        renderElements()
    }

    private fun renderElements() {
        tvDialogTitle?.typeface = Util_Fonts.setFontSemiBold(context)
        tvDialogMessage?.typeface = Util_Fonts.setFontLight(context)
        btnDialogAccept?.typeface = Util_Fonts.setFontSemiBold(context)
        btnDialogAccept?.setOnClickListener { submit() }
        actionClose?.setOnClickListener { close() }
    }

    private fun submit() {
        onAcceptListener(this)
    }

    override fun hide() {
        super.hide()
    }

    override fun show() {
        super.show()
    }

    /**
     * An empty string hides its view: setData("", "Saved", false) hides the title and button and
     * shows the message.
     */
    fun setData(title: String, message: String, showBtn: Boolean) {
        if (message.isEmpty()) {
            tvDialogMessage?.visibility = View.GONE
        } else {
            tvDialogMessage?.visibility = View.VISIBLE
        }

        if (title.isEmpty()) {
            tvDialogTitle?.visibility = View.GONE
        } else {
            tvDialogTitle?.visibility = View.VISIBLE
        }

        tvDialogTitle?.text = title
        tvDialogMessage?.text = message

        if (!showBtn) {
            btnDialogAccept?.visibility = View.GONE
        } else {
            btnDialogAccept?.visibility = View.VISIBLE

        }
    }

    /**
     * A true showBtn leaves the button's visibility as it was.
     */
    fun setDataOnlyTitle(title: String?, showBtn: Boolean) {
        tvDialogMessage?.visibility = View.GONE
        tvDialogTitle?.text = title
        tvDialogTitle?.visibility = View.VISIBLE

        if (!showBtn) {
            btnDialogAccept?.visibility = View.GONE
        }
    }

    /**
     * Message and button visibility keep whatever earlier calls set.
     */
    fun setData(message: String?) {
        tvDialogTitle?.visibility = View.GONE
        tvDialogMessage?.text = message
    }

    fun setData(message: String?, btn: Boolean) {
        tvDialogTitle?.visibility = View.GONE
        tvDialogMessage?.text = message
        if (btn) {
            btnDialogAccept?.visibility = View.VISIBLE
        } else {
            btnDialogAccept?.visibility = View.GONE
        }
    }

    fun setData(title: String, message: String?) {
        if (title.isEmpty()) {
            tvDialogTitle?.visibility = View.GONE
        } else {
            tvDialogTitle?.visibility = View.VISIBLE
        }

        tvDialogTitle?.text = title
        tvDialogMessage?.text = message
    }


    /**
     * Replaces the accept button's label; button and message visibility are left unchanged.
     */
    fun setData(title: String, message: String?, btnText: String?) {
        if (title.isEmpty()) {
            tvDialogTitle?.visibility = View.GONE
        } else {
            tvDialogTitle?.visibility = View.VISIBLE
        }
        tvDialogTitle?.text = title
        tvDialogMessage?.text = message
        btnDialogAccept?.text = btnText
    }
}
