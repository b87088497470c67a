/*
 * Pairs a form View with the error message reported for it.
 */
package com.github.dhaval2404.form_validation.validation

import android.view.View

data class ValidationError(
    val view: View,
    val error: String
)
