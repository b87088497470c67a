/*
 * Subscribe payload: accept_publicity defaults to true and membership_number to empty.
 */
package com.evvotec.models

data class LatamRepsolSubscribe(
    var accept_publicity: Boolean=true,
    var membership_number: String? = ""
)
