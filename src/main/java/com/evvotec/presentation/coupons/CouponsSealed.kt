/*
 * Models coupon screen states: errors for the first load and for paging, a loaded list with reset
 * and full flags, and two loading markers.
 */
package com.evvotec.presentation.coupons

import com.evvotec.models.CouponList

sealed class CouponsSealed {
    data class Error(var message:String):CouponsSealed()
    data class ErrorMore(var message:String):CouponsSealed()
    data class Coupons(var coupons: MutableList<CouponList>?,
                  var reset: Boolean,
                  var full:Boolean):CouponsSealed()
    object Loading:CouponsSealed()
    object MoreLoading:CouponsSealed()
}
