/*
 * Holds program promotions with a count and optional next and previous strings, where results
 * starts as an empty list rather than null; Java serialization of an instance also needs each list
 * element to be serializable.
 */
package com.evvotec.data.handlers

import com.evvotec.models.ProgramPromotionList

import java.io.Serializable
import java.util.ArrayList

data class ListResponseProgramPromotions (
    var count: Int = 0,
    var next: String? = null,
    var previous: String? = null,
    var results:  ArrayList<ProgramPromotionList> = ArrayList()
): Serializable
