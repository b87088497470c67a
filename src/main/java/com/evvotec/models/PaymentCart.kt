/*
 * Holds a mutable list of cart products plus an optional place, delivery method, delivery info,
 * subscription info and locality, and derives from them the cart request, a delivery or pickup
 * address line, and money totals. addProduct changes the product list in place. Every other member
 * is a getter computed on each read, so the amounts always follow the current list and locality.
 */
package com.evvotec.models

import com.evvotec.data.handlers.PaymentCartRequest
import com.evvotec.data.handlers.ProductCartRequest

data class PaymentCart(var products: MutableList<PaymentCartProduct>,
                       var place: Place? = null,
                       var deliveryMethod: DeliveryMethod? = null,
                       var delivery_info: DeliveryInfo? = null,
                       var subscriptionInfo: SubscriptionInfo? = null,
                       var locality: PaymentCartLocality? = null) {

    private fun getPaymentCartItems() : List<ProductCartRequest> {
        return this.products.map { it.productRequest }
    }

    // A quantity of 0 removes an existing product from the cart
    fun addProduct(product: Product, quantity: Int = 0) {
        // index is advanced by hand to stay in step with the iterator. On the first matching uid
        // the loop breaks right after it removes or replaces that entry, so iteration never
        // continues over the changed list.
        var index = 0
        var exists = false
        val iterator = this.products.iterator()
        while(iterator.hasNext()) {
            val p : PaymentCartProduct = iterator.next()
            if (p.uid == product.uid) {
                if (quantity == 0) {
                    this.products.removeAt(index)
                } else {
                    // The replacement is a new entry taken from product.paymentCartProduct, so all
                    // fields are refreshed from the Product, not just the quantity.
                    val productRequest = product.paymentCartProduct
                    productRequest.quantity = quantity
                    this.products[index] = productRequest
                }
                exists = true
                break
            }
            index += 1
        }
        // When no uid matched, the product is appended with the given quantity.
        if (!exists) {
            val productRequest = product.paymentCartProduct
            productRequest.quantity = quantity
            this.products.add(productRequest)
        }
    }

    val methodInformation: String get() {
        // Stays empty when deliveryMethod or its type is null, or when the type is neither
        // "delivery" nor "pickup".
        var information = ""
        when (deliveryMethod?.type) {
            "delivery" -> {
                information = "Dirección de entrega: ${delivery_info?.shipping_address}"
            }
            "pickup" -> {
                information = "Dirección de recojo: ${place?.address}"
            }
        }
        return information
    }

    val paymentCartRequest: PaymentCartRequest get() {
        // Without a place, the request carries an empty place uid.
        val place_uid = place?.uid ?: ""
        return PaymentCartRequest(place_uid, getPaymentCartItems())
    }

    val subtotal: Double get() {
        return this.products.map { p -> p.subtotal }.sum()
    }

    val taxes: Double get() {
        return this.products.map { p -> p.taxesPrice }.sum()
    }

    val total: Double get() {
        var total: Double = this.products.map { p -> p.total }.sum()
        // The locality price is added once per cart, not once per product. For example, product
        // totals of 20.0 with a locality price of 5.0 give 25.0.
        total += if (locality?.price != null) locality!!.price!! else 0.0
        return total
    }

    val totalSubscription: Double get() {
        // For example, four frequency entries with a total of 25.0 give 100.0. No subscription
        // info or frequency gives 0.0.
        return (this.subscriptionInfo?.frequency?.size ?: 0) * total
    }
}
