/*
 * Debounces edits to the customer name. Every change cancels the previous job held in the shared
 * reference and schedules a new one on the main scope. After two seconds without edits, that job
 * stores the text in the fragment's payment data.
 */
package com.evvotec.presentation.autoservice

import android.text.Editable
import android.text.TextWatcher

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoserviceFragmentCustomerNameWatcher(
    private val jobRef: AtomicReference<Job?>,
    private val fragment: AutoserviceFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        jobRef.get()?.cancel()
        jobRef.set(MainScope().launch {
            delay(2000)
            if (fragment.view == null) return@launch
            // An empty field is still stored, since only null is skipped.
            if (s != null)
                fragment.setCustomerNamePaymentData(s.toString())
        })
    }
}
