/*
 * Catalog product with price, stock, unit measure and tax affectations, convertible into a
 * PaymentCartProduct.
 */
package com.evvotec.models

data class Product(var uid: String = "",
                   var title: String = "",
                   var image: String? = null,
                   var unit_price: Double = 0.0,
                   var description: String? = "",
                   var short_description: String? = "",
                   var unit_measure: UnitMeasure? = null,
                   var tax_affectations: List<TaxAffectation> = listOf(),
                   var stock: Int = 0) {

    /**
     * Builds a new PaymentCartProduct on every read; note stock comes before image here, and the
     * literal 0 is passed as the sixth argument.
     */
    val paymentCartProduct: PaymentCartProduct get() {
        return PaymentCartProduct(uid,title,unit_price,stock,image,0,tax_affectations,unit_measure)
    }
}
