/*
 * Serializable article record; outside code can only read its fields.
 */
package com.evvotec.models

import java.io.Serializable

class Article_DTO:Serializable{
    /**
     * No code here assigns these private setters, so each value stays null unless restored by
     * deserialization.
     */
    var amount: Double?=null
        private set
    var sku: String?=null
        private set
    var discount: Double?=null
        private set
    var measure: String?=null
        private set
    var quantity: Double?=null
        private set
}
