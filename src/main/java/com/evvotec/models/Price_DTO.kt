/*
 * Serializable holder of an optional Article_DTO that only this class can set.
 */
package com.evvotec.models

import java.io.Serializable

class Price_DTO : Serializable {
    var article: Article_DTO? = null
        private set
}
