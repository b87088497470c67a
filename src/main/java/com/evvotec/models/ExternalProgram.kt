/*
 * Serializable, mutable program entry whose fields default to zero or empty strings.
 */
package com.evvotec.models

import java.io.Serializable

class ExternalProgram : Serializable{
    var position = 0
    var uid = ""
    var name = ""
    var image = ""
    var sku = ""
}
