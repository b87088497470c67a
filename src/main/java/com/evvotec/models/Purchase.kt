/*
 * Mutable purchase tally for a uid; quantity and balance start at zero.
 */
package com.evvotec.models

class Purchase (
        var uid: String,
        var quantity: Int = 0,
        var total_balance: Double = 0.0
)
