/*
 * Holds a retail company's text fields; cover and logo_rectangle are Any? and default to null.
 */
package com.evvotec.data.handlers

data class CompanyRetail(
    val uid: String,
    val name: String,
    val web_page: String,
    val facebook_page: String,
    val logo: String,
    val cover: Any? = null,
    val logo_rectangle: Any? = null,
    val description: String
)
