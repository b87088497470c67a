package com.evvotec.view.search.activities

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.evvotec.R

// Styling of the search box's inner text field and plate, as SearchActivity calls it

private val SearchView.textField: TextView? get() = findViewById(R.id.search_src_text)

fun SearchView.setTextSize(size: Float) {
    textField?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
}

fun SearchView.setFont(font: Typeface?) {
    textField?.typeface = font
}

/** Drops the underline of the search plate, so the box takes the header's colour. */
fun SearchView.autoStyles() {
    findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
}
