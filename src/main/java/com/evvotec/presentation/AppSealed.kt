package com.evvotec.presentation

import com.evvotec.models.App

// Clase sellada que representa el estado de la App
sealed class AppSealed {
    // Estado de carga
    object Loading : AppSealed()

    // Estado de éxito que contiene una instancia de App
    data class Success(var app: App) : AppSealed()

    // Estado de error
    object Error : AppSealed()
}
