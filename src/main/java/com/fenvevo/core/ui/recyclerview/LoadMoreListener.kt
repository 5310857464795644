/*
 * Calls load when a RecyclerView scrolls forward near the end of its items. isLoading is set just
 * before each load and is only cleared by itemsLoaded, so the owner must call itemsLoaded after
 * each load or no further loads will start.
 */
package com.fenvevo.core.ui.recyclerview

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreListener(
    private val loadMoreThreshold: Int = 5,
    private val load: () -> Unit,
) : RecyclerView.OnScrollListener() {
    private var isLoading: Boolean = false

    private fun RecyclerView.getGridLayoutManager() = layoutManager as GridLayoutManager

    private fun RecyclerView.getLinearLayoutManager() = layoutManager as LinearLayoutManager

    /**
     * Example with the default threshold of 5: 50 items, 10 visible children and first visible
     * position 36 give 40 <= 41, so a load starts.
     */
    private fun shouldLoadMoreItems(
        currentItemCount: Int,
        visibleItemCount: Int,
        firstVisibleItemPosition: Int
    ) = !isLoading &&
        (currentItemCount > visibleItemCount) &&
        (currentItemCount - visibleItemCount <= (firstVisibleItemPosition + loadMoreThreshold))

    fun itemsLoaded() {
        isLoading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only forward scrolling can start a load.
        if (dy <= 0) return

        // GridLayoutManager extends LinearLayoutManager, so it must be matched first to reach the
        // grid rule.
        val shouldLoadMoreItems = when (recyclerView.layoutManager) {
            is GridLayoutManager -> {
                shouldLoadMoreItems(
                    recyclerView.getGridLayoutManager().findLastVisibleItemPosition(),
                    recyclerView.getGridLayoutManager().itemCount
                )
            }

            is LinearLayoutManager -> {
                shouldLoadMoreItems(
                    recyclerView.getLinearLayoutManager().itemCount,
                    recyclerView.childCount,
                    recyclerView.getLinearLayoutManager().findFirstVisibleItemPosition()
                )
            }

            else -> false
        }

        if (shouldLoadMoreItems) {
            isLoading = true
            load()
        }
    }

    /**
     * The grid rule ignores the threshold and fires only when the last item is visible, for
     * example position 19 of 20 items.
     */
    private fun shouldLoadMoreItems(lastVisibleItemPosition: Int, currentItemCount: Int) =
        !isLoading && lastVisibleItemPosition >= currentItemCount - 1
}
