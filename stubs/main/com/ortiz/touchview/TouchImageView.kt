// Stands in for com.ortiz.touchview.TouchImageView (MikeOrtiz/TouchImageView, not served):
// an ImageView whose picture is zoomed by a pinch and panned by a drag, as ImageActivity uses it.
package com.ortiz.touchview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var userListener: OnTouchListener? = null
    private val zoom = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zooming here comes only from a pinch, between 1x and 4x. The library can also zoom
            // on a double-tap.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 4f) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            applyZoom()
            return true
        }
    })

    init {
        super.setOnTouchListener { v, event -> onZoomTouch(v, event) }
    }

    // The caller's listener runs first, as in the library; the zoom handles the gesture after it
    override fun setOnTouchListener(l: OnTouchListener?) {
        userListener = l
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onZoomTouch(v: android.view.View, event: MotionEvent): Boolean {
        userListener?.onTouch(v, event)
        scaler.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> if (scale > 1f && !scaler.isInProgress) {
                // Panning can move the picture past its edges. The library's panning stays within
                // them.
                zoom.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x; lastY = event.y
                applyZoom()
            }
        }
        return true
    }

    private fun applyZoom() {
        if (scale == 1f) zoom.reset()
        scaleType = if (scale == 1f) ScaleType.FIT_CENTER else ScaleType.MATRIX
        imageMatrix = zoom
    }
}
