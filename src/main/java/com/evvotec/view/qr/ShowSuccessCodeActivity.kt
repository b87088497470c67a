/*
 * Shows the confirmation screen after an offer's discount has been used. onCreate rebuilds the
 * offer from a JSON intent extra and fills the title, a greeting and the user's details from
 * SessionManager. It then loads the offer image into R.id.image with Glide. generateQr renders a
 * code string as a QR bitmap and loads it into that same image view. Both buttons and Up
 * navigation simply close the activity.
 */
package com.evvotec.view.qr

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Offer_DTO
import com.evvotec.util.SessionManager

import java.io.ByteArrayOutputStream

import net.glxn.qrgen.android.QRCode

class ShowSuccessCodeActivity : BaseActivity() {

    /**
     * Filled once in onCreate from the "offer" extra; readers use ?. so a missing offer leaves the
     * title blank.
     */
    var offer_dto: Offer_DTO? = null


    /**
     * Encodes the text as a QR bitmap and compresses it to a JPEG byte array, because Glide takes
     * the bytes as its load model.
     */
    private fun generateQr(code : String) {

        val bitmap = QRCode.from(code).bitmap()

        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val image = stream.toByteArray()

        // Uses the same fade-in animation, error drawable and cache setting as the offer image,
        // with a clock placeholder while decoding.
        Glide.with(findViewById<ImageView>(R.id.image).context)
                .asBitmap()
                .load(image)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.placeholder_list)
                .into(findViewById(R.id.image))


    }


    override fun onCreate(state: Bundle?) {

        super.onCreate(state)
        setContentView(R.layout.activity_code_validate)

        val gson = Gson()
        // Offer_DTO arrives as a JSON string under the key "offer", not as a Parcelable.
        offer_dto = gson.fromJson(intent.getStringExtra("offer"), Offer_DTO::class.java)

        val sessionManager = SessionManager(this)

        findViewById<TextView>(R.id.tv_title).text = offer_dto?.title

        findViewById<TextView>(R.id.tv_user).text = "¡Felicidades ${sessionManager.getUserBederr()!!.first_name} acabas de usar tu descuento!"
        // trimIndent removes the shared leading indentation, so the three lines render flush left.
        findViewById<TextView>(R.id.tv_subtitle).text = """
            Datos del usuario:
            DNI: ${sessionManager.getUserBederr()!!.document_number}
            Nombre: ${sessionManager.getUserBederr()!!.fullName}
            """.trimIndent()

        // The image lookup is typed nullable, so the Glide load runs only when the layout yields a
        // view and context.
        findViewById<ImageView?>(R.id.image)?.context?.let {
            Glide.with(it)
                    .load(offer_dto?.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.placeholder_list)
                    .into(findViewById<ImageView>(R.id.image))
        }

        // Both buttons call finish, returning to the previous screen without a result.
        findViewById<Button>(R.id.btn_info).setOnClickListener {
            finish()
        }
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
