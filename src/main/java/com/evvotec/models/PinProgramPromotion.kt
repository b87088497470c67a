/*
 * Plain class rather than data class, so equality is by reference; uid and name are required and
 * image may be null.
 */
package com.evvotec.models

class PinProgramPromotion(
    var uid: String,
    var name: String,
    var image: String?
)
