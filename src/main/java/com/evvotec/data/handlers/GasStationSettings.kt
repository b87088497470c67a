/*
 * Holds one station's settings: service and card-acceptance flags, payment methods, pumps, and
 * optional ATM and commerce lists. The trailing flags default to false when omitted.
 */
package com.evvotec.data.handlers

/**
 * Only pumps can change after construction; atms and commerces may be null, not just empty.
 */
data class GasStationSettings(
    val station_code: String,
    val with_fleet: Boolean,
    val with_atms: Boolean,
    val with_tire_repair: Boolean,
    val with_shop: Boolean,
    val with_car_wash: Boolean,
    val with_turning_radius_14: Boolean,
    val accept_promo_card: Boolean,
    val accept_latam: Boolean,
    val payment_methods: PaymentMethods,
    val pumps: MutableList<Pump>,
    val atms: List<String>?,
    val commerces: List<String>?,
    val with_DB: Boolean = false,
    val with_98: Boolean = false,
    val with_95: Boolean = false,
    val with_90: Boolean = false,
    val with_84: Boolean = false,
    val with_GLP: Boolean= false,
    val with_GNV: Boolean= false,
)
