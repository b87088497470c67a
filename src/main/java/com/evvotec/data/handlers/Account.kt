/*
 * Collects account fields as mutable nullable properties, all null by default, so an instance can
 * be filled in step by step.
 */
package com.evvotec.data.handlers

data class Account(
    var document_type: String? = null,
    var document_number: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var email: String? = null,
    var birthdate: String? = null,
    var gender: String? = null,
    var password: String? = null,
    var mobile_number: String? = null,
    var area: String? = null,
    var segments: List<String>? = null
)
