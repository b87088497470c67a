// Stands in for com.viewpagerindicator.CirclePageIndicator (JakeWharton/ViewPagerIndicator, served
// only as an apklib on the old support library): one dot per page of a ViewPager, the current one filled.
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    private var pager: ViewPager? = null
    private var current = 0
    private val radius = 4 * resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.FILL }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = radius / 3 }

    /**
     * This stub accepts a pager with no adapter and then shows no dots. The library throws
     * IllegalStateException in that case.
     */
    fun setViewPager(view: ViewPager) {
        pager?.removeOnPageChangeListener(this)
        pager = view
        current = view.currentItem
        view.addOnPageChangeListener(this)
        requestLayout()
        invalidate()
    }

    private val count: Int get() = pager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (paddingLeft + paddingRight + count * radius * 3).toInt()
        val height = (paddingTop + paddingBottom + radius * 2 + 1).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = (width - count * radius * 3) / 2 + radius * 1.5f
        val y = height / 2f
        for (i in 0 until count) {
            canvas.drawCircle(left + i * radius * 3, y, radius, if (i == current) fill else stroke)
        }
    }

    override fun onPageSelected(position: Int) {
        current = position
        invalidate()
    }

    /**
     * The filled dot does not slide while pages scroll, as it does in the library. It only jumps
     * when onPageSelected is called.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
