/*
 * Shows a paged grid of stores for a parent fragment whose presenter does the loading, and serves
 * as the view that presenter calls back into. onViewCreated builds a loading-state controller, the
 * adapter, a grid layout manager and an EndlessScrollListener, then starts the presenter.
 * Scrolling near the end calls loadMoreStores and swipe-to-refresh calls reloadStores; results
 * come back through onStoresLoaded, showStores, addStore and showError. Columns are derived from
 * window width and card width, and updateGridLayout rebuilds the layout manager and scroll
 * listener after layout while carrying over the paging state.
 */
package com.mirotra.customer.core.browse.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.browse.injection.presenters.StoreListHolderPresenter;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.store.adapters.StoreListAdapter;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import storelist.EndlessScrollListener;
import storelist.StoreListView;

import java.util.List;

import analytics.Analytics;
import com.google.android.gms.maps.model.VisibleRegion;
import storeresults.StoreListResponse;
import locationsource.LocationSourceProvider;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class StoreListFragment extends BaseFragment implements StoreListView {
    public static final String TAG = "StoreListFragment";

    private TextView emptyLabel;
    private TextView errorLabel;
    private SwipeRefreshLayout swipeRefresh;
    private AppCompatButton emptyButton;
    private LoadingStateController stateManager;
    private RecyclerView recyclerView;
    private StoreListAdapter storeAdapter;
    private EndlessScrollListener paginator;

	/**
	 * The layout resource travels as an argument under "layoutIdArg" rather than being fixed in
	 * the class.
	 */
	public static Fragment newInstance() {
		StoreListFragment f = new StoreListFragment();
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.browse_f_store_list);
		f.setArguments(args);
		return f;
	}

    /**
     * Passed to the adapter as a callback; it clears the loading flag so the listener will accept
     * a new request, then asks it for the next page.
     */
    private void resetPagination() {
        paginator.setLoading(false);
        paginator.loadNextPage();
    }

    /**
     * Returns 1 until the view has a positive width, so a grid built before layout starts
     * single-column. Example: a 1080px window with a 300px card gives 300*17/16 = 318 (integer
     * division), and 1080/318 = 3 columns. A window narrower than one cell gives 0, which falls
     * back to 1.
     */
    public int columnCount() {
        View view = getView();
        if (view == null || getView().getWidth() <= 0) {
            return 1;
        }
        // Measures the whole window's decor view, not this fragment's own width.
        int windowWidth = getActivity().getWindow().getDecorView().getWidth();
        // each card takes its width plus a sixteenth of it as spacing
        int cellWidth = getResources().getDimensionPixelSize(R.dimen.restaurant_view_width) * 17/16;
        int columnCount = windowWidth / cellWidth;
        return columnCount > 0 ? columnCount : 1;
    }

	public void scrollListToTop() {
        if (isAdded()) {
            recyclerView.scrollToPosition(0);
        }
	}

    @Override
    public int getPageSize() {
        return paginator.pageSize;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

	@Override
    public void showError(Throwable throwable){
        // The presenter may answer after the view is gone; without this guard the bound views
        // would be touched after destruction.
        if (getView() == null) {
            return;
        }
        swipeRefresh.setRefreshing(false);
        stateManager.showError();
        errorLabel.setText(ErrorMessages.getErrorMessage(throwable, this).getMessage());
	}

    @Override
	public void showLoading() {
		swipeRefresh.setRefreshing(true);
        stateManager.showLoading();
	}

    @Override
	protected void bindViews(View v) {
        recyclerView = findView(R.id.content_ui);

        emptyLabel = findView(R.id.empty_label);
        emptyLabel.setText(R.string.stores_is_empty);
        emptyButton = findView(R.id.empty_button);
        ImageView emptyIcon = findView(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.ic_stores_empty);
        emptyButton.setText(R.string.open_filters);
        emptyButton.setOnClickListener(this::onFiltersClick);


        errorLabel = findView(R.id.error_label);
        swipeRefresh = findView(R.id.refresh);
        setClickListener(R.id.try_again_button, this::onTryAgainClick);
    }

    /**
     * Resetting and marking the listener as loading keeps scrolling from firing a page request
     * while the full refresh is in flight.
     */
    private void reloadStores() {
        paginator.reset();
        paginator.setLoading(true);
        getPresenter().refreshStores();
    }

    private void onReloadClick(View v) {
        reloadStores();
    }

    private void onFiltersClick(View view) {
        getPresenter().onFilterClicked();
    }

    private void onTryAgainClick(View view) {
        getPresenter().retry();
    }

    /**
     * Hides the adapter's retry row and sets the loading flag before asking the presenter, so
     * further scroll events don't request the same page twice.
     */
    private void loadMoreStores() {
        storeAdapter.setRetryVisible(false);
        paginator.setLoading(true);
        getPresenter().loadStores(paginator.getCurrentPage(), paginator.pageSize);
    }

    public int getCurrentPage() {
        return paginator.getCurrentPage();
    }

    @Override
    public VisibleRegion getVisibleRegion() {
        // Always null: this view reports no map region.
        return null;
    }

    @Override
	public void onStoresLoaded(StoreListResponse response) {
		// The page counter is reset before the end-of-list check so paging restarts from the new
		// first page.
		if (getView() == null)
			return;
        paginator.reset();
        swipeRefresh.setRefreshing(false);
        if (response.stores.isEmpty()) {
            stateManager.showEmpty();

        } else {
            stateManager.showContent();
        }
		storeAdapter.setResponse(response);
        // A page shorter than the page size is taken as the last one. Example: with a page size of
        // 20, a response of 12 stores sets last page and hides the "more" footer, while exactly 20
        // keeps it.
        boolean isLastPage = response.stores.size() < paginator.pageSize;
        paginator.setLastPage(isLastPage);
        storeAdapter.setHasMore(!isLastPage);
	}

	@Override
	public void showStores(final List<StoreLessDto> list) {
		if (getView() == null)
			return;
        storeAdapter.setHasMore(false);
        storeAdapter.setStores(list);
        // Clears the loading flag set by loadMoreStores or reloadStores so the next scroll can
        // request again.
        paginator.setLoading(false);
        boolean isLastPage = list.size() < paginator.pageSize;
        paginator.setLastPage(isLastPage);
        storeAdapter.setRetryVisible(false);
        storeAdapter.setHasMore(!isLastPage);
	}

    @Override
    public void addStore(final StoreLessDto storeLessDto) {
        storeAdapter.addStore(storeLessDto);
    }

    @Override
    public void showNextPageLoading() {
        paginator.onNextPageLoading();
        storeAdapter.setRetryVisible(true);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation or resize changes the available width, so the column count is recomputed
		// after the next layout.
		updateGridLayout();
	}

	@Override
	public void onViewCreated(View createdView, Bundle savedInstanceState) {
		super.onViewCreated(createdView, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.store.list");


        // Switches between the loading, content, error and empty panels with fade animations;
        // recyclerView must already have been assigned by bindViews.
        stateManager = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(createdView.findViewById(R.id.loading_ui))
                .contentView(recyclerView)
                .errorView(createdView.findViewById(R.id.error_ui))
                .emptyView(createdView.findViewById(R.id.empty_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

		recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(itemAnimator);

        // The view is usually not measured yet here, so this is normally 1; updateGridLayout below
        // corrects it once layout has run.
        int columnCount = columnCount();
        storeAdapter = new StoreListAdapter(getPresenter(), this::resetPagination);
        recyclerView.setAdapter(storeAdapter);
        storeAdapter.setColumnCount(columnCount);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        // The adapter decides how many columns each item spans, so it must know the column count
        // before the lookup is used.
        layoutManager.setSpanSizeLookup(storeAdapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        // The listener gets the column count along with the layout manager it watches.
        paginator = new EndlessScrollListener(layoutManager, this::loadMoreStores, columnCount);
        recyclerView.addOnScrollListener(paginator);
        swipeRefresh.setOnRefreshListener(this::reloadStores);
        updateGridLayout();

        // Started last so any presenter callback finds the controller, adapter and listener
        // already in place.
        getPresenter().start();
	}

    StoreListHolderPresenter getPresenter() {
        // The parent holder implements LocationSourceProvider.
        return ((LocationSourceProvider)getParentFragment()).getPresenter();
    }

	public void updateGridLayout() {
        // rebuild the grid once the new width is known, keeping the paging state
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fragment may be detached by the time layout completes; then nothing is
                // rebuilt.
                if (!isAdded()) {
                    return;
                }
                // Unregistering at once makes each call rebuild the grid exactly once.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int columnCount = columnCount();
                storeAdapter.setColumnCount(columnCount);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
                layoutManager.setSpanSizeLookup(storeAdapter.getSpanSizeLookup());
                // Copying the current page, previous total and loading flag keeps a column change
                // from restarting pagination or issuing a duplicate request.
                if (paginator != null) {
                    recyclerView.removeOnScrollListener(paginator);
                    paginator = new EndlessScrollListener(layoutManager, () -> loadMoreStores(), columnCount, paginator.getCurrentPage(), paginator.getPreviousTotal(), paginator.isLoading());
                } else {
                    paginator = new EndlessScrollListener(layoutManager, StoreListFragment.this::loadMoreStores, columnCount);
                }
                // The old listener was removed above, so only one listener watches the new layout
                // manager.
                recyclerView.addOnScrollListener(paginator);
                recyclerView.setLayoutManager(layoutManager);
            }
        });

	}
}
