/*
 * Shows the user's personal promos as a single-column paged list, backed by a view model shared
 * with the parent fragment. onViewCreated fixes the empty-state text and icon, hides the empty
 * button and builds the state controller. setupList then wires the adapter to the promo pages and
 * per-page network state, while observeState switches the whole screen between loading, content,
 * empty and error. Pull-to-refresh and the try-again button both go to the view model.
 */
package com.mirotra.customer.core.promo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.adapters.PromoClickListener;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.LoadState;
import com.mirotra.customer.core.promo.adapters.PersonalPromoAdapter;
import com.mirotra.customer.core.promo.models.PersonalPromoViewModel;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PersonalPromoListFragment extends BaseFragment
		implements PromoClickListener {

	private static final String TAG = "PersonalPromoListFragment";

	/**
	 * Scoped to the parent fragment, so its paged data outlives this fragment's view.
	 */
	private PersonalPromoViewModel viewModel;
	private PersonalPromoAdapter adapter;
	private TextView errorLabel;
	private SwipeRefreshLayout swipeRefresh;
	private LoadingStateController stateLayout;

	public PersonalPromoListFragment() {
	}

	public static Fragment newInstance() {
		Fragment fragment = new PersonalPromoListFragment();
		Bundle bundle = new Bundle();
		// Uses the same list layout and "layoutIdArg" key as the filtered promo list.
		bundle.putInt("layoutIdArg", R.layout.promo_f_list);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void setupList(RecyclerView view) {
		adapter = new PersonalPromoAdapter(this);
		// Retry rows in the adapter re-run the failed page load through the view model.
		adapter.retryCallback = this::retry;
		view.setAdapter(adapter);

		// The list always has one column, so state rows need no span lookup to fill the line.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
		view.setLayoutManager(layoutManager);

		// Observers are tied to the view lifecycle, so they are removed together with the view.
		viewModel.promos.observe(getViewLifecycleOwner(), this::submitList);
		viewModel.networkState.observe(getViewLifecycleOwner(), this::applyLoadState);
	}

	private void submitList(PagedList<PromoDetailsDto> pagedList) {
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
		// LOADING, LOADED and error states are handled; any other state leaves the screen
		// unchanged.
		if (loadState == LoadState.LOADING) {
			swipeRefresh.setRefreshing(true);
			stateLayout.showLoading();
		} else if (loadState == LoadState.LOADED) {
			swipeRefresh.setRefreshing(false);
			PagedList<PromoDetailsDto> pagedList = viewModel.promos.getValue();
			// A missing or zero-size list shows the empty view, which has one fixed message and no
			// action.
			if (pagedList == null || pagedList.size() == 0) {
				stateLayout.showEmpty();
			} else {
				stateLayout.showContent();
			}
		} else if (loadState.isError()) {
			swipeRefresh.setRefreshing(false);
			stateLayout.showError();
			errorLabel.setText(loadState.message);
		}
	}

	private void onRefresh() {
		viewModel.refresh();
	}

	private void onTryAgainClick(View v) {
		viewModel.retry();
	}

	@Override
	public void onPromoClick(int itemAdapterPos) {
		PromoDetailsDto promo = adapter.getItemAt(itemAdapterPos);
		// Positions without a promo give null and the click is ignored.
		if (promo == null)
			return;

		Navigator.openPromo(getActivity(), promo.couponId, promo.name);
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requireParentFragment throws if this fragment is not nested in a parent fragment.
		viewModel = new ViewModelProvider(requireParentFragment()).get(PersonalPromoViewModel.class);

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
		((TextView) view.findViewById(R.id.empty_label)).setText(R.string.promo_empty);
		((ImageView) view.findViewById(R.id.empty_icon)).setImageResource(R.drawable.ic_promos_empty);
		// Hidden because this list has no filters to open.
		view.findViewById(R.id.empty_button).setVisibility(View.GONE);

		stateLayout = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(recyclerView)
				.errorView(view.findViewById(R.id.error_ui))
				.emptyView(view.findViewById(R.id.empty_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();

		// The views and stateLayout exist before the observers that call handleState are
		// registered.
		setupList(recyclerView);
		observeState();
	}
}
