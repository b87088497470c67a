package com.evvotec.models

import java.io.Serializable

/**
 *          BenefitProgram
 *
 * @property uid                Identificador
 * @property name               Nombre
 * @property repsol_client_number Numero cliente repsol
 * @property latam_member_id    Identificador de miembro LatamPass
 * @property is_member_repsol_latam es miembro de repsol y latam
 * @property saved_money        Dinero ahorrado
 * @property company            Información de la empresa del programa
 * @property levels             Niveles de programa
 * @property badges             Badges obtenidas
 * @property services           Beneficios del programa
 * @property segments           Segmentos de usuario
 * @property points             Puntos acumulados
 * @property points_system      Sistema de puntaje activo
 * @property color              Color del programa
 * @property rating             Calificación
 * @property rating_system      Sistema de calificación activo
 * @property progressed         Progreso logrado
 * @property goal               Meta
 * @property achieved           Valor alcanzado
 **/
data class BenefitProgram(
    var uid: String = "",
    var name: String? = null,
    var repsol_client_number: String? = null,
    var latam_member_id: String? = null,
    var is_member_repsol_latam: Boolean = false,
    var saved_money: String? = "0.0",
    var company: CompanyProgram? = null,
    var levels: List<Level> = emptyList(),
    var badges: List<Badge> = emptyList(),
    var services: List<Service> = emptyList(),
    var segments: List<Segment> = emptyList(),
    var points: Int = 0,
    var points_system: Boolean = false,
    var color: String? = "",
    var rating: Double = 0.0,
    var rating_system: Boolean = false,
    var progressed : Double = 0.0,
    var goal : Double = 0.0,
    var achieved: Double = 0.0
): Serializable {
    /**
     * Obtiene el logo a mostrar de la empresa asociada al programa.
     */
    var companyLogo : String? = null
        get()
        {
            var strLogo = field
            if(strLogo != null)
                return strLogo
            if (company != null && company!!.logo != null)
                strLogo = company!!.logo
            else if (company != null)
                strLogo = company!!.logo_rectangle
            return strLogo
        }
    /**
     * Obtiene el siguiente nivel del programa
     */
    var nextLevel : Level? = null
        get() {
            if(field != null)
                return field
            var findCurrentLevel = false
            levels.forEach {
                if(findCurrentLevel)
                {
                    nextLevel = it
                    return nextLevel
                }
                if(it.is_active)
                    findCurrentLevel = true
            }
            return null
        }
    /***
     * Obtiene el nivel actual del usuario
     */
    var selectLevel : Level? = null
        get() {
            if(field != null)
                return field
            var findCurrentLevel = false
            levels.forEach {
                if(findCurrentLevel)
                {
                    nextLevel = it
                    return selectLevel
                }
                if(it.is_active) {
                    findCurrentLevel = true
                    selectLevel = it
                }
            }
            return field
        }
    /**
     * Obtiene el color del programa sin "#", o una cadena vacía si no existe
     */
    fun getSafeColor(): String {
        return if(this.color != null)
            this.color!!.replace("#", "")
        else
            ""
    }
    // Property form read by the views (own JVM name, so it doesn't clash with the function)
    val safeColor: String @JvmName("safeColorProperty") get() = getSafeColor()
    /**
     * Verifica si en algún segmento se encuentra habilitado el menu de dealers
     */
    fun getShowMenuDealers(): Boolean
    {
        segments.forEach {
            if(it.show_menu_dealers == true)
                return true
        }
        return false
    }
    /**
     * Verifica si en algún segmento se encuentra habilitado el menu de FFVV
     */
    fun getShowMenuFFVV(): Boolean
    {
        segments.forEach {
            if(it.show_menu_ffvv == true)
                return true
        }
        return false
    }

}
