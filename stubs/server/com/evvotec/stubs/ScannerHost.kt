// Part of the host-side stand-ins: the camera behind the QR scanner (me.dm7 ZXingScannerView, served and unchanged).
// There is no camera here: pointing it at a QR code is reading the image file named by the setting "scanner.image"
// (system property), decoded with zxing core, and handing the result to the scanner's handler as its decoder does.
package com.evvotec.stubs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.robolectric.Shadows.shadowOf

object ScannerHost {

    /** Writes a QR image of [text] (a PNG, as a merchant prints it) and names it in the setting. */
    fun showQr(text: String, file: File = File.createTempFile("merchant-qr", ".png")): File {
        ImageIO.write(qrImage(text), "png", file)
        System.setProperty("scanner.image", file.path)
        return file
    }

    /** The QR code of [text] as an image, black on white. */
    fun qrImage(text: String, size: Int = 300): BufferedImage {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        return image
    }

    /** The running scanner of the activity sees the QR image of the setting. */
    fun scan(activity: Activity) {
        val image = ImageIO.read(File(System.getProperty("scanner.image") ?: error("no scanner.image setting")))
        val pixels = IntArray(image.width * image.height).also { image.getRGB(0, 0, image.width, image.height, it, 0, image.width) }
        val result: Result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        val scanner = find(activity.window.decorView) ?: error("no scanner on screen")
        val field = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
        val handler = field.get(scanner) as ZXingScannerView.ResultHandler? ?: error("the scanner is not running")
        field.set(scanner, null)
        scanner.stopCameraPreview()
        handler.handleResult(result)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun find(view: View): ZXingScannerView? = when (view) {
        is ZXingScannerView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
