/*
 * Mutable pair whose subtotal and total start as empty strings rather than null.
 */
package com.evvotec.models

class Balance(var subtotal: String? = "",
              var total: String? = "")
