/*
 * Shows a spinner-styled date dialog that opens on the date eighteen years before today and blocks
 * any later day. The chosen date goes to the listener supplied before the dialog is created.
 */
package com.evvotec.util

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.os.Bundle
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment
import java.text.Format
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class DatePicker : RxDialogFragment() {

    private var listener: OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val yearFormat: Format = SimpleDateFormat("yyyy")
        val dayFormat: Format = SimpleDateFormat("dd")
        val monthFormat: Format = SimpleDateFormat("MM")
        val minYear = yearFormat.format(Date().time).toInt()
        // Latest selectable date is today, 18 years ago
        val yearFixed = minYear - 18
        // SimpleDateFormat "MM" gives 1..12, but DatePickerDialog months are zero-based, hence
        // monthFixed - 1 below; a month formatted as 03 opens at index 2.
        val monthFixed = monthFormat.format(Date().time).toInt()
        val dayFixed = dayFormat.format(Date().time).toInt()

        val datePickerDialog =
                DatePickerDialog(requireContext(), R.style.SpinnerDatePickerDialogTheme, listener, yearFixed, monthFixed - 1, dayFixed)

        try {
            // Rebuilt in dateFormat's dd/MM/yyyy pattern, so parsing yields midnight of that day
            // in the default time zone; unpadded parts like 5/3 still parse.
            val date = "$dayFixed/$monthFixed/$yearFixed"
            val formattedDate = dateFormat.parse(date)
            datePickerDialog.datePicker.maxDate = formattedDate.time
        } catch (e: ParseException) {
            // If parsing fails, the latest selectable day is the current moment instead.
            datePickerDialog.datePicker.maxDate = Date().time
        }

        return datePickerDialog
    }

    /**
     * Call this before the dialog is created, because onCreateDialog reads the field once.
     */
    fun setListener(listener: OnDateSetListener?) {
        this.listener = listener
    }

    companion object {
        fun newInstance(listener: OnDateSetListener?): DatePicker {
            val datePicker = DatePicker()
            datePicker.setListener(listener)
            return datePicker
        }
    }
}
