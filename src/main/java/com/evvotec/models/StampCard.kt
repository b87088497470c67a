package com.evvotec.models

/**
 * Class for definition of data model for the object Stamp card
 * */
class StampCard (
    var stamped_image: String?,
    var un_stamped_image: String?,
    var stamps: Int = 0,
    var stamps_collected: Int = 0,
)
