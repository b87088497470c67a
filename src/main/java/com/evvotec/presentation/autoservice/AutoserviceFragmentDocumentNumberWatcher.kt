/*
 * Debounces edits to the document number and validates the number against the voucher and document
 * type before storing it. Each change cancels the job in the shared reference and starts one that
 * waits two seconds. For an invoice it then requires a valid RUC, and for a national ID a valid
 * DNI; any other case is stored without checking. Invalid input sets an error message on the
 * field's layout and leaves the stored number as it was.
 */
package com.evvotec.presentation.autoservice

import android.text.Editable
import android.text.TextWatcher

import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.util.Validate

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoserviceFragmentDocumentNumberWatcher(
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
            // Empty text does nothing, so clearing the field neither stores the value nor removes
            // an error already shown.
            if (s?.isNotEmpty() == true) {
                // The voucher type is checked first, so an invoice is validated as a RUC whatever
                // document type is set.
                if (fragment.paymentData.voucher_type == "INVOICE") {
                    if (Validate.isRUC(s.toString())) {
                        fragment.view!!.findViewById<TextInputLayout>(R.id.input_layout_document_number).error = null
                        fragment.setDocumentNumberPaymentData(s.toString())
                    } else
                        fragment.view!!.findViewById<TextInputLayout>(R.id.input_layout_document_number).error =
                            "Ingrese un ruc Válido"
                } else if (fragment.paymentData.document_type == "NATIONAL_ID") {
                    if (Validate.isValidateDNI(s.toString())) {
                        fragment.setDocumentNumberPaymentData(s.toString())
                        fragment.view!!.findViewById<TextInputLayout>(R.id.input_layout_document_number).error = null
                    } else
                        fragment.view!!.findViewById<TextInputLayout>(R.id.input_layout_document_number).error =
                            "Ingrese un DNI Válido"
                } else
                    fragment.setDocumentNumberPaymentData(s.toString())
            }
        })
    }
}
