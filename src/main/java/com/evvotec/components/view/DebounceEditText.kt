/*
 * Text input that reports its text only after typing pauses. Each edit cancels the pending
 * coroutine and starts a new one that waits DEBOUNCE_MS before calling the callback. Only one
 * watcher and one pending job are kept at a time. The job runs in the supplied Lifecycle's
 * coroutine scope, so it is cancelled when that lifecycle is destroyed.
 */
package com.evvotec.components.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** EditText that hands its text to a listener once the user stops typing for [DEBOUNCE_MS]. */
class DebounceEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var watcher: TextWatcher? = null
    private var job: Job? = null

    fun setOnDebounceTextWatcher(lifecycle: Lifecycle, onText: (String) -> Unit) {
        // Replacing the callback first drops the old watcher and its pending job, so two callbacks
        // never fire for one edit.
        removeOnDebounceTextWatcher()
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: edits at 0 ms and 300 ms cancel the first job, so onText runs once, at
                // about 800 ms.
                job?.cancel()
                job = lifecycle.coroutineScope.launch {
                    delay(DEBOUNCE_MS)
                    onText(s?.toString() ?: "")
                }
            }
        }.also { addTextChangedListener(it) }
    }

    /**
     * Cancelling the job here means no callback arrives after removal.
     */
    fun removeOnDebounceTextWatcher() {
        job?.cancel()
        watcher?.let { removeTextChangedListener(it) }
        watcher = null
    }

    companion object {
        const val DEBOUNCE_MS = 500L
    }
}
