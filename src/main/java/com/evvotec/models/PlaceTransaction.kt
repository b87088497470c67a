/*
 * Place data for a transaction: uid and name are required, address, city and cover may be null,
 * and featured defaults to false.
 */
package com.evvotec.models

data class PlaceTransaction(val uid: String,
                            val name: String,
                            val address: String?,
                            val city: String?,
                            val cover: String?,
                            val featured: Boolean = false) {
}
