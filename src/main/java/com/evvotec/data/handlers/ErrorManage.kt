package com.evvotec.data.handlers

import android.content.Context
import com.google.gson.Gson
import com.evvotec.models.ErrorObject

/**
 * Obtener basado en los errores que pueda tener customErrorUser
 */
fun <T> customErrorObject(statusCode: Int, responseBody: ByteArray?, clazz: Class<T>): ErrorCustom<T> {
    val eObject = ErrorCustom<T>()

    // Obtenemos un obj para personalizar errores
    val eObj = processObjectError(responseBody, clazz)

    // Procesamos dicho error
    if (eObj != null)  // Si nos devuelve un error a imprimir directamente
        eObject.error = eObj
    else { // Error basado en el status code
        when (statusCode) {
            // Errores de autorización
            403, 401 -> eObject.str = ERROR_UNAUTHORIZED

            // Recurso no encontrado
            404 -> eObject.str = ERROR_NOT_FOUND

            // Demasiadas solicitudes
            429 -> eObject.str = ERROR_SERVER_PROBLEMS

            //Server Down
            503 -> eObject.str = ERROR_MAINTeNANCE

            // Errores default
            else -> eObject.str = ERROR_OPTIONAL_TEXT
        }
    }

    return eObject
}

/**
 * Permite procesar el body response y save en un object dado por class
 */
fun <T> processObjectError(responseBody: ByteArray?, clazz: Class<T>): T? {
    var response: T? = null
    if (responseBody != null) {
        try {
            val stString = String(responseBody)
            response = if (stString != ""){
                val gson = Gson()
                gson.fromJson(stString, clazz)
            }else
                null
        } catch (e: Exception) {
        }
    }
    return response
}

/**
 * Obtener basado en los errores que pueda tener customErrorUser
 */
fun customErrorUser(context: Context? = null, statusCode: Int, responseBody: ByteArray?): String {
    var error = ERROR_OPTIONAL_TEXT

    // Obtenemos un obj para personalizar errores
    val eObj = processObjectError(responseBody, ErrorObject::class.java)

    // Procesamos dicho error
    if (eObj != null && eObj.error.isNotEmpty())  // Si nos devuelve un error a imprimir directamente
        error = eObj.error
    else
        when (statusCode) {
            //Server Down
            503 -> error = ERROR_MAINTeNANCE

            // Errores de autorización
            403, 401 -> error = ERROR_UNAUTHORIZED

            // Recurso no encontrado
            404 -> error = ERROR_NOT_FOUND

            // Demasiadas solicitudes
            429 -> error = ERROR_SERVER_PROBLEMS

            // Errores default
            else -> error = ERROR_OPTIONAL_TEXT
        }

    return error
}

// General Errors
const val ERROR_SERVER_PROBLEMS = "Lo sentimos actualmente estamos experimentando problemas en nuestro servidor"
const val ERROR_MAINTeNANCE = "Actualmente estamos en mantenimiento, por favor realizar su consulta más adelante"
const val ERROR_NOT_FOUND = "No se ha podido encontrar su solicitud"
const val ERROR_OPTIONAL_TEXT = "Disculpe las molestias, ha ocurrido un error. Intentelo nuevamente"
const val ERROR_NOT_DATA = "Aún no se tiene elementos en esta sección"
const val ERROR_INCORRECT_CREDENTIALS = "Usted no se encuentra autorizado para realizar esta operación"
const val ERROR_INTENT_LATER = "Algo sucedió mal, intentarlo más adelante"
const val ERROR_PROHIBITED = ERROR_INTENT_LATER
const val ERROR_UNAUTHORIZED = ERROR_INCORRECT_CREDENTIALS
const val ERROR_FACEBOOK_DONT_USER =
    "No se ha podido traer su usuario de Facebook, le invitamos a crear su cuenta mediante mail"
const val ERROR_FACEBOOK_DONT_EMAIL =
    "Usted debe proporcionar permisos para leer su mail en facebook"
const val ERROR_AREA =
    "Disculpe las molestias, no se ha podido guardar su area correctamente"
