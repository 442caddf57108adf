/*
 * Lets the user choose how many loyalty points to spend on an order. On every resume it fetches
 * the point balance for the tenant and stores it. It then clamps the balance to the maximum given
 * to newInstance and preselects that clamped number. Finally it fills the hint and input and
 * switches the state controller from loading to content. The input carries a PointsTextWatcher
 * built with the maximum, which calls back into setPointsText. When the screen pauses, the typed
 * number goes to the order presenter of the parent CartHost.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.misc.PointsTextWatcher;
import com.mirotra.customer.core.common.network.ErrorMessages;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditPointsAmountFragment extends BaseFragment {

	private static final String TAG = "EditPointsAmountFragment";

	private LoadingStateController stateController;

	private TextView errorLabel;
	private TextView hintSublabel;
	private EditText pointsInput;
	private PointsTextWatcher pointsWatcher;

	/**
	 * Balance from the loyalty repository; selectedPoints is min(balance, maxPoints). For example,
	 * a balance of 350 with a max of 200 preselects 200.
	 */
	private int currentPoints;
	private int selectedPoints;
	/**
	 * Comes from the arguments, or 0 without them, in which case the preselection is always 0.
	 */
	private int maxPoints;
	private String tenantId;

	/**
	 * maxPointsFromReceipt must not be null, because putInt unboxes it and would throw a
	 * NullPointerException.
	 */
	public static EditPointsAmountFragment newInstance(Integer maxPointsFromReceipt, String tenantId) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_points);
		args.putInt("max_points_use", maxPointsFromReceipt);
		args.putString("tenant_id", tenantId);
		EditPointsAmountFragment fragment = new EditPointsAmountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	protected void bindViews(View v) {
		errorLabel = findView(R.id.error_label);
		hintSublabel = findView(R.id.hint_sublabel);
		pointsInput = findView(R.id.order_pointsToUse);
		showKeyboard(pointsInput);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.logEvent("mirotra.customer.points");
		Bundle args = getArguments();
		if (args != null) {
			maxPoints = args.getInt("max_points_use");
			tenantId = args.getString("tenant_id");
		} else {
			maxPoints = 0;
			tenantId = null;
		}
		currentPoints = 0;
		selectedPoints = 0;
	}

	private void updateUi() {
		// Reached from both the result and error callbacks of the points request, so it returns
		// early whenever isFragmentReady reports false.
		if (!isFragmentReady()) return;
		pointsWatcher.setPoints(selectedPoints);
		// The hint combines the pluralised selected count and the raw balance, e.g. 200 selected
		// out of 350.
		hintSublabel.setText(getString(
				R.string.points_hint,
				getResources().getQuantityString(R.plurals.point_with_digit, selectedPoints, selectedPoints),
				String.valueOf(currentPoints)));
		pointsInput.setText(String.valueOf(selectedPoints));
		stateController.showContent();
	}

	private void setPointsText(Integer points) {
		// The watcher is detached before writing so this setText does not fire it again, which
		// would call back here in a loop. It is then reattached.
		if (pointsWatcher != null) {
			pointsInput.removeTextChangedListener(pointsWatcher);
		}
		pointsInput.setText(String.valueOf(points));
		pointsInput.addTextChangedListener(pointsWatcher);
	}

	private void handleError(Throwable e) {
		ErrorLogger.log(e);
		// The content is still shown after a failure, with the values from the last success or the
		// zeros set in onCreate.
		updateUi();
		if (isFragmentReady()) {
			showError(ErrorMessages.getErrorMessage(e, this));
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setTitle(R.string.use_points);

		stateController = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(view.findViewById(R.id.content_ui))
				.errorView(view.findViewById(R.id.error_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();
		// Stays in loading until the points request in onResume completes.
		stateController.showLoading();

		// The watcher must exist before the points result reaches updateUi, which calls setPoints
		// on it.
		pointsWatcher = new PointsTextWatcher(maxPoints, this::setPointsText);

		pointsInput.addTextChangedListener(pointsWatcher);
		pointsInput.setSelectAllOnFocus(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so a changed balance is picked up when the user returns.
		stateController.showLoading();
		Application.getInstance().getLoyaltyRepository()
				.getPoints(this.tenantId)
				.map(response -> {
					// A missing value counts as a balance of 0.
					return response.result.value != null ? response.result.value.intValue() : 0;
				})
				.doOnSuccess(this::setCurrentPoints)
				.map(this::clampToMax)
				.doOnSuccess(this::setSelectedPoints)
				.subscribe(this::onTotalsReady, this::handleError);
	}

	private void setCurrentPoints(Integer currentPoints) {
		this.currentPoints = currentPoints;
	}

	private void setSelectedPoints(Integer selectedPoints) {
		this.selectedPoints = selectedPoints;
	}

	private Integer clampToMax(Integer currentPoints) {
		// Caps the balance at maxPoints; a balance below the max passes through unchanged.
		return Math.min(currentPoints, maxPoints);
	}

	/** The points typed go to the order as the screen is left; it has no done button. */
	@Override
	public void onPause() {
		super.onPause();
		// An empty field is sent as 0 points.
		String points = pointsInput.getText().toString();
		((CartHost) getParentFragment()).getOrderPresenter().setPointsToUse(points.isEmpty() ? 0 : Integer.parseInt(points));
	}

	private void onTotalsReady(Integer currentPoints) {
		// The argument is not needed because the doOnSuccess steps have already stored both
		// counts.
		updateUi();
	}

}
