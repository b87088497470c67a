/*
 * Lets the user type a points code by hand instead of scanning it, and validates it through the
 * same QRValidateContract presenter as the scanner screen. When the COLOR_LEVEL build flag is set,
 * onCreate tints the header and toolbar with the default benefit program's color. It also picks
 * light or dark title and icon colors for contrast. The validate button checks the field and calls
 * presenter.validateCodePoints. The presenter then drives the dialog and the error or success
 * callbacks, which return the message as an activity result.
 */
package com.evvotec.view.qr.activities

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Offer_DTO
import com.evvotec.util.isColorDark
import com.evvotec.util.SessionManager
import com.evvotec.view.qr.contracts.QRValidateContract
import com.evvotec.view.qr.presenters.ScanQrCodePresenter

class PointsManualCodeActivity : BaseActivity(), QRValidateContract.View {

    private var dialog: ProgressDialog? = null
    private var mPresenter: QRValidateContract.Presenter? = null
    private var load_view = false

    companion object {
        var QR_RESULT = 2548
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_code_manual)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        getSupportActionBar()?.setTitle("")

        findViewById<TextView>(R.id.tv_title).text = "Ingrese el código"
        if(BuildConfig.COLOR_LEVEL){
            // safeColor is hex without the "#". A missing program or color falls back to "FFFFFF",
            // so "1A2B3C" becomes "#1A2B3C". A string that is not valid hex makes Color.parseColor
            // throw.
            val safeColor = SessionManager(this).getDefaultBenefitProgram()?.safeColor ?: "FFFFFF"
            findViewById<CollapsingToolbarLayout>(R.id.header).setBackground(ColorDrawable(Color.parseColor("#"+safeColor)))
            getSupportActionBar()?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#" + safeColor)))
            // isColorDark decides the contrast: a dark background gets a white title and
            // ic_chevron_left, and a light one gets a black title and ic_chevron_left_dark.
            if (isColorDark(safeColor)) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }
        // Validation starts only from this button; nothing validates as the user types.
        findViewById<Button>(R.id.btn_validate).setOnClickListener {
            validateCode()
        }
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // A non-cancelable dialog is built on the first resume and kept for later resumes, so a
        // dialog already showing stays reachable.
        if (dialog == null) dialog = ProgressDialog(this)
        dialog?.isIndeterminate = true
        dialog?.setMessage("Validando...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))
        if (mPresenter == null) mPresenter = ScanQrCodePresenter(this, SessionManager(this))

    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        if (dialog != null) {
            dialog?.hide()
            dialog?.dismiss()
        }
        super.onDestroy()
    }


    /**
     * Active until the screen finishes or is destroyed, like the scanner screens.
     */
    override fun isActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    override fun isLoading(): Boolean {
        return load_view
    }

    override fun showLoad() {
        dialog?.show()
    }
    override fun hideLoad() {
        dialog?.dismiss()
    }

    override fun refreshOffer(offer_dto: Offer_DTO) {
    }

    /**
     * The dialog is updated first, then the flag that isLoading returns.
     */
    override fun setLoadingIndicator(isLoading: Boolean) {
        if (isLoading) showLoad() else hideLoad()
        load_view = isLoading
    }

    /**
     * Presenter errors appear in BaseActivity's message dialog under "Ups", while the typed code
     * stays in the field.
     */
    override fun setError(msg: String) {
        showDialogMessage("Ups", msg)
    }

    override fun setPresenter(presenter: QRValidateContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Sends the presenter's message back under "message" with RESULT_OK, then closes.
     */
    override fun requestSuccess(msg: String) {

        val intent = Intent()
        intent.putExtra("message", msg)
        setResult(RESULT_OK, intent)
        finish()
    }


    /**
     * The emptiness check uses the trimmed text, but the untrimmed text is sent, so "  AB12 "
     * passes and reaches validateCodePoints with its spaces. Setting the error to "" clears any
     * earlier field error before the request.
     */
    fun validateCode() {
        if (findViewById<EditText>(R.id.et_code).text.toString().trim().isNotEmpty()) {
            findViewById<TextInputLayout>(R.id.input_layout_code).setError("")
            if (mPresenter == null) mPresenter = ScanQrCodePresenter(this, SessionManager(this))
            mPresenter?.validateCodePoints(
                this,
                findViewById<EditText>(R.id.et_code).text.toString()
            )
        } else {
            // Empty or whitespace-only input shows this inline error and never reaches the
            // presenter.
            findViewById<TextInputLayout>(R.id.input_layout_code).setError("Este campo no puede estar vacío")
        }
    }
}
