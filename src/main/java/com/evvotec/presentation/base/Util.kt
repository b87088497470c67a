/*
 * Form validation messages plus helpers that turn nullable HTML into a styled span and measure
 * kilometres between coordinates.
 */
package com.evvotec.presentation.base

import android.os.Build
import android.text.Html
import android.text.SpannedString
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

const val ERROR_REQUIRED = "Campo obligatorio"
const val ERROR_EQUAL = "Los valores no son iguales"
const val ERROR_FORMAT = "El valor introducido no es correcto"
const val ERROR_FORMAT_PASSWORD = "El valor introducido debe contener por lo menos 6 caracteres" +
        " (entre ellas un número, una letra mayúscula y un letra minúscula)\n"
const val ERROR_RANGE = "El valor introducido está fuera del rango aceptado"

fun String?.htmlField(): SpannedString {
    return when {
        // A null string yields an empty span instead of failing.
        this == null -> SpannedString("")
        // From API 24 the flag-taking overload is used; older devices fall back to the
        // single-argument one.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
            SpannedString(Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY))
        else -> SpannedString(Html.fromHtml(this))
    }
}

// Great-circle distance using the haversine formula
fun distanceInKmBetweenEarthCoordinates(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
    // Note the parameter order, longitude before latitude. Example: with the same longitude and
    // latitudes 0 and 1, a is sin²(0.00873), c is 0.01745, and the result is about 111.2 km.
    // Identical points give 0.
    val earthRadiusKm = 6371

    val dLat = degreesToRadians(lat2 - lat1)
    val dLon = degreesToRadians(lon2 - lon1)

    val lat1d = degreesToRadians(lat1)
    val lat2d = degreesToRadians(lat2)

    val a = sin(dLat / 2) * sin(dLat / 2) + sin(dLon / 2) * sin(dLon / 2) * cos(lat1d) * cos(lat2d)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return earthRadiusKm * c
}

fun degreesToRadians(degrees: Double): Double {
    return degrees * PI / 180
}
