/*
 * Immutable pair of a non-null transaction_code and auth_url, both plain strings.
 */
package com.evvotec.models

data class AutoservicePurchase(val transaction_code:String,val auth_url:String)
