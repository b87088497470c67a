/*
 * Shows a promotion's redemption code as a QR image or a Code 128 barcode, picked by the
 * validation_by extra. The caller must put the extras under the companion keys. onCreate inflates
 * the layout, sets the toolbar title from the same extra, then reads code, content and
 * show_raw_code to draw the image.
 */
package com.evvotec.presentation.program_promotions.exchange

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.presentation.base.RxBaseActivity

import java.io.ByteArrayOutputStream

import net.glxn.qrgen.android.QRCode

import unnamed.Code128

class PromotionExchangeActivity : RxBaseActivity() {

    /**
     * The public keys name the intent extras a caller sets, and the private QR and BARCODE_128C
     * strings are the only validation_by values that draw a code.
     */
    companion object {
        const val PROMOTION_CONTENT = "content"
        const val PROMOTION_SHOW_RAW_CODE = "show_raw_code"
        const val PROMOTION_VALIDATION_BY = "validation_by"
        const val PROMOTION_IS_VALIDATION_EXTERN = "is_validation_extern"
        const val PROMOTION_CODE = "code"

        private val QR = "QR"
        private val BARCODE_128C = "BARCODE_128C"
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The action-bar title is blanked so only the tv_title view shows the heading.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)

        // A missing extra gives null, which falls to else: "BARCODE_128C" gives "Barras", and no
        // extra gives "Código".
        findViewById<TextView>(R.id.tv_title).text = intent.extras?.getString(PROMOTION_VALIDATION_BY).let {
            return@let when(it){
                QR -> "QR"
                BARCODE_128C -> "Barras"
                else -> "Código"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.rx_activity_promotion_exchange)
        setupToolbar()

        // With no extras, or an unrecognised validation_by, neither branch runs and the image view
        // keeps its layout default.
        intent.extras?.apply {
            when (getString(PROMOTION_VALIDATION_BY)){
                QR -> {
                    val bitmap = QRCode.from(getString(PROMOTION_CODE)).bitmap()
                    val stream = ByteArrayOutputStream()
                    // The JPEG bytes let Glide load the generated QR through its byte-array path,
                    // and the placeholder drawable shows if loading fails.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)
                    // Prefer the content image when present, otherwise show the generated QR bitmap
                    val model: Any = if((getString(PROMOTION_CONTENT) ?: "").isNullOrEmpty() ) stream.toByteArray() else getString(PROMOTION_CONTENT) ?: ""
                    Glide.with(this@PromotionExchangeActivity)
                        .asBitmap()
                        .load(model)
                        .transition(GenericTransitionOptions.with<Bitmap>(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.placeholder_list)
                        .into(findViewById<ImageView>(R.id.codeImageview))

                    // getBoolean defaults to false, so the raw code text appears only when the
                    // caller set the flag.
                    if(getBoolean(PROMOTION_SHOW_RAW_CODE)) findViewById<TextView>(R.id.codeTextview).text = getString(PROMOTION_CODE).toString()
                }
                BARCODE_128C -> {
                    // Here the show_raw_code flag goes to Code128 itself instead of filling
                    // codeTextview, and the bitmap is requested at 580 by 200.
                    val code = Code128(this@PromotionExchangeActivity, getBoolean(PROMOTION_SHOW_RAW_CODE))
                    code.setData(getString(PROMOTION_CODE))

                    findViewById<ImageView>(R.id.codeImageview).setImageBitmap(code.getBitmap(580, 200))
                }
            }
        }
    }

    /**
     * The up arrow behaves like back, and returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
