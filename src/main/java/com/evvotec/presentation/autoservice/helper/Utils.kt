/*
 * Constants and PaymentData extensions for the fuel purchase flow. Two checks confirm that every
 * field a request needs is filled, and two mappers split PaymentData into the article, client,
 * invoice and station parts of a discount request or a payment request. Each check covers the
 * fields its mapper reads, and the payment check adds the card and payment fields.
 */
package com.evvotec.presentation.autoservice.helper

import com.evvotec.data.handlers.Article
import com.evvotec.data.handlers.PurchaseClient
import com.evvotec.data.handlers.DiscountRepsolRequest
import com.evvotec.data.handlers.Invoice
import com.evvotec.data.handlers.Payment
import com.evvotec.data.handlers.PaymentRepsolRequest
import com.evvotec.data.handlers.Station
import com.evvotec.models.PaymentData

const val KEY_DNI = 0
const val KEY_CARNET_EXT = 1
const val KEY_RUC = 2

/**
 * These are the values document_type holds; the document number watcher compares against the same
 * NATIONAL_ID literal.
 */
const val TYPE_DNI = "NATIONAL_ID"
const val TYPE_CARNET_EXT = "FOREIGNER_ID"
const val TYPE_RUC = "TAX_ID"

/**
 * The values value_type holds; both checks and toRepsolRequest branch on TOTAL_AMOUNT or QUANTITY.
 */
const val KEY_TYPE_MONTO = "TOTAL_AMOUNT"
const val KEY_TYPE_GALON = "QUANTITY"

/**
 * The values voucher_type holds; INVOICE also requires a plate in both checks.
 */
const val TYPE_BOLETA = "BILL"
const val TYPE_FACTURA = "INVOICE"

const val FULL_TANK = "FULL_TANK"
// PAYMENT VALIDATOR
fun PaymentData.isValidDiscountRepsolRequest(): Boolean {
    // Every test runs even after one fails, and the result is true only if none failed.
    var isValid = true
    if (sku.isEmpty()) isValid = false

    // A quantity purchase needs value; for other types, value may be null.
    if(value_type=="QUANTITY"){
        if(value.isNullOrEmpty()) isValid = false
    }

    if(value_type.isEmpty()) isValid = false
    if(nclient.isEmpty()) isValid = false
    if(voucher_type == "INVOICE"){
        if(plate.isNullOrEmpty()) isValid = false
    }

    if(voucher_type.isEmpty()) isValid = false
    if(document_type.isEmpty()) isValid = false
    if(document_number.isEmpty()) isValid = false
    if(customer_name.isEmpty()) isValid = false
    if(code.isEmpty()) isValid = false
    // A suply of zero counts as missing.
    if(suply == 0) isValid = false
    return isValid
}

fun PaymentData.isValidPayRepsolRequest(): Boolean {
    var isValid = true
    if (sku.isEmpty()){
        isValid = false
    }

    if(station.isEmpty()){
        isValid = false
    }

    if(product_name.isEmpty()){
        isValid = false
    }

    if(value_type.isEmpty()){
        isValid = false
    }

    if(nclient.isEmpty()){
        isValid = false
    }

    // An amount purchase must carry amount, because toRepsolRequest then puts it in the payment.
    if(value_type == KEY_TYPE_MONTO && amount.isNullOrEmpty()) isValid = false

    if(voucher_type == "INVOICE"){
        if(plate.isNullOrEmpty()) isValid = false
    }

    if(voucher_type.isEmpty()) isValid = false
    if(document_type.isEmpty()) isValid = false
    if(document_number.isEmpty()) isValid = false
    if(customer_name.isEmpty()) isValid = false

    // Unlike the discount check, this one also requires station, product_name, payment_id and
    // card_number.
    if(payment_id.isEmpty()){
        isValid = false
    }
    if(card_number.isEmpty()){
        isValid = false
    }

    if(code.isEmpty()){
        isValid = false
    }
    if(suply == 0){
        isValid = false
    }



    return isValid
}
// PAYMENT VALIDATOR

// TO MODELS
fun PaymentData.toDiscountRepsolRequest():DiscountRepsolRequest{
    // Arguments are passed by position, so their order must match each constructor's parameters;
    // nothing is validated here.
    val article = Article(sku,value,value_type)
    val client = PurchaseClient(nclient,plate)
    val invoice = Invoice(voucher_type,document_type,document_number,customer_name)
    val station = Station(code,suply)
    return DiscountRepsolRequest(
        client = client,
        invoice = invoice,
        article = article,
        station = station
    )
}
fun PaymentData.toRepsolRequest():PaymentRepsolRequest{

    val article = Article(this.sku,this.value,this.value_type)
    val client = PurchaseClient(this.nclient,this.plate)
    val invoice = Invoice(this.voucher_type,this.document_type,this.document_number,this.customer_name)
    val station = Station(this.code,this.suply)
    val payments: Payment

    // Only an amount purchase sends amount. card_number is cut to its first six characters, so it
    // needs at least six or substring throws.
    if(this.value_type == KEY_TYPE_MONTO){
        payments = Payment(
            payment_id =this.payment_id,
            card_number = this.card_number.substring(0, 6),
            amount = this.amount
        )
    }else{
        payments = Payment(
            payment_id =this.payment_id,
            card_number = this.card_number.substring(0, 6)
        )
    }

    // The request always holds exactly one payment.
    val paymentList = arrayListOf(payments)

    return PaymentRepsolRequest(
        article = article,
        client = client,
        payments = paymentList,
        invoice = invoice,
        station = station
    )
}
// TO MODELS
