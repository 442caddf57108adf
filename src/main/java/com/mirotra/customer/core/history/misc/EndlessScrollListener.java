/*
 * Scroll listener that runs loadNextPage once the last visible row comes within THRESHOLD rows of
 * the end. Three flags gate it. loading is set when it asks and cleared by the caller through
 * setLoading or onLoadFailed. lastPage is set by the caller. failed is set by onLoadFailed and
 * cleared by reset or clear. The caller must clear loading after each page, or no further page is
 * ever requested.
 */
package com.mirotra.customer.core.history.misc;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.history.adapters.HistoryAdapter;

/**
 * Asks for the next page of orders when the list is scrolled near its end, unless a page is
 * loading, the last page is in, or the last attempt failed (until {@link #reset()}).
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How many rows before the end the next page is asked for. */
    private static final int THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private final Runnable loadNextPage;
    private RecyclerView list;
    private boolean loading;
    private boolean lastPage;
    private boolean failed;

    public EndlessScrollListener(LinearLayoutManager layoutManager, Runnable loadNextPage) {
        this.layoutManager = layoutManager;
        this.loadNextPage = loadNextPage;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The list is remembered only for getOffset, which returns 0 until the first scroll event
        // arrives.
        list = recyclerView;
        loadIfAtEnd();
    }

    private void loadIfAtEnd() {
        if (!loading && !lastPage && !failed
                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - THRESHOLD) {
            // The flag is set before the request, so scroll events arriving during the call cannot
            // ask for the same page twice.
            loading = true;
            loadNextPage.run();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /** The page failed: no more pages are asked for until {@link #reset()}. */
    public void onLoadFailed() {
        loading = false;
        failed = true;
    }

    /** Tries again after a failed page, at once if the list is at its end. */
    public void reset() {
        failed = false;
        loadIfAtEnd();
    }

    /** Forgets every page, for a load from the first. */
    public void clear() {
        // Only resets the flags; the first page must be requested by the caller.
        loading = false;
        lastPage = false;
        failed = false;
    }

    /** The offset of the next page: the number of orders in the list. */
    public int getOffset() {
        // Assumes the attached adapter is a HistoryAdapter; counting orders rather than rows keeps
        // the footer out of the offset.
        return list != null ? ((HistoryAdapter) list.getAdapter()).getOrderCount() : 0;
    }
}
