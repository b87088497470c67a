/*
 * Wraps one optional email; calling the constructor with no argument leaves it null.
 */
package com.evvotec.data.handlers

data class ResetEmailRequest(val email: String? = null)
