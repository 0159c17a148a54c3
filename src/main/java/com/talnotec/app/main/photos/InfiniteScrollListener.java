package com.talnotec.app.main.photos;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.R;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.Utils;

/**
 * Calls onLoadNext when the user scrolls down near the end of the list. Pages start at 0, so the
 * first request is page 1.
 */
public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean isLoading = true;
    // Index of the last requested page
    private int currentPage = DEFAULT_STARTING_PAGE_NUMBER;

    private static final int DEFAULT_STARTING_PAGE_NUMBER = 0;
    private static final int DEFAULT_NUMBER_OF_ITEMS_ON_SCREEN = 4;

    private int numberOfVisibleItemsThreshold;
    private RecyclerView.LayoutManager mLayoutManager;

    public InfiniteScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        loadDefaultValues();
    }

    public InfiniteScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        loadDefaultValues(layoutManager.getSpanCount());
    }

    private void loadDefaultValues() {
        loadDefaultCommonValues();
        numberOfVisibleItemsThreshold = DEFAULT_NUMBER_OF_ITEMS_ON_SCREEN;
    }

    private void loadDefaultValues(int numberOfSpan) {
        loadDefaultCommonValues();
        // The threshold scales with the span count. Two spans give 2 * 4 = 8 items.
        numberOfVisibleItemsThreshold = numberOfSpan * DEFAULT_NUMBER_OF_ITEMS_ON_SCREEN;
    }

    private void loadDefaultCommonValues() {
        currentPage = DEFAULT_STARTING_PAGE_NUMBER;
        previousTotalItemCount = 0;
        isLoading = true;
    }

    // Return the last visible item position
    private int getLastVisibleItemPosition() {
        int lastVisibleItemPosition = 0;
        if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the array, with one entry per span.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // Always grab the largest value
            lastVisibleItemPosition = getLastVisibleItemPositionFromArray(lastVisibleItemPositions);
        }
        return lastVisibleItemPosition;
    }

    // Return the highest position in the array
    private int getLastVisibleItemPositionFromArray(int[] lastVisibleItemPositions) {
        // An empty array counts as position 0.
        if (lastVisibleItemPositions.length == 0) return 0;

        int lastVisibleItemPosition = lastVisibleItemPositions[0];
        for (int i : lastVisibleItemPositions) {
            if (i > lastVisibleItemPosition) {
                lastVisibleItemPosition = i;
            }
        }
        return lastVisibleItemPosition;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = getLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) { // The dataset shrank, start over
            loadDefaultCommonValues();
        }

        // isLoading starts true, so the first data that arrives counts as the finished initial
        // load. Any growth in the item count ends a pending load.
        if (isLoading && (totalItemCount > previousTotalItemCount)) {
            isLoading = false;
            previousTotalItemCount = totalItemCount;
        }
        // If not loading and scrolling down, load the next page once the last
        // visible item is within the threshold of the end of the dataset.
        if (!isLoading && totalItemCount > 0 && (lastVisibleItemPosition + numberOfVisibleItemsThreshold) > totalItemCount && dy > 0) {
            // The page advances only when a request is actually made. Offline, each qualifying
            // scroll shows the snackbar and the load is retried on a later scroll.
            if (Utils.isConnectedToInternet()) {
                currentPage++;
                isLoading = true;
                onLoadNext(recyclerView, currentPage, totalItemCount);
            } else if (!Utils.isConnectedToInternet()) {
                SnackbarHelper snackbarHelper = new SnackbarHelper(TalnoTecApp.CurrentContext);
                snackbarHelper.showSnackBarWithText(TalnoTecApp.CurrentContext.getString(R.string.snackbar_no_internet));
            }
        }
    }

    /**
     * Reset the paging state
     */
    public void reset() {
        // Back to page 0 with isLoading true. The next growth in the item count must end this wait
        // before another load can fire.
        loadDefaultCommonValues();
    }

    public abstract void onLoadNext(RecyclerView view, int page, int totalItemCount);

}
