/*
 * Drives the coupons screens through the UI against the stub server. One test opens the list from
 * the drawer and scrolls its content to the bottom to load a second page. The other opens one
 * coupon, asks for its code and waits for the QR image.
 */
package com.evvotec.benefits

import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** Coupons: my coupons (paged as the list scrolls), a coupon's detail with its QR. */
class CouponsTest : BenefitsAppTest() {

    @Test
    fun listsMyCouponsPageByPage() {
        val activity = home()
        drawer(activity, "Cupones Brandco")
        waitForDestination(activity, R.id.couponsFragment)
        waitForText(activity, "Cupón 1: 6% en tienda")
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(10, list.adapter!!.itemCount)
        val scroll = activity.findViewById<NestedScrollView>(R.id.nsv_content)
        // Scrolling by the height of the scroll view's child reaches the end of the content, and
        // the list then loads its next page: 10 items become 12.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitUntil("second page") { list.adapter!!.itemCount == 12 }
    }

    @Test
    fun showsACouponWithItsQr() {
        val activity = home()
        drawer(activity, "Cupones Brandco")
        waitForText(activity, "Cupón 2: 7% en tienda")
        click(activity, "Cupón 2: 7% en tienda")
        waitForDestination(activity, R.id.detailCouponFragment)
        waitForText(activity, "Descuento de 7% en la tienda de la estación.")
        click(activity, R.id.btn_generate)
        waitForText(activity, "cp-02")
        // The drawable stays null until the QR is set, so a non-null one shows the code was drawn.
        waitUntil("QR drawn") { activity.findViewById<ImageView>(R.id.img_qr).drawable != null }
    }
}
