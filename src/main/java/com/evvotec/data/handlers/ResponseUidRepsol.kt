/*
 * Wraps one client number string in a mutable, Java-serializable data class.
 */
package com.evvotec.data.handlers

import java.io.Serializable

/**
 * Equality and hashCode come from this single property.
 */
data class ResponseUidRepsol(var repsol_client_number: String):
    Serializable{
}
