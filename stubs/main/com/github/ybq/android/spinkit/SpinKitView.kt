// Stands in for com.github.ybq.android.spinkit.SpinKitView (ybq/Android-SpinKit, not served):
// the library's view is an indeterminate ProgressBar with its own animations; the callers only show and hide it.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
    }
}
