package com.evvotec.models

import java.io.Serializable

/**
 *          BenefitProgramResume
 *
 * @property uid                Identificador
 * @property name               Nombre
 * @property company            Información de la empresa del programa
 * @property member             Información del miembro del programa
 * @property added              Se relaciono el programa con el usuario
 **/
data class BenefitProgramResume(
    var uid: String = "",
    var name: String? = null,
    var company: CompanyProgram? = null,
    var member: MemberProgram? = null,
    var added : Boolean = false
): Serializable
{
}
