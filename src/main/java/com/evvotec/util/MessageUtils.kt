/*
 * Holds fixed Spanish user-facing texts for payment outcomes, an unavailable pump and a failed
 * loyalty-program registration. They are compile-time constants, which Kotlin inlines at each use.
 */
package com.evvotec.util

object MessageUtils {

    const val paidSuccess = "¡Bien! Tu pago ha sido confirmado :)"
    const val operationDenied = "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :("
    const val operationDeniedAutoservice = "¡Oops! No hemos podido procesar la transacción. Intentalo nuevamente por favor."
    const val operationDeniedDefault = "¡Oops! Algo salió mal, intentalo nuevamente por favor."
    const val errorPayment = "Sucedió un error inesperado al registrar el pago."
    const val pumpNotAvailable = "Surtidor no disponible"
    const val latamError = ":( Algo salió mal. No hemos logrado completar tu registro al programa Fuelco LATAM pass. Si persite el problema, escríbenos a servicioalcliente@fuelco.example ¡Gracias!"

}
