/*
 * Covers the purchase history: the first page of ten, loading more by dragging, a pull-to-refresh
 * after a new QR purchase is posted straight to the server, and a purchase's detail and receipt.
 * history opens the list from the profile and waits until ten rows exist and row 0 is bound.
 * dragUp scrolls with synthetic touch events, so the list's own scroll handling asks for the next
 * page. Rows open their detail on a long click.
 */
package com.evvotec.places

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.transaction.adapter.TransactionAdapter
import com.evvotec.stubs.ApiServer
import com.evvotec.view.common.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Transactions: the purchase history, paged and refreshed, and a purchase's detail with its receipt. */
class TransactionsTest : PlacesAppTest() {

    private fun history(): Pair<BaseMainActivity, RecyclerView> {
        val activity = home()
        click(activity, "Perfil")
        click(activity, "Mis transacciones")
        waitForDestination(activity, R.id.transactionHistoryFragment)
        val list = activity.findViewById<RecyclerView>(R.id.rv_transactions)
        // Ten items make one page; requiring a bound row 0 ensures the list is laid out before
        // rowTexts and the long clicks use it.
        waitUntil("the first page") { list.adapter?.itemCount == 10 && list.findViewHolderForAdapterPosition(0) != null }
        return activity to list
    }

    /**
     * Throws if the row at this position is not bound.
     */
    private fun rowTexts(list: RecyclerView, position: Int) = texts(list.findViewHolderForAdapterPosition(position)!!.itemView)

    /** A finger dragging the list up, as far as it goes. */
    private fun dragUp(list: RecyclerView) {
        // Builds one gesture: a press 10 px above the bottom, twenty moves of 200 px each upward,
        // then a release 4000 px above the press; the final idle lets the page request and its
        // answer be handled.
        val t = SystemClock.uptimeMillis()
        val x = list.width / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.height - 10f, 0))
        for (i in 1..20) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, list.height - 10f - i * 200f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, list.height - 10f - 4000f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun history_pagesAndRefreshes_andTheNewQrPurchaseDetail() {
        val (activity, list) = history()
        assertTrue(rowTexts(list, 0).contains("Estación Javier Prado"))
        dragUp(list)
        // Eleven items means the second page added one more.
        waitUntil("the second page") { list.adapter?.itemCount == 11 }

        processorPays()
        // Posts a QR purchase for station ST-0102 with the seed user's token, bypassing the
        // screens, so the refresh has something new to load.
        ApiServer.answer("POST", "/v5/repsol/purchases/qr/", emptyMap(), mapOf("Authorization" to "Token tok-ana-0001"),
            """{"payment":{"payment_id":"card-visa-ana","card_number":"411111","amount":12.0},"station":{"code":"ST-0102","qr_payment_code":"F9"}}""")
        // SwipeRefreshLayout keeps its listener private, so the next line reads mListener by
        // reflection and calls onRefresh directly.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The purchase just posted, at the Av. Arequipa station, must come first after the
        // refresh.
        waitUntil("the new purchase first") { (list.adapter as TransactionAdapter).currentList.firstOrNull()?.place?.name == "Estación Av. Arequipa" }
        // After the refresh the list is back to one page of ten, without the second page.
        assertEquals(10, list.adapter?.itemCount)
        list.scrollToPosition(0)
        waitUntil("its row") { list.findViewHolderForAdapterPosition(0) != null }
        // The detail opens on a long click.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        waitForDestination(activity, R.id.transactionDetailFragment)
        // The next line then checks that the detail also shows the document label.
        waitForText(activity, "Ana Torres")   // the QR purchase's buyer and document, as self-service keeps them
        assertTrue(texts(activity).contains(context.getString(R.string.dni_desc)))
    }

    @Test
    fun transactionDetail_andItsReceipt() {
        val (activity, list) = history()
        // Row 0 is the newest seeded purchase.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        waitForDestination(activity, R.id.transactionDetailFragment)
        waitForText(activity, "S/ 35.0")
        assertTrue(texts(activity).containsAll(listOf("Estación Javier Prado", "Gasohol 90", "Ana Torres")))
        click(activity, "Ver comprobante")
        val receipt = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, receipt.component?.className)
        // The receipt opens in WebActivity, with a url that ends in that transaction's voucher
        // path.
        assertTrue(receipt.getStringExtra("url")!!.endsWith("vouchers/TX-0011/"))
    }
}
