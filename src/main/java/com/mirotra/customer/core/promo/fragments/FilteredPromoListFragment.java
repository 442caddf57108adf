/*
 * Shows a paged grid of promos from a view model shared with the parent fragment, with
 * pull-to-refresh and loading, error and empty states. onViewCreated binds the views and builds
 * the state controller. setupList then attaches the adapter and grid and feeds them the promo
 * pages and per-page network state, while observeState switches the whole screen from the overall
 * load state. The column count comes from the list width and is recomputed after layout whenever
 * updateSpanCount runs. When a filtered load comes back empty, a button asks the parent to open
 * its filters.
 */
package com.mirotra.customer.core.promo.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.adapters.PromoClickListener;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.LoadState;
import com.mirotra.customer.core.promo.adapters.FilteredPromoAdapter;
import com.mirotra.customer.core.promo.models.FilteredPromoViewModel;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.entity.StoreQuery;

import androidx.paging.PagedList;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class FilteredPromoListFragment extends BaseFragment
		implements PromoClickListener {

	private static final String TAG = "FilteredPromoListFragment";

	/**
	 * Obtained from the parent fragment's scope, so it outlives this fragment's view and is shared
	 * with anything else that asks the parent for it.
	 */
	private FilteredPromoViewModel viewModel;
	private FilteredPromoAdapter adapter;
	private TextView errorLabel;
	private TextView emptyLabel;
	private Button emptyButton;
	private SwipeRefreshLayout swipeRefresh;
	private LoadingStateController stateLayout;
	/**
	 * Kept as a field so the span lookup can read the span count and updateSpanCount can change it
	 * after setup.
	 */
	private GridLayoutManager layoutManager;

	public FilteredPromoListFragment() {
	}

	public static Fragment newInstance() {
		Fragment fragment = new FilteredPromoListFragment();
		Bundle bundle = new Bundle();
		// The layout id travels in the arguments under "layoutIdArg"; the personal promo list uses
		// the same list layout.
		bundle.putInt("layoutIdArg", R.layout.promo_f_list);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setupList(RecyclerView view) {
		adapter = new FilteredPromoAdapter(this);
		// Retry rows in the adapter call back here, which re-runs the failed load through the view
		// model.
		adapter.retryCallback = this::retry;
		view.setAdapter(adapter);

		// Before the first layout the list width is usually 0, which calculateSpanCount turns into
		// one column; updateSpanCount at the end of onViewCreated replaces it with the real count.
		layoutManager = new GridLayoutManager(getActivity(), calculateSpanCount(view.getWidth()), RecyclerView.VERTICAL, false);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// state rows take the whole line
				return adapter.isStateItem(position) ? layoutManager.getSpanCount() : 1;
			}
		});

		view.setLayoutManager(layoutManager);

		// Observers are tied to the view lifecycle, so they are removed with the view and
		// registered afresh on the next onViewCreated.
		viewModel.promos.observe(getViewLifecycleOwner(), this::submitList);
		viewModel.networkState.observe(getViewLifecycleOwner(), this::applyLoadState);
	}

	private void submitList(PagedList<PromoListDto> pagedList) {
		adapter.submitList(pagedList);
	}

	private void applyLoadState(LoadState loadState) {
		adapter.setNetworkState(loadState);
	}

	private void observeState() {
		viewModel.loadState.observe(getViewLifecycleOwner(), this::handleState);
	}

	private void retry() {
		viewModel.retry();
	}

	private void handleState(LoadState loadState) {
		// Only LOADING, LOADED and error states change the screen; any other state leaves it as it
		// is.
		if (loadState == LoadState.LOADING) {
			swipeRefresh.setRefreshing(true);
			stateLayout.showLoading();
		} else if (loadState == LoadState.LOADED) {
			swipeRefresh.setRefreshing(false);
			StoreQuery query = viewModel.getStoreQuery().getValue();
			PagedList<PromoListDto> pagedList = viewModel.promos.getValue();
			// A null query counts as unfiltered, as does a query with zero filters.
			boolean filtered = query != null && query.getFiltersCount() > 0;
			// A missing list and a list of size 0 are both treated as empty.
			if (pagedList == null || pagedList.size() == 0) {
				// with filters applied, offer to change them instead of a plain empty message
				if (filtered) {
					emptyButton.setVisibility(View.VISIBLE);
					emptyLabel.setText(R.string.promo_empty_filtered);
				} else {
					emptyButton.setVisibility(View.GONE);
					emptyLabel.setText(R.string.promo_empty);
				}
				stateLayout.showEmpty();
			} else {
				stateLayout.showContent();
			}
		} else if (loadState.isError()) {
			swipeRefresh.setRefreshing(false);
			stateLayout.showError();
			// The error text comes straight from the load state's message.
			errorLabel.setText(loadState.message);
		}
	}

	private void onRefresh() {
		viewModel.refresh();
	}

	private void onTryAgainClick(View v) {
		viewModel.retry();
	}

	private void onEmptyButtonClick(View v) {
		Fragment parentFragment = getParentFragment();
		// Nothing happens unless the parent implements StoreSelectable; the current query, which
		// may be null, is handed over so the filter screen can start from it.
		if(parentFragment instanceof StoreSelectable) {
			((StoreSelectable)parentFragment).openFilters(viewModel.getStoreQuery().getValue());
		}
	}

	@Override
	public void onPromoClick(int itemAdapterPos) {
		PromoListDto promo = adapter.getItemAt(itemAdapterPos);
		// Positions without a promo, such as the adapter's state rows, give null and the click is
		// ignored.
		if (promo == null)
			return;

		Navigator.openPromo(getActivity(), promo.couponId, promo.name);
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The width can change with the new configuration, so the column count is recomputed after
		// the next layout.
		updateSpanCount();
	}

	private void updateSpanCount() {
		final View view = getView();
		if (view != null) {
			// the width is known only after the next layout pass
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so the listener runs once per updateSpanCount call instead of
					// on every later layout.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					layoutManager.setSpanCount(calculateSpanCount(view.getWidth()));
				}
			});
		}
	}

	public int calculateSpanCount(int width) {
		// A width of zero or less, as before the first layout, gives one column.
		if (width > 0) {
			int singleSpanWidth;
			try {
				// getResources throws IllegalStateException when the fragment is not attached;
				// that case is logged and falls back to one column.
				singleSpanWidth = getResources().getDimensionPixelSize(R.dimen.restaurant_view_width);
			} catch (IllegalStateException e) {
				ErrorLogger.logException(e);
				return 1;
			}
			// Integer division rounds down: a width of 1080 px with 320 px cells gives 3 columns,
			// and a width narrower than one cell gives 0, which is raised to 1 below.
			int spanCount = width / singleSpanWidth;
			ErrorLogger.debug(getClass().getSimpleName(), String.valueOf(spanCount));
			return spanCount > 0 ? spanCount : 1;
		} else {
			return 1;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requireParentFragment throws if this fragment is not nested, so it must be hosted inside
		// the parent fragment that owns the view model.
		viewModel = new ViewModelProvider(requireParentFragment()).get(FilteredPromoViewModel.class);

		setHasToolbar(false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		RecyclerView recyclerView = view.findViewById(R.id.promosList);
		errorLabel = view.findViewById(R.id.error_label);
		swipeRefresh = view.findViewById(R.id.refresh);
		swipeRefresh.setOnRefreshListener(this::onRefresh);
		view.findViewById(R.id.try_again_button).setOnClickListener(this::onTryAgainClick);
		view.findViewById(R.id.empty_button).setOnClickListener(this::onEmptyButtonClick);
		emptyLabel = view.findViewById(R.id.empty_label);
		((ImageView) view.findViewById(R.id.empty_icon)).setImageResource(R.drawable.ic_promos_empty);
		emptyButton = view.findViewById(R.id.empty_button);
		// handleState makes this button visible only when filters are active.
		emptyButton.setText(R.string.open_filters);

		stateLayout = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(recyclerView)
				.errorView(view.findViewById(R.id.error_ui))
				.emptyView(view.findViewById(R.id.empty_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();

		// The views and stateLayout are set up first because handleState, which the observers
		// registered next call, uses them.
		setupList(recyclerView);
		observeState();
		updateSpanCount();
	}
}
