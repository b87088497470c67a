/*
 * Backs a RecyclerView of editable form fields with a list of FieldForm_DTO, one row per entry.
 * Each row's EditText reports its text changes through a ViewHolder callback, which the adapter
 * connects to changeData. Typed text is therefore written back into the entry at the row's bound
 * position. validate walks the same list, writes an error string into each entry and rebinds every
 * row, and onBindViewHolder then shows those errors on the TextInputLayout. Callers read the
 * edited values back with getItems.
 */
package com.evvotec.view.leads.adapters

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.base.OnChangeObject
import com.evvotec.models.FieldForm_DTO
import com.evvotec.util.Validate

class DynamicFormAdapter(private var items_dto: ArrayList<FieldForm_DTO>) : RecyclerView.Adapter<DynamicFormAdapter.ViewHolder>() {

    /**
     * Returns the adapter's own list, so entries carry the edits made through changeData and the
     * errors set by validate.
     */
    fun getItems(): ArrayList<FieldForm_DTO> {
        return items_dto
    }

    /**
     * Keeps the passed list by reference and rebinds every row, so later edits change the caller's
     * list too.
     */
    fun setItems(items: ArrayList<FieldForm_DTO>) {
        this.items_dto = items
        this.notifyDataSetChanged()
    }



    /**
     * position must lie between 0 and the current size, as ArrayList.add(index, element) requires.
     */
    fun add(item: FieldForm_DTO, position: Int) {
        items_dto.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * Called from each row's TextWatcher with the holder's last bound position; a null text is
     * stored as an empty string.
     */
    fun changeData(position: Int, text: String?) {
        items_dto[position].textField = text ?: ""
    }

    override fun getItemCount(): Int {
        return items_dto.size
    }

    fun remove(item: FieldForm_DTO?) {
        val position = items_dto.indexOf(item)
        items_dto.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Checks every entry rather than stopping at the first failure, so each field gets its own
     * message; a passing entry has its error reset to empty, and the result is false if any field
     * failed.
     */
    fun validate(): Boolean {
        var response = true

        for ((indice, it) in items_dto.withIndex()) {
            val str = it.textField
            // Trim leading and trailing characters up to and including space
            val size = str.length
            var endIndex = size - 1
            var startIndex = 0
            var startFound = false
            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = str[index] <= ' '
                if (!startFound) {
                    if (!match)
                        startFound = true
                    else
                        startIndex += 1
                } else {
                    if (!match)
                        break
                    endIndex -= 1
                }
            }

            // An empty or all-blank value gives an empty range here; e.g. "   " ends with
            // startIndex 3 and endIndex 2, and "" skips the loop with endIndex -1.
            if (str.subSequence(startIndex, endIndex + 1).toString().isEmpty()) {
                response = false
                it.error = "Este campo no puede estar vacío"
            } else {
                // The email check receives the untrimmed string, not the trimmed range.
                if (it.fieldType == FieldForm_DTO.EMAIL_FIELD && !Validate.isValidEmailAddress(str)) {
                    response = false
                    it.error = "Este mail no es válido"
                } else {
                    it.error = ""
                }
            }
            items_dto[indice] = it
        }
        // Rebinds all rows so onBindViewHolder shows the new error texts.
        notifyDataSetChanged()
        return response
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val item = items_dto[i]
        // Phone and integer fields both get a numeric keyboard; any unknown type falls back to
        // plain text.
        if (item.fieldType == FieldForm_DTO.PHONE_FIELD) {
            viewHolder.et_item?.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (item.fieldType == FieldForm_DTO.TEXT_FIELD) {
            viewHolder.et_item?.inputType = InputType.TYPE_CLASS_TEXT
        } else if (item.fieldType == FieldForm_DTO.INTEGER_FIELD) {
            viewHolder.et_item?.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (item.fieldType == FieldForm_DTO.EMAIL_FIELD) {
            viewHolder.et_item?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            viewHolder.et_item?.inputType = InputType.TYPE_CLASS_TEXT
        }
        if(item.error.isNotEmpty()){
            viewHolder.til_content?.error = (item.error)
        }else{
            viewHolder.til_content?.error = ("")
        }
        viewHolder.til_content?.hint = (item.name)
        // Set before setText below, because setText fires the row's TextWatcher, which writes back
        // to the entry at this position through changeData.
        viewHolder.positionViewholder = i

        viewHolder.et_item?.setText(item.textField)

        viewHolder.itemView.tag = i
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Every holder gets a callback that forwards to changeData, which ties row edits to
        // items_dto.
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_form, viewGroup, false), object : OnChangeObject<String> {
            override fun onChangeObject(position: Int, item: String) {
                changeData(position, item)
            }
        })
    }

    /**
     * Finds the two views once and installs a TextWatcher that forwards each finished change to
     * onChangeObject, together with the holder's current positionViewholder.
     */
    class ViewHolder(view: View, onChangeObject: OnChangeObject<String>?) : RecyclerView.ViewHolder(view) {
        var til_content: TextInputLayout? = null
        var et_item: EditText? = null
        var positionViewholder: Int = 0
        var onChangeObject: OnChangeObject<String>? = null

        init {
            til_content = view.findViewById(com.repsol.repsolyou.R.id.til_content)
            et_item = view.findViewById(R.id.et_item)
            this.onChangeObject = onChangeObject
            et_item?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    changeString(editable.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        fun changeString(str: String) {
            onChangeObject?.onChangeObject(positionViewholder, str)
        }
    }
}
