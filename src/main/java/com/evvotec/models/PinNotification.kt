/*
 * Nullable pin fields that implement Serializable, so instances can go through Java serialization.
 */
package com.evvotec.models

import java.io.Serializable

data class PinNotification(
    var uid: String? = null,
    var name: String? = null,
    var image: String? = null
) : Serializable
