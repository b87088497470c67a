/*
 * Serializable page of ExternalProgram results, with a total count and nullable next and previous
 * strings.
 */
package com.evvotec.models

import java.io.Serializable

class ListExternalProgram: Serializable {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<ExternalProgram>? = null
}
