/*
 * Turns a place response into the DetailPlace model for a station and builds its readable weekly
 * schedule. toDetailPlace gathers ATMs, commerce types, enabled services, fuel products without
 * duplicates, store products, accepted payment methods and per-pump product lists. It then calls
 * getSchedule, which walks the days from Monday to Sunday and uses mix to fold consecutive days
 * with identical hours into one line. The walk keeps four pieces of running state (finished text,
 * first and last day of the current run, and its hours), and each day's branch reads and updates
 * them in order.
 */
package com.evvotec.data.mappers

import com.evvotec.data.handlers.Product
import com.evvotec.data.handlers.ResponsePlace
import com.evvotec.data.handlers.Timetable
import com.evvotec.models.DetailPlace
import com.evvotec.models.GasStationData
import com.evvotec.util.hourFormat

/**
 * A day with both an opening and a closing time yields "De from a to". If that text equals ya, the
 * run grows by setting ti to the day; otherwise the finished run is flushed through mix and a new
 * run starts with this day. A day missing either time flushes any open run. Example: Monday to
 * Friday with equal hours, Saturday different and Sunday closed give "Lunes a Viernes: De …", a
 * line break, then "Sábado: De …". A null timetable yields an empty string.
 */
fun getSchedule(timetable : Timetable?) : String{
    // txtya holds the finished lines. yab is the first day of the open run and ya its hours. ti is
    // the run's last day once the run spans more than one day, and is empty otherwise.
    var txtya = ""
    var ya = ""
    var yab = ""
    if((timetable?.monday_hours_from ?: "").length > 0){
        if((timetable?.monday_hours_to ?: "").length > 0){
            ya = "De ${timetable?.monday_hours_from?.hourFormat()} a ${timetable?.monday_hours_to?.hourFormat()}"
            yab = "Lunes"
        }
    }
    var ha = ""
    var ti = ""
    if((timetable?.tuesday_hours_from ?: "").length > 0){
        if((timetable?.tuesday_hours_to ?: "").length > 0){
            ha = "De ${timetable?.tuesday_hours_from?.hourFormat()} a ${timetable?.tuesday_hours_to?.hourFormat()}"
            // Days are compared on their formatted text, so two days join only when their hours
            // render identically.
            if(ha == ya){
                ti = "Martes"
            }else{
                // Flushes the previous run; mix adds nothing when yab is empty, as happens when
                // Monday was closed.
                txtya = mix(txtya, yab, ti, ya)
                ti = ""
                yab = "Martes"
                ya = ha
            }
        }else{
            // A closed day breaks the run, so equal hours on the next open day start a new line
            // rather than joining the earlier run.
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }else{
                ti = yab
                yab = ""
            }

        }
    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }
    var mi = ""
    if((timetable?.wednesday_hours_from ?: "").length > 0){
        if((timetable?.wednesday_hours_to ?: "").length > 0){
            mi = "De ${timetable?.wednesday_hours_from?.hourFormat()} a ${timetable?.wednesday_hours_to?.hourFormat()}"
            if(mi == ya){
                ti = "Miercoles"
            }else{
                txtya = mix(txtya, yab, ti, ya)
                yab = "Miercoles"
                ya = mi
                ti = ""
            }
        }else{
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }

        }
    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }
    var jv = ""
    if((timetable?.thursday_hours_from ?: "").length > 0){
        if((timetable?.thursday_hours_to ?: "").length > 0){
            jv = "De ${timetable?.thursday_hours_from?.hourFormat()} a ${timetable?.thursday_hours_to?.hourFormat()}"
            if(jv == ya){
                ti = "Jueves"
            }else{
                txtya = mix(txtya, yab, ti, ya)
                yab = "Jueves"
                ya = jv
                ti = ""
            }
        }else{
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }

        }
    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }
    var vi = ""
    if((timetable?.friday_hours_from ?: "").length > 0){
        if((timetable?.friday_hours_to ?: "").length > 0){
            vi = "De ${timetable?.friday_hours_from?.hourFormat()} a ${timetable?.friday_hours_to?.hourFormat()}"
            if(vi == ya){
                ti = "Viernes"
            }else{
                txtya = mix(txtya, yab, ti, ya)
                yab = "Viernes"
                ya = vi
                ti = ""
            }

        }else{
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }

        }

    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }
    var sa = ""
    if((timetable?.saturday_hours_from ?: "").length > 0){
        if((timetable?.saturday_hours_to ?: "").length > 0){
            sa = "De ${timetable?.saturday_hours_from?.hourFormat()} a ${timetable?.saturday_hours_to?.hourFormat()}"
            if(sa == ya){
                ti = "Sábado"
            }else{
                txtya = mix(txtya, yab, ti, ya)
                yab = "Sábado"
                ya = sa
                ti = ""
            }

        }else{
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }

        }
    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }
    var su = ""
    if((timetable?.sunday_hours_from ?: "").length > 0){
        if((timetable?.sunday_hours_to ?: "").length > 0){
            su = "De ${timetable?.sunday_hours_from?.hourFormat()} a ${timetable?.sunday_hours_to?.hourFormat()}"
            if(su == ya){
                ti = "Domingo"
            }else{
                txtya = mix(txtya, yab, ti, ya)
                yab = "Domingo"
                ya = su
                ti = ""

            }
        }else{
            if(yab.isNotBlank()){
                txtya =  mix(txtya, yab, ti, ya)
                ti = ""
                yab = ""
                ya = ""
            }

        }
    }else{
        if(yab.isNotBlank()){
            txtya =  mix(txtya, yab, ti, ya)
            ti = ""
            yab = ""
            ya = ""
        }
    }

    // The last open run, such as one ending on Sunday, is written only here.
    return mix(txtya, yab, ti, ya)

}

/**
 * Appends one line, either "headFirst: body" or "headFirst a headSecond: body", to txt. A line
 * break goes before it only when txt already has content, and an empty headFirst returns txt
 * unchanged. Example: mix("Lunes: X", "Martes", "Jueves", "Y") gives "Lunes: X", a line break,
 * then "Martes a Jueves: Y".
 */
fun mix(txt: String, headFirst: String, headSecond: String, body: String): String {
    var text = txt
    if (text.length > 0 && headFirst != "") {
        text += "\n"
    }
    if (headFirst != "") {
        text += if (headSecond != "") {
            "$headFirst a $headSecond: $body"
        } else {
            "$headFirst: $body"
        }
    }
    return text
}

/**
 * Missing optional sections such as atms, commerces or pumps give empty lists in the result rather
 * than null.
 */
fun ResponsePlace.toDetailPlace(): DetailPlace {

    val listAtms = ArrayList<GasStationData>()
    atms?.let { listAtms.addAll(  it.map{ data ->
        GasStationData(name = data)

    })}

    //Tipo de comercio
    val listCommerces = ArrayList<GasStationData>()
    gas_station_settings?.commerces?.let {
        listCommerces.addAll(
            it.map{ data ->
                GasStationData(name = data)
            }
        )
    }

    //Servicios
    val mapServices = mutableMapOf<String, GasStationData>()
    // A null flag is skipped, while a false flag is stored here and dropped later, so only flags
    // that are explicitly true reach the services list.
    with_fleet?.let {
        mapServices["fleet"]= GasStationData(name = "Flota", state = it)
    }
    with_atms?.let {
        mapServices["atms"]= GasStationData(name = "Cajeros Automáticos", state = it)
    }
    with_tire_repair?.let {
        mapServices["tire_repair"]= GasStationData(name = "Llantería", state = it)
    }
    with_shop?.let {
        mapServices["with_shop"]= GasStationData(name = "Market", state = it)
    }
    with_car_wash?.let {
        mapServices["with_car_wash"]= GasStationData(name = "Lavado de autos", state = it)
    }
    with_turning_radius_14?.let {
        mapServices["with_turning_radius_14"] = GasStationData(name = "Radio de giro 14", state = it)
    }

    val listServices = ArrayList<GasStationData>()
    // mutableMapOf keeps insertion order, so services appear in the order they are inserted above;
    // only the name is carried over, not the state.
    mapServices.map {item ->
        if (item.value.state){
            listServices.add(GasStationData(name = item.value.name))
        }
    }


    //Productos
    val listTypeProducts = mutableListOf<Product>()
    val listProducts = ArrayList<GasStationData>()
    gas_station_settings?.pumps?.forEach {pump ->
        listTypeProducts.addAll( pump.products.map{data ->
            data
        })
    }

    val distinctIds: HashSet<String?> = HashSet<String?>()
    // HashSet.add returns false for a sku already seen, so only the first product for each sku
    // survives, in pump order; products with a null sku also collapse to one entry.
    val unique = listTypeProducts.filter { distinctIds.add(it.sku) }
    listProducts.addAll(unique.map { data ->
        GasStationData(id = data.sku, name = data.name)
    })

    val listStoreProducts = ArrayList<GasStationData>()
    inner_products?.let {
        listStoreProducts.addAll(it.map{ data ->
            GasStationData(id = data.code, name = data.name, image = data.image ?: "")
        })
    }

    val listPaymentMethods = ArrayList<GasStationData>()
    val mapF2fPaymentMethods = mutableMapOf<String, Boolean>()
    // The keys double as the names placed in the result, so the payment list holds raw keys such
    // as "visa", in insertion order.
    mapF2fPaymentMethods["cash"] = f2f_payment_methods.cash
    mapF2fPaymentMethods["visa"] = f2f_payment_methods.visa
    mapF2fPaymentMethods["mastercard"] = f2f_payment_methods.mastercard
    mapF2fPaymentMethods["american_express"] = f2f_payment_methods.american_express
    mapF2fPaymentMethods["dinners_club"] = f2f_payment_methods.dinners_club

    mapF2fPaymentMethods.map {
        if (it.value){
            listPaymentMethods.add(GasStationData(name = it.key))
        }
    }

    val mapGroupProducts = mutableMapOf<String, MutableList<GasStationData>>()
    val listPumps = ArrayList<GasStationData>()
    gas_station_settings?.pumps?.forEach { pump ->

        val listProductsPump = ArrayList<GasStationData>()
        listProductsPump.addAll(pump.products.map{data ->

            val imageInnerProduct =  inner_products.find {
                it.code == data.sku
            }?.image

            GasStationData(
                id = data.sku,
                name = data.name,
                image = imageInnerProduct ?: ""
            )

        })
        // Pumps sharing a number leave only the later product list in the map, while each of them
        // still adds an entry to listPumps.
        mapGroupProducts[pump.number] = listProductsPump
        listPumps.add(
            GasStationData(name = pump.number)
        )

    }


    // The telephone falls back to telephone2 only when telephone1 is null or empty, and then loses
    // its spaces and hyphens, so "555 12-34" becomes "5551234".
    return DetailPlace(
        code = gas_station_settings?.station_code ?: "",
        uid = uid,
        name = name,
        address = address,
        telephone = telephone1.orEmpty().ifEmpty { telephone2 ?: "" }.replace(" ", "").replace("-", ""),
        latitude = location.latitude,
        longitude = location.longitude,
        cover = cover,
        schedule = getSchedule(timetable),
        ecommerceEnabled = ecommerce_enabled,
        atms = listAtms,
        paymentMethods = listPaymentMethods,
        products = listProducts,
        informativeProducts = listStoreProducts,
        pumpsMap = mapGroupProducts,
        pumps = listPumps.sortedBy {
            // Pump numbers sort as strings, so "10" comes before "2".
            it.name
        }.toMutableList(),
        autoservice = autoservice ?: false,
        commerces = listCommerces,
        services = listServices
    )
}
