/*
 * Shows a ZXing camera scanner and returns the first decoded text to the caller under EXTRA_RESULT
 * with RESULT_OK, then finishes. onCreate builds the scanner view, onResume attaches the result
 * handler and starts the camera, and onPause stops the camera. The view therefore has to exist
 * before the first onResume.
 */
package com.evvotec.presentation.qr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.Result
import com.evvotec.R
import com.evvotec.presentation.base.RxBaseActivity
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * [Activity][Activity] for scan QRs.
 */
class ScanQRActivity: RxBaseActivity(), ZXingScannerView.ResultHandler {

  private lateinit var mScannerView: ZXingScannerView


  private fun handleResult(result: String) {
    val returnIntent = Intent()
    returnIntent.putExtra(EXTRA_RESULT, result)
    setResult(Activity.RESULT_OK, returnIntent)
    finish()
  }

  private fun setupToolbar(title: String) {
    findViewById<TextView>(R.id.scanQrNameTextView).text = title

    findViewById<ImageView>(R.id.scanQrBackImageView).setOnClickListener {
      onBackPressed()
    }
  }

  private fun setupUI() {
    val contentFrame = (findViewById<ViewGroup>(R.id.content_frame))
    mScannerView = ZXingScannerView(this)
    contentFrame.addView(mScannerView)
  }

  override fun onCreate(state: Bundle?) {
    super.onCreate(state)
    setContentView(R.layout.rx_activity_scan_qr)

    // The header title is set only when the launching intent carries EXTRA_TITLE; otherwise it
    // keeps its layout default. The back-button listener is always set.
    findViewById<ImageView>(R.id.scanQrBackImageView).setOnClickListener {
      onBackPressed()
    }
    intent.extras?.let {
      it.getString(EXTRA_TITLE)?.let { title ->
        setupToolbar(title)
      }
    }

    setupUI()
  }

  override fun onPause() {
    super.onPause()
    mScannerView.stopCamera()
  }

  override fun onResume() {
    super.onResume()
    mScannerView.setResultHandler(this)
    mScannerView.startCamera()
  }

  override fun handleResult(rawResult: Result?) {
    // A null scan result is still returned as RESULT_OK, with an empty string as its text.
    handleResult(rawResult?.text ?: "")
  }

  companion object {
    const val CODE_RESULT = 100
    const val EXTRA_RESULT = "result"
    const val EXTRA_TITLE = "title"
  }
}
