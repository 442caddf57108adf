/*
 * Shows the details of one promo: flier, title, description, award, validity dates, an optional
 * tenant row and a weekly timetable of the hours the promo applies. onCreate builds a Dagger
 * component with the promo id from the arguments and injects the presenter. onViewCreated sets up
 * the loading, content and error controller and asks the presenter to load the promo. The
 * presenter answers through showLoading, showPromo and showError, which switch that controller and
 * fill the views found in bindViews. The timetable groups the promo's time periods by weekday and
 * adds one row for each day that has periods.
 */
package com.mirotra.customer.core.promo.fragments;

import presenters.PromoPresenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.promo.injection.components.PromoComponent;
import com.mirotra.customer.core.promo.injection.components.DaggerPromoComponent;
import com.mirotra.customer.core.promo.injection.modules.PromoModule;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import views.PromoView;

public class PromoFragment extends BaseFragment
		implements PromoView {
	private static final String TAG = "PromoFragment";
	/**
	 * Supplied by component.inject in onCreate and null before that.
	 */
	@Inject
	PromoPresenter presenter;
	/**
	 * Built only once per fragment instance; a later onCreate on the same instance reuses it.
	 */
	private PromoComponent component;
	private ImageView flier;
	private TextView title;
	private TextView details;
	private TextView awardTypeName;
	private TextView awardTypeDescription;
	private TextView validDates;
	private TextView timePeriodTitle;
	private LinearLayout timeTable;
	private FrameLayout tenantRow;
	private TextView errorLabel;
	private PromoDetailsDto promoDetails;
	private LoadingStateController stateLayout;

	public PromoFragment() {
	}

	/**
	 * position indexes both days and dayNamesList, so the grouped periods must use the same
	 * weekday numbering as the names.
	 */
	private void addDayRow(SparseArray<List<String>> days, LinearLayout table, LayoutInflater layoutInflater, List<String> dayNamesList, int position){
		String day = dayNamesList.get(position).toUpperCase();
		View dayRowView = layoutInflater.inflate(R.layout.restaurants_li_open_hours, table, false);
		((TextView) dayRowView.findViewById(R.id.workGraphicItemDay)).setText(day);

		// The row is already inflated, but a day with no periods returns before it is added, so
		// such days do not appear at all.
		LinearLayout timetableRow = dayRowView.findViewById(R.id.workGraphicItemTimetable);
		// days without periods are not shown
		if(days.get(position) == null || days.get(position).isEmpty())
			return;
		for (String timePeriod : days.get(position)) {
			TextView timetableRowItem = (TextView) layoutInflater.inflate(R.layout.store_li_timetable, timetableRow, false);
			timetableRowItem.setText(timePeriod);
			timetableRow.addView(timetableRowItem);
		}
		table.addView(dayRowView);

	}

	private void showTimeTable(PromoDetailsDto promoDetails) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// getShortWeekdays returns names indexed by Calendar weekday constants with index 0
		// unused, so the valid positions are 1 to 7.
		List<String> dayNamesList = Arrays.asList(new DateFormatSymbols().getShortWeekdays());
		int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

		SparseArray<List<String>> days = DateFormatter.groupByDay(promoDetails.timePeriods);

		// start from the locale's first day of week, then wrap around
		for (int i = firstDayOfWeek; i < dayNamesList.size(); i++)
			addDayRow(days, timeTable, inflater, dayNamesList, i);

		// This loop covers the wrap-around: with a week starting on Monday (2), the first loop
		// adds days 2 to 7 and this one adds Sunday (1); with a Sunday start it adds nothing.
		for (int i = 1; i < firstDayOfWeek; i++)
			addDayRow(days, timeTable, inflater, dayNamesList, i);
	}

	private void onTenantRowClick(View v) {
		presenter.onTenantRowClicked();
	}

	public static Fragment newInstance(String promoId) {
		Bundle bundle = new Bundle();
		// The promo id stored under "promo_id" is read back in onCreate to build the component.
		bundle.putInt("layoutIdArg", R.layout.promo_f);
		bundle.putString("promo_id", promoId);
		Fragment fragment = new PromoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Without a promo id, onCreate passes null to PromoModule.
	 */
	public static PromoFragment newEmptyInstance() {
		Bundle bundle = new Bundle();
		bundle.putInt("layoutIdArg", R.layout.promo_f);
		PromoFragment fragment = new PromoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void showPromo(PromoDetailsDto promoDetailsDto) {
		// A result that arrives while the fragment is not ready or is detached is dropped, since
		// showTimeTable needs the activity.
		if (!isFragmentReady() || (getActivity() == null))
			return;

		Analytics.logPromoOpened(promoDetailsDto.name);

		// Image size requested from the loader; when there is no image id, the bundled placeholder
		// is shown instead.
		final int imgSize = 300;
		if(promoDetailsDto.imageDto != null && promoDetailsDto.imageDto.imageId != null) {
			ImageLoader.load(promoDetailsDto.imageDto.imageId, imgSize, true)
					.placeholder(R.drawable.promo_placeholder)
					.error(R.drawable.promo_placeholder)
					.into(flier);
		} else {
			ImageLoader.create()
					.resource(R.drawable.promo_placeholder)
					.into(flier);
		}

		title.setText(promoDetailsDto.name);
		details.setText(promoDetailsDto.description);
		awardTypeName.setText(DateFormatter.getAwardTypeName(promoDetailsDto, getContext()));

		String award = DateFormatter.getAwardDescription(promoDetailsDto, getContext());
		awardTypeDescription.setText(award);
		String validDatesFormatted = DateFormatter.formatValidDates(promoDetailsDto.validFrom, promoDetailsDto.validTo, getContext());
		// The dates line is hidden when the formatter returns null or an empty string.
		if (!TextUtils.isEmpty(validDatesFormatted)) {
			validDates.setText(validDatesFormatted);
			validDates.setVisibility(View.VISIBLE);
		} else {
			validDates.setVisibility(View.GONE);
		}

		// This matches bindViews, which wires the row's click only when tenant selection is
		// enabled.
		if (!DialogThemeHelper.isTenantSelectionEnabled())
			tenantRow.setVisibility(View.GONE);

		// With no periods the title is hidden and the timetable stays empty.
		if (promoDetailsDto.timePeriods == null || promoDetailsDto.timePeriods.isEmpty()) {
			timePeriodTitle.setVisibility(View.GONE);
		} else {
			showTimeTable(promoDetailsDto);
		}

		// The content view is shown only after every field has been filled.
		stateLayout.showContent();

	}

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	public void showError(Throwable error) {
		stateLayout.showError();
		// ErrorMessages turns the throwable into the text shown under the error view.
		errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
	}

	@Override
	public void showLoading() {
		stateLayout.showLoading();
	}

	@Override
	protected void bindViews(View v) {
		// The tenant row gets a click handler only when tenant selection is enabled; otherwise
		// showPromo hides the row.
		if (DialogThemeHelper.isTenantSelectionEnabled())
			setClickListener(R.id.promo_tenantRow, this::onTenantRowClick);

		// showPromo and showError use these views, so they must be bound before the presenter
		// reports a result.
		flier = findView(R.id.promo_flier);
		title = findView(R.id.promo_title);
		details = findView(R.id.promo_details);
		awardTypeName = findView(R.id.promo_awardTypeName);
		awardTypeDescription = findView(R.id.promo_awardTypeDescription);
		timePeriodTitle = findView(R.id.promo_time_period_title);
		timeTable = findView(R.id.promo_timeTable);
		validDates = findView(R.id.promo_validDates);
		tenantRow = findView(R.id.promo_tenantRow);
		errorLabel = findView(R.id.error_label);
	}

	@Override
	public void showHelp() {
		Navigator.openHelp(getContext());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		String promoId = arguments != null ? arguments.getString("promo_id") : null;
		if (component == null)
			component = DaggerPromoComponent.builder()
					.promoModule(new PromoModule(this, promoId))
					.build();
		component.inject(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		stateLayout = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(view.findViewById(R.id.loading_ui))
				.contentView(view.findViewById(R.id.content_ui))
				.errorView(view.findViewById(R.id.error_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();

		Analytics.trackScreen("mirotra.customer.promo.details");

		// Loading starts only after stateLayout exists, because the presenter's showLoading,
		// showPromo and showError callbacks all use it.
		presenter.loadPromo();
	}
}
