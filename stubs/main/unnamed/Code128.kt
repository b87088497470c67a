// Stand-in for unnamed.Code128 (a Code 128 barcode view helper that is not served): only the members the app calls,
// drawing the bars with zxing core's Code128Writer and, when asked, the code's text under them.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer

class Code128(private val context: Context, private val showText: Boolean) {

    private var data: String = ""

    fun setData(data: String?) {
        this.data = data ?: ""
    }

    /** The barcode as a [width] x [height] bitmap; with showText, the lower part holds the code as text. */
    fun getBitmap(width: Int, height: Int): Bitmap {
        val textHeight = if (showText) height / 5 else 0
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (data.isEmpty()) return bitmap
        val matrix = Code128Writer().encode(data, BarcodeFormat.CODE_128, width, height - textHeight)
        for (x in 0 until minOf(matrix.width, width)) {
            if (matrix.get(x, 0)) for (y in 0 until minOf(matrix.height, height)) bitmap.setPixel(x, y, Color.BLACK)
        }
        if (showText) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textAlign = Paint.Align.CENTER
                textSize = textHeight * 0.8f
            }
            Canvas(bitmap).drawText(data, width / 2f, height - textHeight * 0.2f, paint)
        }
        return bitmap
    }
}
