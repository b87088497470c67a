/*
 * Builds the navigation action from the coupon list to the coupon detail screen, with all six
 * detail values as required strings. The companion factory returns a private data class typed as
 * NavDirections, so callers see only the action id and its arguments Bundle.
 */
package com.evvotec.presentation.coupons

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class CouponsFragmentDirections private constructor() {
  private data class ActionCouponsFragmentToDetailCouponFragment(
    val uid: String,
    val title: String,
    val terms: String,
    val description: String,
    val dates: String,
    val qr: String,
  ) : NavDirections {
    override val actionId: Int = R.id.action_couponsFragment_to_detailCouponFragment

    /**
     * Builds a new Bundle on each access, storing every value under a key equal to its property
     * name.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("uid", this.uid)
        result.putString("title", this.title)
        result.putString("terms", this.terms)
        result.putString("description", this.description)
        result.putString("dates", this.dates)
        result.putString("qr", this.qr)
        return result
      }
  }

  companion object {
    public fun actionCouponsFragmentToDetailCouponFragment(
      uid: String,
      title: String,
      terms: String,
      description: String,
      dates: String,
      qr: String,
    ): NavDirections = ActionCouponsFragmentToDetailCouponFragment(uid, title, terms, description,
        dates, qr)
  }
}
