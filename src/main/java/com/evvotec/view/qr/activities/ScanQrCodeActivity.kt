/*
 * Scans a QR code and validates it, via the presenter, against an offer that the caller passes as
 * JSON in the "offer" extra. On success the updated offer is returned as JSON under the same key
 * with RESULT_OK. The toolbar takes its colour from the session's default benefit program, or the
 * app's primary colour when that value is empty. The camera lifecycle, the progress dialog and the
 * retry after an error work as on the points screen. The presenter replies through refreshOffer,
 * setError and setLoadingIndicator.
 */
package com.evvotec.view.qr.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.zxing.Result
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Offer_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.qr.contracts.QRValidateContract
import com.evvotec.view.qr.presenters.ScanQrCodePresenter
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanQrCodeActivity : BaseActivity(), QRValidateContract.View {


    private var load_view: Boolean = false
    private var dialog: ProgressDialog? = null
    private var mPresenter: QRValidateContract.Presenter? = null
    /**
     * Filled from the "offer" extra in onCreate. Gson yields null when the extra is missing, and
     * that null is passed to validateCode as it is.
     */
    var offer_dto: Offer_DTO? = null



    fun handleResult(rawResult: Result) {
        if(mPresenter== null){
            mPresenter = ScanQrCodePresenter(this, SessionManager(this))
        }

        // Sends the offer parsed in onCreate together with the scanned text. The reply comes back
        // through refreshOffer or setError.
        mPresenter!!.validateCode(this,offer_dto,rawResult.text)



    }

    override fun hideLoad() {
        if (dialog != null)
        {
            dialog?.dismiss();

        }
    }

    override fun isActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    override fun isLoading(): Boolean {
        return load_view
    }


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_simple_scanner)

        val intent = intent
        val strOffer=intent.getStringExtra("offer")
        offer_dto= Gson().fromJson(strOffer, Offer_DTO::class.java)
        val toolbar = findViewById<View>(com.repsol.repsolyou.R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // The action bar was set on the line above, so the non-null assertion holds here.
        var mActionBar= supportActionBar!!
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true)
        mActionBar.setTitle("Escanear Qr del Local")


        var benefitProgram= SessionManager(this).defaultBenefitProgram

        if(mPresenter== null)
        {
            mPresenter=ScanQrCodePresenter(this,SessionManager(this))
        }

        // Requires a default benefit program with a non-null safeColor. The value is expected to
        // be six hex digits without '#', and "#FF" prefixes full alpha: "1A2B3C" becomes
        // "#FF1A2B3C", an opaque colour. Any other length makes parseColor throw
        // IllegalArgumentException.
        if (benefitProgram!!.safeColor!!.isNotEmpty()) {
            toolbar.setBackgroundColor(Color.parseColor("#FF" + benefitProgram.safeColor))
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
        }

        val content: ViewGroup = findViewById(R.id.content_frame)

    }

    override fun onDestroy() {

        if (dialog != null)
        {
            dialog?.hide();
            dialog?.dismiss();

        }

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ZXingScannerView>(R.id.scanner_view).stopCamera()

    }

    override fun onResume() {
        super.onResume()

        // Unlike the points screen, the dialog is configured only once, when it is first created.
        if (dialog == null) {
        dialog= ProgressDialog(this)
        dialog?.isIndeterminate = true
        dialog?.setMessage("Validando...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))
        }
        if(mPresenter== null)
        {
            mPresenter = ScanQrCodePresenter(this, SessionManager(this))
        }
        findViewById<ZXingScannerView>(R.id.scanner_view).apply { setResultHandler { handleResult(it) }; startCamera() }
    }




    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }


    /**
     * This is the success path here: the offer from the presenter is serialized again and returned
     * under the "offer" key it arrived with, then the activity finishes.
     */
    override fun refreshOffer(offer_dto: Offer_DTO) {

        val gson= Gson()
        val strOffer= gson.toJson(offer_dto)


        val intent = Intent()
        intent.putExtra("offer", strOffer)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Left empty, because this screen returns its result from refreshOffer.
     */
    override fun requestSuccess(request: String) {

    }



    override fun setError(msg: String) {

        // Resumes the camera preview from the message dialog's callback so the user can scan
        // another code.
        showDialogMessage("Ups", msg) { findViewById<ZXingScannerView>(R.id.scanner_view).resumeCameraPreview { handleResult(it) } }

    }

    /**
     * Stores the flag after showing or hiding the dialog, so isLoading matches the last call.
     */
    override fun setLoadingIndicator(visible: Boolean) {

        if(visible)
        {
            showLoad()
        }
        else
        {
            hideLoad()
        }
        load_view=visible
    }

    /**
     * Has no effect until onResume has created the dialog.
     */
    override fun showLoad() {
        if(dialog != null)
            dialog?.show();

    }

    override fun setPresenter(presenter: QRValidateContract.Presenter) {
        mPresenter= presenter;
    }

    companion object {
        var QR_RESULT=2548
    }

}
