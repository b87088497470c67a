/*
 * Holds a lead form's title, message, optional button text and optional fields.
 */
package com.evvotec.models

class LeadForm (
        var title: String,
        var message: String,
        var button_text: String?,
        var form_fields: ArrayList<FieldForm_DTO>?=null
)
