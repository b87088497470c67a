/*
 * Holds a nullable subscription summary, mostly defaulting to empty strings, and derives two
 * display strings: weekday labels from frequency and a product listing from subscription_products.
 */
package com.evvotec.data.handlers

data class SubscriptionResume (
    var uid: String? = "",
    var created_at: String? = "",
    var canceled_at: String? = null,
    var delivery_price: String? = "",
    var delivery_scheduled_ends: String? = "",
    var delivery_scheduled_starts: String? = "",
    var ends_date: String? = "",
    var frequency: List<Int> = arrayListOf(),
    var name: String? = "",
    var number: String? = "",
    var starts_date: String? = "",
    var status: String? = "",
    var subscription_products: List<ProductSubscriptionPrice>? = null,
    var total: String? = ""
) {

    val days: String
    get() {
        // Each entry is shifted by one before lookup, so 0 gives Lun and 6 gives Dom; anything
        // outside 0..6 becomes an empty item, e.g. [0,4,9] yields "Lun,Vie,".
        return this.frequency.map { it + 1 }.map {
            when (it) {
                1 -> "Lun"
                2 -> "Mar"
                3 -> "Mie"
                4 -> "Jue"
                5 -> "Vie"
                6 -> "Sab"
                7 -> "Dom"
                else -> ""
            }
        }.joinToString(",")
    }

    val productsStr: String
        get() {
            // A null product list yields an empty string; otherwise each line reads quantity then
            // title, joined by a comma and newline.
            return this.subscription_products?.map{ "${it.quantity} ${it.product.title}" }?.joinToString(",\n") ?: ""
        }
}
