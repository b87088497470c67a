/*
 * Company profile with logo and cover strings, feature flags and inner products, written and read
 * by Java serialization.
 */
package com.evvotec.models

import com.evvotec.data.handlers.InnerProduct
import java.io.Serializable

/**
 * The three feature flags default to false; inner_products has no default and must be passed.
 */
data class Company(
    val uid: String,
    val name: String?,
    val logo_rectangle: String?,
    val logo: String?,
    val cover: String?,

    val ecommerce_enabled: Boolean = false,
    val subscription_enabled: Boolean = false,
    val benefit_programs_enabled: Boolean = false,
    val payment_gateway_settings: PaymentGatewaySettings?,
    val inner_products: List<InnerProduct>

) : Serializable
