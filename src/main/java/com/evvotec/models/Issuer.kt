/*
 * Holds nullable issuer contact fields; not a data class, so equality is by identity.
 */
package com.evvotec.models

class Issuer (
val name: String?,
val country: String?,
val country_code: String?,
val website: String?,
val phone_number: String?
)
