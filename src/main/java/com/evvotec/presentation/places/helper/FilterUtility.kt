/*
 * Builds the filter sections shown to the user and turns a user's selection back into string query
 * parameters. getFiltersSection builds the section map, numbering every Filter from one shared
 * counter. getFiltersByMap reads the edited map, keeps only selected filters and writes one
 * parameter per recognized section, plus point and distance. getFiltersMap builds the point and
 * autoservice parameters directly, without any sections.
 */
package com.evvotec.presentation.places.helper

import com.google.android.gms.maps.model.LatLng
import com.evvotec.data.handlers.InnerProduct
import com.evvotec.models.Filter
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object FilterUtility {

    /**
     * Shared by every call, so ids keep rising across calls and are never reused while the process
     * runs.
     */
    private val id: AtomicLong = AtomicLong(0)
    private const val DISTANCE = 12000

    /**
     * These strings are both the keys of the section map and the cases matched in getFiltersByMap.
     */
    const val FILTER_AUTOSERVICIO = "Autoservicio"
    private const val FILTER_PROGRAMAS = "Programas"
    private const val FILTER_SERVICIOS = "Servicios"
    private const val FILTER_PRODUCTOS = "Productos"
    private const val FILTER_METODOS_PAGO = "Métodos de pago"

    private fun getLocationQuery(location: LatLng): String {
        // Locale.US forces a dot as the decimal mark, and longitude comes first: (lat -12.0464,
        // lng -77.0428) gives "-77.0428000,-12.0464000".
        val lng = String.format(Locale.US, "%.7f", location.longitude)
        val lat = String.format(Locale.US, "%.7f", location.latitude)
        return "${lng},${lat}"
    }

    fun getFiltersByMap(
        mapFilters: Map<String, List<Filter>>,
        location: LatLng?
    ): Map<String, String> {
        val filtersByMap = mutableMapOf<String, String>()
        mapFilters.keys.forEach {
            // getValue cannot fail here, because the key comes from the same map's key set.
            val filterMap = mapFilters.getValue(it)
            val listFilter: MutableList<Filter> = mutableListOf()
            filterMap.forEach { item ->
                if (item.selected)
                    listFilter.add(item)
            }
            // A section with nothing selected adds no parameter, and a section name that matches
            // no case is ignored.
            if (listFilter.isNotEmpty()) {
                when (it) {
                    FILTER_PROGRAMAS -> {
                        val filterOfertas =
                            listFilter.joinToString(",") { filter -> filter.key }
                        filtersByMap["gas_station_programs"] = filterOfertas
                    }
                    FILTER_SERVICIOS -> {
                        val filterVarios = listFilter.joinToString(",") { filter -> filter.key }
                        filtersByMap["gas_station_services"] = filterVarios
                    }
                    FILTER_AUTOSERVICIO -> {
                        val filterVarios =
                            listFilter.map { filter -> filter.key }.firstOrNull()?.contains("_YES")
                        filtersByMap["gas_station_see_autoservice"] = filterVarios.toString()
                    }
                    FILTER_METODOS_PAGO -> {
                        val filterVarios = listFilter.joinToString(",") { filter -> filter.key }
                        filtersByMap["gas_station_payment_methods"] = filterVarios
                    }
                    FILTER_PRODUCTOS -> {
                        val filterVarios = listFilter.joinToString(",") { filter -> filter.key }
                        filtersByMap["inner_products"] = filterVarios
                    }
                }
            }
        }
        // With no location, the point parameter is left out.
        if (location != null)
            filtersByMap["point"] = getLocationQuery(location)

        val distance = DISTANCE
        // Distance is added on every call, even when nothing is selected.
        filtersByMap["distance"] = distance.toString()

        return filtersByMap
    }

    /**
     * Both arguments are optional, so a call with neither returns an empty map that the caller can
     * add to.
     */
    fun getFiltersMap(
        location: LatLng? = null,
        isAutoservice: Boolean? = null
    ): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()

        if (location != null) {
            map["point"] = getLocationQuery(location)
        }

        if (isAutoservice != null) {
            map["gas_station_see_autoservice"] = isAutoservice.toString()
        }

        return map
    }

    fun getFiltersSection(innerProducts: List<InnerProduct>): Map<String, List<Filter>> {
        val mapOfFilters = mutableMapOf<String, List<Filter>>()

        // On the first call the counter numbers this section 1–2, then Programas 3–4 and Servicios
        // 5–10.
        mapOfFilters[FILTER_AUTOSERVICIO] = mutableListOf(
            Filter(
                id.incrementAndGet(),
                "Sí",
                "AUTOSERVICE_YES"
            ),
            Filter(
                id.incrementAndGet(),
                "No",
                "AUTOSERVICE_NO"
            )
        )

        mapOfFilters[FILTER_PROGRAMAS] = mutableListOf(
            Filter(
                id.incrementAndGet(),
                "Repsol Más",
                "PROMOCARD"
            ),
            Filter(
                id.incrementAndGet(),
                "LATAM Pass",
                "LATAM"
            )
        )

        mapOfFilters[FILTER_SERVICIOS] = mutableListOf(
            Filter(
                id.incrementAndGet(),
                "Llantería",
                "TIRE_REPAIR"
            ),
            Filter(
                id.incrementAndGet(),
                "Tienda",
                "SHOP"
            ),
            Filter(
                id.incrementAndGet(),
                "Lubricantes",
                "LUBRICATION_CENTER"
            ),
            Filter(
                id.incrementAndGet(),
                "Lavado de autos",
                "CAR_WASH"
            ),
            Filter(
                id.incrementAndGet(),
                "Radio de giro 14",
                "TURNING_RADIUS_14"
            ),
            Filter(
                id.incrementAndGet(),
                "Flota",
                "FLEET"
            )
        )

        // One filter per product, in list order. With three products they take 11–13 on a first
        // call, and an empty list gives an empty section.
        mapOfFilters[FILTER_PRODUCTOS] =
            innerProducts.map { Filter(id.incrementAndGet(), it.name, it.uid) }

        // These ids continue after the products, so with three products they are 14–19 and the
        // next call starts at 20.
        mapOfFilters[FILTER_METODOS_PAGO] = mutableListOf(
            Filter(
                id.incrementAndGet(),
                "Efectivo",
                "CASH"
            ),
            Filter(
                id.incrementAndGet(),
                "Visa",
                "VISA"
            ),
            Filter(
                id.incrementAndGet(),
                "Mastercard",
                "MASTERCARD"
            ),
            Filter(
                id.incrementAndGet(),
                "American Express",
                "AMERICAN_EXPRESS"
            ),
            Filter(
                id.incrementAndGet(),
                "Diners Club",
                "DINNERS_CLUB"
            ),
            Filter(
                id.incrementAndGet(),
                "Otros",
                "OTHERS"
            )
        )

        return mapOfFilters
    }
}
