/*
 * Serializable program record in which every field has a default, so the no-argument form builds a
 * whole value.
 */
package com.evvotec.models

import java.io.Serializable

data class CompanyProgram (
    var uid: String? = null,
    val name: String? = "",
    val logo_rectangle: String? = null,
    val sells_products: Boolean = true,
    val logo: String? = null,
    val cover: String? = null
) : Serializable
