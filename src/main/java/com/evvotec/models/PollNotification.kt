/*
 * Carries a poll notification's uid, name, message, start_datetime text and image; every field is
 * nullable and Serializable.
 */
package com.evvotec.models

import java.io.Serializable

data class PollNotification(var uid: String? = null,
                       var name: String? = null,
                       var message:String? = null,
                       var start_datetime: String? = null,
                       var image: String? = null) : Serializable
