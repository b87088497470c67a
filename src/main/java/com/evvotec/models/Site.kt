/*
 * Serializable holder for a site's name, domain and three nullable legal text fields.
 */
package com.evvotec.models

import java.io.Serializable

data class Site(
    val name: String?,
    val domain: String?,
    var terms_and_conditions : String?,
    var privacy_policies : String?,
    var data_treatment : String?,

    ) : Serializable
