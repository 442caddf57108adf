/*
 * Shows the user's saved addresses and lets them add, open or remove entries. loadAddresses
 * fetches the profile from the profile repository and fills a RecyclerView with an
 * AddressesAdapter. A LoadingStateController switches between loading, list, empty and error
 * views. An address's menu offers removal behind a yes/no dialog, and a successful removal or an
 * OK result from the add or edit screen reloads the whole list. A custom CoordinatorLayout
 * behavior hides the add button on downward content scroll and calls showAddButton on upward
 * scroll.
 */
package com.mirotra.customer.core.profile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.profile.adapters.AddressesAdapter;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileAddressesFragment extends BaseFragment {
	private static final String TAG = "ProfileAddressesFragment";

	public static ProfileAddressesFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.profile_f_addresses);
		ProfileAddressesFragment fragment = new ProfileAddressesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private RecyclerView addressList;
	private TextView errorLabel;
	private FloatingActionButton addButton;

	private LoadingStateController stateManager;
	/**
	 * Set true before showAddButton hides a visible button. It is never set false in this class,
	 * so once set, every onHidden callback from that call shows the button again.
	 */
	private boolean fabHiding;

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	protected void bindViews(View layout) {
		addButton = findView(R.id.addButton);
		// The cast requires the button's parent to be a CoordinatorLayout; the behavior is
		// attached in code rather than in the layout.
		CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams)addButton.getLayoutParams();
		fabLayoutParams.setBehavior(new ScrollAwareFabBehavior());
		addButton.setLayoutParams(fabLayoutParams);
		addButton.setOnClickListener(this::onAddClick);

		addressList = findView(R.id.addressList);
		errorLabel = findView(R.id.error_label);
		((TextView)findView(R.id.empty_ui)).setText(R.string.addresses_empty);

		setClickListener(R.id.try_again_button, this::onRetryClick);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list itself is the content view, so showContent and showEmpty swap between the list
		// and the empty label.
		stateManager = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(addressList)
				.errorView(view.findViewById(R.id.error_ui))
				.emptyView(view.findViewById(R.id.empty_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		addressList.setLayoutManager(layoutManager);
		addressList.setNestedScrollingEnabled(false);
		loadAddresses();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; both the add and the edit request codes trigger
		// the same full reload.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == RequestCodes.REQUEST_ADD_ADDRESS || requestCode == RequestCodes.REQUEST_EDIT_ADDRESS) {
			loadAddresses();
		}
	}

	private void onAddClick(View v) {
		openAddAddress();
	}

	private void onRetryClick(View v) {
		loadAddresses();
	}

	private void loadAddresses() {
		stateManager.showLoading();
		// The subscription isn't registered with the fragment, so both handlers check getView()
		// for null in case the view is gone when the result arrives.
		Application.getInstance().getProfileRepository().getProfile(false)
				.subscribe(this::showAddresses, this::showAddressError);
	}

	private void showAddresses(ProfileDto dto) {
		View layout = getView();
		if (layout == null) {
			return;
		}
		List<Address> addresses = dto.getAddresses();
		// A null list and an empty list both end in the empty view.
		if (addresses != null && !addresses.isEmpty()) {
			// A new adapter is built on every load, so the menu and click listeners are rebound
			// each time.
			AddressesAdapter listAdapter = new AddressesAdapter(getContext(), addresses);
			listAdapter.setOnAddressMenuListener(this::showAddressMenu);
			listAdapter.setOnAddressClickListener(this::openAddress);
			addressList.setAdapter(listAdapter);
			stateManager.showContent();
		} else {
			stateManager.showEmpty();
		}
	}

	private void showAddressError(Throwable error) {
		View layout = getView();
		if (layout == null) {
			return;
		}
		stateManager.showError();
		errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
	}

	private void openAddress(Address address) {
		Navigator.openAddress((BaseActivity)getActivity(), address);
	}

	private void showAddressMenu(Address address) {
		List<ContextMenuItem> menuItems = new ArrayList<>();
		// The only menu entry; choosing it goes through onRemoveRequested to the confirmation
		// dialog.
		menuItems.add(new ContextMenuItem(getString(R.string.remove_address),
				dialog -> onRemoveRequested(address, dialog)));
		showDialog(DialogHelper.createContextMenuDialog(menuItems, getContext()));
	}

	private void onRemoveRequested(final Address address, @SuppressWarnings("unused") DialogInterface dialog) {
		confirmRemove(address);
	}

	private void confirmRemove(final Address address) {
		String removeAddress = getString(R.string.remove_address);
		new AlertDialog.Builder(getActivity())
				.setTitle(removeAddress)
				.setMessage(R.string.are_you_sure)
				.setNegativeButton(android.R.string.no, ProfileAddressesFragment::onCancel)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> removeAddress(address))
				.create().show();
	}

	/**
	 * No-op handler; the dialog still closes on the negative button.
	 */
	private static void onCancel(DialogInterface dialog, int which) {
	}

	private void removeAddress(Address address) {
		if (address == null) {
			return;
		}
		// Loading stays up until removal finishes; success reloads, which shows loading again, and
		// failure returns to the list with an error dialog.
		stateManager.showLoading();
		Application.getInstance().getProfileRepository().removeAddress(address)
				.subscribe(this::onAddressRemoved, this::onRemoveError);
	}

	private void onAddressRemoved(PosBaseResponse posBaseResponse) {
		AnalyticsTracker.showMessage(this, R.string.done);
		// The "done" message is shown even when the fragment is no longer ready; only the reload
		// is guarded.
		if (isFragmentReady()) {
			loadAddresses();
		}
	}

	private void onRemoveError(Throwable error) {
		if (isFragmentReady()) {
			stateManager.showContent();
			showDialog(ErrorMessages.createErrorDialog(error, this));
		}
	}

	private void openAddAddress() {
		Navigator.openAddAddress((BaseActivity)getActivity());
	}

	/**
	 * If the button is already on screen, it is hidden and then re-shown from the hide callback,
	 * replaying the show animation; otherwise it is shown directly.
	 */
	private void showAddButton() {
		if (addButton.isShown()) {
			addButton.clearAnimation();
			fabHiding = true;
			addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
				@Override
				public void onHidden(FloatingActionButton fab) {
					if (fabHiding) {
						addButton.show();
					}
				}
			});
		} else {
			addButton.show();
		}
	}

	/**
	 * Non-static so that handleScroll can call showAddButton on the enclosing fragment.
	 */
	private class ScrollAwareFabBehavior extends CoordinatorLayout.Behavior {

		@Override
		public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
			return acceptNestedScroll(coordinatorLayout, (FloatingActionButton)child, directTargetChild, target, axes, type);
		}

		@Override
		public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @ViewCompat.NestedScrollType int type) {
			handleScroll(coordinatorLayout, (FloatingActionButton)child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		}

		public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
			// Accepts every nested scroll on any axis, so each onNestedScroll reaches
			// handleScroll.
			return true;
		}

		public void handleScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @ViewCompat.NestedScrollType int type) {
			// Positive dyConsumed means content moved toward its end, which hides the button;
			// negative brings it back. For example, 12 hides a visible button, -5 shows an
			// invisible one, and 0 leaves it unchanged.
			if (dyConsumed > 0) {
				if (child.getVisibility() == View.VISIBLE) {
					child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
						@Override
						public void onHidden(FloatingActionButton fab) {
							// INVISIBLE is the state the scroll-up branch checks before calling
							// showAddButton.
							child.setVisibility(View.INVISIBLE);
						}
					});
				}
			} else if (dyConsumed < 0) {
				if (child.getVisibility() != View.VISIBLE) {
					showAddButton();
				}
			}
		}
	}
}
