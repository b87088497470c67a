/*
 * Runs a QR scan screen that links a scanned program code through a QRValidateContract presenter.
 * handleResult hands the scanned text to presenter.addProgram. The presenter reports back through
 * setLoadingIndicator, setError and requestSuccess. On success, the message goes back to the
 * caller as an activity result. The presenter is created lazily wherever it may be needed, and the
 * progress dialog is rebuilt on every resume.
 */
package com.evvotec.view.qr.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.google.zxing.Result
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Offer_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.qr.contracts.QRValidateContract
import com.evvotec.view.qr.presenters.ScanQrCodePresenter
import me.dm7.barcodescanner.zxing.ZXingScannerView

class AddProgramQrCodeActivity : BaseActivity(),  QRValidateContract.View {

    /**
     * Recreated in onResume and shown or dismissed only through setLoadingIndicator.
     */
    private var dialog: ProgressDialog? = null
    private var mPresenter: QRValidateContract.Presenter? = null
    /**
     * Holds the last value passed to setLoadingIndicator so isLoading can report it back.
     */
    private var load_view = false

    companion object {
        var QR_RESULT = 2575
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_simple_scanner)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
        getSupportActionBar()?.setTitle("Escanear QR del local")

        // Guarded so a presenter already supplied through setPresenter is not replaced.
        if (mPresenter==null)mPresenter = ScanQrCodePresenter(this, SessionManager(this))

    }

    public override fun onPause() {
        super.onPause()
        findViewById<ZXingScannerView>(R.id.scanner_view).stopCamera()
    }

    public override fun onResume() {
        super.onResume()
        // Non-cancelable, so the user cannot dismiss it while the presenter is validating.
        dialog?.dismiss()
        dialog = ProgressDialog(this)
        dialog?.isIndeterminate = true
        dialog?.setMessage("Validando...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))
        if (load_view) dialog?.show()
        if (mPresenter == null) mPresenter = ScanQrCodePresenter(this, SessionManager(this))
        findViewById<ZXingScannerView>(R.id.scanner_view).apply { setResultHandler { handleResult(it) }; startCamera() }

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
     * Takes a decoded ZXing Result and sends its raw text to addProgram, with this activity as the
     * context.
     */
    fun handleResult(result: Result) {
        if (mPresenter == null) mPresenter = ScanQrCodePresenter(this, SessionManager(this))
        if (mPresenter != null) mPresenter?.addProgram(this, result.text)
    }

    /**
     * Active until the screen finishes or is destroyed, like the other code screens.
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

    override fun setLoadingIndicator(isLoading: Boolean) {
        if (isLoading) showLoad() else hideLoad()
        load_view = isLoading
    }

    /**
     * Presenter errors appear in BaseActivity's message dialog under the title "Ups".
     */
    override fun setError(msg: String) {
        showDialogMessage("Ups", msg) { findViewById<ZXingScannerView>(R.id.scanner_view).resumeCameraPreview { handleResult(it) } }
    }

    override fun setPresenter(presenter: QRValidateContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Returns the presenter's message to the caller under "message" with RESULT_OK, then closes.
     */
    override fun requestSuccess(msg: String) {

        val intent = Intent()
        intent.putExtra("message", msg)
        setResult(RESULT_OK, intent)
        finish()
    }
}
