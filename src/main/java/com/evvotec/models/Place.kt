/*
 * Place is a serializable record of a place: contact data, location, weekly timetable, and
 * separate payment, delivery and interval options for normal orders and for subscriptions.
 * scheduleText walks the timetable from Monday to Sunday and merges consecutive days with
 * identical hours into one line, passing each finished group to mix. nameDay turns a day index
 * from 0 to 6 into a Spanish day name for both scheduleText and selectedDays. tel picks one phone
 * number and strips it down to digits and other characters.
 */
package com.evvotec.models

import com.evvotec.util.PaymentMethods
import com.evvotec.util.hourFormat
import java.io.Serializable

/**
 * Every property has a default, so a Place can be built with no arguments. The var properties can
 * change after construction, and since they sit in the primary constructor they take part in
 * equals, hashCode and copy.
 */
data class Place(
    val uid: String? = null,
    val name: String? = null,
    val address: String? = null,
    val telephone1: String? = null,
    val telephone2: String? = null,
    val location: LocationDto? = null,
    val timetable: Timetable? = null,
    var select: Boolean = false,
    var autoservice: Boolean = false,
    var payment_methods: List<PaymentMethod> = listOf(),
    var delivery_methods: List<DeliveryMethod> = listOf(),
    var delivery_localities: List<PaymentCartLocality> = listOf(),
    val subscription_enabled: Boolean = false,
    var subscription_payment_methods: List<PaymentMethod> = listOf(),
    var subscription_delivery_methods: List<DeliveryMethod> = listOf(),
    var subscription_delivery_localities: List<PaymentCartLocality> = listOf(),
    var subscriptions_days_enabled: List<Int> = listOf(),
    var subscription_pickup_intervals: List<IntervalSubscription> = listOf(),
    var subscription_delivery_intervals: List<IntervalSubscription> = listOf(),
): Serializable {

    /**
     * Recomputed on each access. fromDay is the first day of the current group, toDay its last day
     * once the group covers two or more days, and hours the group's "De … a …" text. A day counts
     * as open only when both its from and to strings are non-empty.
     */
    val scheduleText: String
        get() {
            var txt = ""
            var fromDay = ""
            var toDay = ""
            var hours = ""


            //Lunes
            if (timetable?.monday_hours_from?.isNotEmpty() == true && timetable?.monday_hours_to?.isNotEmpty() == true) {
                // Monday has no earlier day to merge with, so when open it always starts the first
                // group.
                fromDay = nameDay(0)
                hours = "De " + timetable?.monday_hours_from?.let { hourFormat(it) }
                hours = hours + " a " + timetable?.monday_hours_to?.let { hourFormat(it) }
            }

            //Martes
            if (timetable?.tuesday_hours_from?.isNotEmpty() == true && timetable?.tuesday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.tuesday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.tuesday_hours_to?.let { hourFormat(it) }
                // Same text as the running group extends its range. For example, Monday to Friday
                // with equal hours, Saturday different and Sunday closed gives "Lunes a Viernes:
                // …" then "Sábado: …" on a new line.
                if (hoursLoc == hours) {
                    toDay = nameDay(1)
                } else {
                    // Different hours close the previous group and open a new one. If Monday was
                    // closed, fromDay is empty here and mix leaves txt unchanged.
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay(1)
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                // A closed day ends the group and clears hours. A later day with the same hours
                // then starts a new group instead of merging across the gap.
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }

            //Miercoles
            if (timetable?.wednesday_hours_from?.isNotEmpty() == true && timetable?.wednesday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.wednesday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.wednesday_hours_to?.let { hourFormat(it) }
                if (hoursLoc == hours) {
                    toDay = nameDay((2))
                } else {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay(2)
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }

            //Jueves
            if (timetable?.thursday_hours_from?.isNotEmpty() == true && timetable?.thursday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.thursday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.thursday_hours_to?.let { hourFormat(it) }
                if (hoursLoc == hours) {
                    toDay = nameDay(3)
                } else {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay(3)
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }

            //Viernes
            if (timetable?.friday_hours_from?.isNotEmpty() == true && timetable?.friday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.friday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.friday_hours_to?.let { hourFormat(it) }
                if (hoursLoc == hours) {
                    toDay = nameDay(4)
                } else {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay(4)
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }


            //Sábado
            if (timetable?.saturday_hours_from?.isNotEmpty() == true && timetable?.saturday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.saturday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.saturday_hours_to?.let { hourFormat(it) }
                if (hoursLoc == hours) {
                    toDay = nameDay(5)
                } else {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay(5)
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }

            //Domingo
            if (timetable?.sunday_hours_from?.isNotEmpty() == true && timetable?.sunday_hours_to?.isNotEmpty() == true) {
                var hoursLoc = "De " + timetable?.sunday_hours_from?.let { hourFormat(it) }
                hoursLoc = hoursLoc + " a " + timetable?.sunday_hours_to?.let { hourFormat(it) }
                if (hoursLoc == hours) {
                    toDay = nameDay((6))
                } else {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = nameDay((6))
                    toDay = ""
                    hours = hoursLoc
                }
            } else {
                if (fromDay.isNotBlank()) {
                    txt = mix(txt, fromDay, toDay, hours)
                    fromDay = ""
                    toDay = ""
                    hours = ""
                }
            }

            //Last
            txt = mix(txt, fromDay, toDay, hours)
            return txt
        }

    /**
     * Adds one group as a line and returns the new text, or returns txt unchanged when headFirst
     * is empty. The newline goes in only when text already exists. For example, mix("", "Lunes",
     * "Miercoles", "X") gives "Lunes a Miercoles: X", and mix with an empty headSecond gives
     * "Lunes: X".
     */
    fun mix(txt: String, headFirst: String, headSecond: String, body: String): String {
        var txt = txt
        if (txt.length > 0 && headFirst != "") {
            txt = "$txt\n"
        }
        if (headFirst != "") {
            if (headSecond != "") {
                txt = "$txt$headFirst a $headSecond: $body"

            } else {
                txt = "$txt$headFirst: $body"
            }
        }
        return txt
    }


    /**
     * Builds a new list on each access, one entry per value in subscriptions_days_enabled and in
     * the same order. The uid is the number as text and every entry starts unselected. Duplicate
     * values give duplicate entries, and a value outside 0 to 6 gets an empty name.
     */
    val selectedDays: List<SelectedDay> get() {
        val selDays = arrayListOf<SelectedDay>()
        for (i in subscriptions_days_enabled) {
            selDays.add(
                SelectedDay(
                    uid = "$i",
                    name = nameDay(i),
                    select = false
                )
            )
        }
        return selDays
    }

    /**
     * 0 is Monday through 6 for Sunday. Any other index maps to "".
     */
    private fun nameDay(day: Int): String{
        return when(day){
            0->{"Lunes"}
            1->{"Martes"}
            2->{"Miercoles"}
            3->{"Jueves"}
            4->{"Viernes"}
            5->{"Sábado"}
            6->{"Domingo"}
            else -> {""}
        }

    }
    /**
     * Returns the uid of the first subscription payment method whose type matches the card type,
     * or null when no method matches or the list is empty.
     */
    fun subscriptionPaymentMethodId(): String? {
        return subscription_payment_methods.firstOrNull { it.type == PaymentMethods.PAYMENT_CARD.type }?.uid
    }

    /**
     * telephone1 wins whenever it is non-empty, and telephone2 is used only as a fallback. Spaces
     * and dashes are removed, so "600 12-34" becomes "6001234". When both are null or empty the
     * result is "".
     */
    val tel: String get() {
        return if (telephone1.isNullOrEmpty() && telephone2.isNullOrEmpty()) {
            ""
        } else if (!telephone1.isNullOrEmpty()) {
            telephone1.replace(" ",  "").replace("-", "")
        } else if (!telephone2.isNullOrEmpty()) {
            telephone2.replace(" ",  "").replace("-", "")
        } else ""
    }
}
