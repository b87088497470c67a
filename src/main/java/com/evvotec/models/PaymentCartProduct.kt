/*
 * Represents one cart line. Unit price times quantity gives the total, and the summed
 * tax_affectations percentages split that total into tax and subtotal.
 */
package com.evvotec.models

import com.evvotec.data.handlers.ProductCartRequest

data class PaymentCartProduct(var uid: String = "",
                              var name: String = "",
                              var unit_price: Double = 0.0,
                              var stock: Int = -1,
                              var image: String? = "",
                              var quantity: Int = 0,
                              var tax_affectations: List<TaxAffectation> = emptyList(),
                              var unit_measure: UnitMeasure? = UnitMeasure("Unidad", "unid."))
{
    /**
     * Only uid and quantity are sent in the request.
     */
    val productRequest: ProductCartRequest
        get() = ProductCartRequest(uid, quantity)

    val total: Double
        get() = unit_price * quantity

    val taxesPrice: Double
        get() {
            var taxes = 0
            tax_affectations.map {
                taxes += it.percentage
            }
            // For example, unit_price 10.0, percentages summing to 18 and quantity 2 give 3.6
            // here, a subtotal of 16.4 and a total of 20.0, so subtotal plus taxesPrice equals
            // total.
            return (unit_price * taxes / 100.0) * quantity
        }

    val subtotal: Double
        get() {
            var taxes = 0
            tax_affectations.map {
                taxes += it.percentage
            }
            return (unit_price * (100 - taxes) / 100.0) * quantity
        }
}
