/*
 * Non-null benefit record pairing an id and a name with an Int resource.
 */
package com.evvotec.models

data class ItemBenefit (
    val id: String,
    val name: String,
    val resource: Int)
