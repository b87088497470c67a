package com.evvotec.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the scroll direction, and asks for the next page once the user has dragged the list
 * to its last item (the paging written inline in TransactionHistoryFragment).
 */
abstract class RecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    private var isScrolling = false

    abstract fun onScrollUp()

    abstract fun onScrollDown()

    abstract fun onLoadMore()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            isScrolling = true
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0) onScrollDown() else if (dy < 0) onScrollUp()

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount

        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
            && firstVisibleItemPosition >= 0 && isScrolling) {
            isScrolling = false
            onLoadMore()
        }
    }
}
