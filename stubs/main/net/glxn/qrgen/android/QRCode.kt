// Stand-in for net.glxn.qrgen.android.QRCode (QRGen, not served): only the members the app calls,
// encoding with zxing core's QRCodeWriter into an Android Bitmap.
package net.glxn.qrgen.android

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

class QRCode private constructor(private val text: String) {

    /** The QR code as a square bitmap (QRGen's default 125 x 125), black on white. */
    fun bitmap(): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }

    companion object {
        private const val SIZE = 125

        @JvmStatic
        fun from(text: String?): QRCode = QRCode(text ?: "")
    }
}
