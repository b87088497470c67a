/*
 * Holds a single nullable success message, which stays null until it is set.
 */
package com.evvotec.data.handlers

class MessageResponse {
    var successful_message: String? = null
}
