/*
 * Read-only record of nullable code, suply and hose_code values, compared by value as a data
 * class.
 */
package com.evvotec.models

data class StationTransaction(
    val code: String?,
    val suply: String?,
    val hose_code : String?,

    )
