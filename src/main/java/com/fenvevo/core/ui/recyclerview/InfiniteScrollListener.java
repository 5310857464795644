package com.fenvevo.core.ui.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD_TO_LOAD_MORE = 5;
    private int mPreviousItemCount = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private boolean mIsLoading;

    public InfiniteScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Example: 50 items, 10 visible, first visible 35 gives 40 <= 40, so it loads. At position 34
     * it gives 40 <= 39, so it does not.
     */
    private boolean shouldLoadMoreItems(int itemCount, int visibleItemCount, int firstVisibleElement) {
        // itemCount > visibleItemCount stops a list that fits on screen from triggering loads.
        return !mIsLoading &&
                itemCount > visibleItemCount &&
                (itemCount - visibleItemCount) <= (firstVisibleElement + THRESHOLD_TO_LOAD_MORE);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0) {
            // Scrolling up or still, we do not want to load more
            return;
        }

        final int visibleItemCount = recyclerView.getChildCount();
        final int totalItemCount = mLinearLayoutManager.getItemCount();
        // With an empty adapter this is -1, but totalItemCount is then 0, so nothing loads.
        final int firstVisibleElement = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (totalItemCount > mPreviousItemCount) {
            mPreviousItemCount = totalItemCount;
        }

        if (shouldLoadMoreItems(totalItemCount, visibleItemCount, firstVisibleElement)) {
            // Set before loadMore, so a resetLoading that loadMore calls at once is not undone;
            // stays true until resetLoading is called, so no second loadMore fires meanwhile.
            mIsLoading = true;
            loadMore();
        }
    }

    public abstract void loadMore();

    /**
     * Resets the loading state so the threshold for loading more is tested again, for example when
     * an InfiniteScrollListener is reused.
     */
    public void resetLoading() {
        mIsLoading = false;
    }
}
