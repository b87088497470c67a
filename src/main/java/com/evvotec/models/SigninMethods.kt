/*
 * Pairs a sign-in method type with its optional JSON settings.
 */
package com.evvotec.models

import java.io.Serializable
import org.json.JSONObject

data class SigninMethods(
    val type: String,
    val settings: JSONObject?,
): Serializable
