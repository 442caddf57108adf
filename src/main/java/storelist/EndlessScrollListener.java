/*
 * Scroll listener that tracks paging for a grid. onScrolled and loadNextPage raise the page count
 * and run loadMore, the screen reports progress through setLoading and setLastPage, and
 * onNextPageLoading steps back after a failure. The loading flag changes only through setLoading
 * and reset, and previousTotal keeps a second request from going out until the item count grows.
 */
package storelist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the grid is scrolled to its last row. The first page (0) is loaded
 * by the screen; each next page number is counted here.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public int pageSize = 20;

    private final GridLayoutManager layoutManager;
    private final Runnable loadMore;
    private final int columns;
    private int currentPage;
    /**
     * The item count when the last page was requested; zero lets the next scroll request again.
     */
    private int previousTotal;
    private boolean loading;
    private boolean lastPage;

    public EndlessScrollListener(GridLayoutManager layoutManager, Runnable loadMore, int columns) {
        this(layoutManager, loadMore, columns, 0, 0, false);
    }

    public EndlessScrollListener(GridLayoutManager layoutManager, Runnable loadMore, int columns, int currentPage,
                                 int previousTotal, boolean loading) {
        this.layoutManager = layoutManager;
        this.loadMore = loadMore;
        this.columns = columns;
        this.currentPage = currentPage;
        this.previousTotal = previousTotal;
        this.loading = loading;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // one row before the end, and only once more items came since the last request
        if (!loading && total > previousTotal && layoutManager.findLastVisibleItemPosition() + columns >= total - 1) {
            loadNextPage();
        }
    }

    /** Asks for the next page unless one is loading or the last one came. */
    public void loadNextPage() {
        if (loading || lastPage) {
            return;
        }
        // The count is saved before loadMore runs, so later scrolls are skipped until the adapter
        // grows past it.
        previousTotal = layoutManager.getItemCount();
        currentPage++;
        loadMore.run();
    }

    /** A page request failed: the same page is asked for again on the next load. */
    public void onNextPageLoading() {
        // Undoes the increment in loadNextPage, for example taking page 2 back to 1, so the next
        // load asks for page 2 again; clearing previousTotal lets a scroll retry without new items
        // arriving.
        currentPage--;
        previousTotal = 0;
    }

    /** Back to the first page. */
    public void reset() {
        currentPage = 0;
        previousTotal = 0;
        loading = false;
        lastPage = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /** The page asked for last. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPreviousTotal() {
        return previousTotal;
    }
}
