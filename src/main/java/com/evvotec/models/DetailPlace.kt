/*
 * Mutable holder for one place's details: identity, contact data, coordinates, flags, and several
 * lists of GasStationData, plus a map of such lists keyed by string; every property has a default,
 * so an empty instance can be filled later.
 */
package com.evvotec.models

data class DetailPlace(
    var code: String = "",
    var uid: String = "",
    var name: String = "",
    var address: String = "",
    var telephone: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var cover: String? = "",
    var schedule: String? = "",
    var ecommerceEnabled: Boolean = false,
    var services: MutableList<GasStationData> = mutableListOf(),
    var paymentMethods: MutableList<GasStationData> = mutableListOf(),
    var products: MutableList<GasStationData> = mutableListOf(),
    var informativeProducts: MutableList<GasStationData> = mutableListOf(),
    var pumps: MutableList<GasStationData> = mutableListOf(),
    var pumpsMap: Map<String, MutableList<GasStationData>> = mutableMapOf(),
    var autoservice: Boolean = false,
    var commerces: MutableList<GasStationData> = mutableListOf(),
    var atms: MutableList<GasStationData> = mutableListOf()
) {
    /**
     * Returns only the address, so any text rendering of this object shows just the address.
     */
    override fun toString(): String {
        return address
    }
}
