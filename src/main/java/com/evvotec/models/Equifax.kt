/*
 * Serializable holder of a status flag and nullable first and last names.
 */
package com.evvotec.models

import java.io.Serializable

class Equifax(val status: Boolean, val first_name: String?, val last_name: String?) : Serializable
