/*
 * Requests further pages while a RecyclerView with a LinearLayoutManager scrolls. Each scroll
 * event compares item counts with the first visible position, and once the list is near its end
 * with no load pending, it calls the subclass's onLoadMore with the next page number. A load stays
 * pending until the adapter's item count grows.
 */
package mn.moco.monpaymerchant.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewLinearScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;
    private int startingPageIndex = 0;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerViewLinearScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = view.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int remainingItemCount = totalItemCount - visibleItemCount;
        Util.loge("totalItemCount", String.valueOf(remainingItemCount));
        Util.loge("visibleItemCount", String.valueOf(firstVisibleItem + visibleThreshold));
        // A shrinking count means the list was replaced, so paging restarts at startingPageIndex,
        // and an empty list stays pending.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example: 20 items, 10 attached views and a first visible position of 5 give 10 <= 10, so
        // page 1 is requested.
        if (!loading && (remainingItemCount <= firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
