/*
 * Immutable value for one article line; every field, even amount, discount, quantity and
 * unit_price, is nullable text.
 */
package com.evvotec.models

data class ArticleTransaction(val sku:String?,
                              val name:String?,
                              val amount:String?,
                              val measure:String?,
                              val discount:String?,
                              val quantity:String?,
                              val unit_price:String?)
