/*
 * Lets the user add a new piece of profile info, or edit an existing one, inside AddInfoActivity.
 * onCreate only notes whether the activity intent carries a serialized ProfileInfo. onViewCreated
 * then either parses that JSON and fixes the type, or builds a popup listing every ProfileInfoType
 * for the user to choose from. Choosing or binding a type inflates that type's layout into
 * valueContainer and replaces valueHolder, which validates the value and performs the network
 * call. The toolbar button then runs either save or sendCode, switching between loading and
 * content views, and finishes the activity with a result on success.
 */
package com.mirotra.customer.core.profile.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import analytics.Analytics;
import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.auth.external.hcaptcha.HCaptchaHelper;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.utils.ProfileInfoType;
import com.mirotra.customer.core.profile.utils.ProfileInfoValueHolder;
import contacts.ProfileInfo;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class AddInfoFragment extends BaseFragment {

	private static final String TAG = "AddInfoFragment";

	public static AddInfoFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.profile_f_add_info);
		AddInfoFragment fragment = new AddInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private LoadingStateController stateManager;
	private PopupMenu popupMenu;
	/**
	 * Null until a type is bound or chosen; both submit paths check for null, so tapping submit
	 * before a type exists does nothing.
	 */
	public ProfileInfoValueHolder valueHolder;

	private TextView infoTypeText;
	private ViewGroup valueContainer;

	/**
	 * Only records whether the extra is present; onViewCreated reads the same extra again to parse
	 * it.
	 */
	private boolean hasProfileInfo;
	private ProfileInfo profileInfo;

	@Override
	protected String getScreenName() {
		return TAG;
	}

	@Override
	protected void bindViews(View layout) {
		infoTypeText = findView(R.id.infoType);
		valueContainer = findView(R.id.valueContainer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data = getActivity().getIntent().getStringExtra("extra_profile_info");
		hasProfileInfo = data != null;
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public void onViewCreated(View layout, Bundle savedInstanceState) {
		super.onViewCreated(layout, savedInstanceState);
		Analytics.logEvent("mirotra.customer.profile.personInfo.name.edit");

		// Inflated without a parent and handed to the activity, which places it in its toolbar.
		ImageView submitButton = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
		((AddInfoActivity)getActivity()).addToolbarButton(submitButton);

		stateManager = new LoadingStateController.StateViewControllerBuilder()
				.loadingView(layout.findViewById(R.id.loading_ui))
				.contentView(layout.findViewById(R.id.content_ui))
				.errorView(layout.findViewById(R.id.error_ui))
				.inAnimation(R.anim.new_fade_in)
				.outAnimation(R.anim.new_fade_out)
				.build();

		// Edit mode: the type comes from the passed ProfileInfo and cannot be changed, because the
		// type label gets no click listener on this path.
		if (hasProfileInfo) {
			String data = getActivity().getIntent().getStringExtra("extra_profile_info");
			try {
				profileInfo = JsonUtils.getGson().fromJson(data, ProfileInfo.class);
			} catch (JsonSyntaxException e) {
				ErrorLogger.logData(data);
				ErrorLogger.logException(e);
				// Malformed JSON logs both the raw data and the exception, sends the user to the
				// start screen, and returns before profileInfo, which is still null, can be
				// dereferenced.
				Navigator.openStartScreen(getContext());
				return;
			}
			infoTypeText.setText(profileInfo.type.nameRes);
			infoTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Must run before bind, because inflateValueView is what creates valueHolder.
			inflateValueView(profileInfo.type);
			valueHolder.bind(profileInfo);
			submitButton.setOnClickListener(this::onSubmitClick);
		} else {
			// Add mode: the submit icon stays dimmed and has no click listener until enableIcon
			// runs on the first type choice.
			dimIcon(submitButton);
			popupMenu = new PopupMenu(getActivity(), infoTypeText, Gravity.END);
			ProfileInfoType[] types = ProfileInfoType.values();
			for (ProfileInfoType type : types) {
				MenuItem item = popupMenu.getMenu().add(type.nameRes);
				// Each item captures its own type. Picking another type later discards the
				// previous value view, along with anything typed into it.
				item.setOnMenuItemClickListener(clicked -> {
					enableIcon(submitButton);
					infoTypeText.setText(type.nameRes);
					inflateValueView(type);
					return true;
				});
			}
			infoTypeText.setOnClickListener(this::onTypeClick);
		}
	}

	private void onTypeClick(View v) {
		registerPopupMenu(popupMenu);
		popupMenu.show();
	}

	private void onSubmitClick(View v) {
		submitInfo(profileInfo);
	}

	private void onSendCodeClick(View v) {
		sendVerificationCode(null);
	}

	private void submitInfo(final ProfileInfo info) {
		// An invalid value returns silently; any error feedback has to come from the holder
		// itself.
		if (valueHolder != null && valueHolder.isValid()) {
			stateManager.showLoading();
			addSubscription(valueHolder.save(info, null).subscribe(response -> {
				stateManager.showContent();
				hideKeyboard();
				((AddInfoActivity)getActivity()).finishWithResult();
			}, (error) -> handleSubmitError(info, error)));
		}
	}

	private void handleSubmitError(ProfileInfo info, Throwable error) {
		stateManager.showContent();
		if (error instanceof PosErrorContainer) {
			// A retryable PosErrorContainer leads to hCaptcha verification only when the profile
			// repository holds at least one address. With no addresses, or any other error, an
			// error dialog is shown instead.
			if (((PosErrorContainer)error).isRetryable() && !CollectionUtils.isEmpty(Application.getInstance().getProfileRepository().getAddresses())) {
				showVerification(info, valueHolder);
			} else {
				showDialog(ErrorMessages.createErrorDialog(error, this));
			}
		} else {
			showDialog(ErrorMessages.createErrorDialog(error, this));
		}
	}

	/**
	 * Reached only from the add-mode icon, always with a null value; on success it finishes the
	 * activity the same way submitInfo does.
	 */
	private void sendVerificationCode(final String value) {
		if (valueHolder != null && valueHolder.isValid()) {
			stateManager.showLoading();
			addSubscription(valueHolder
					.sendCode(value)
					.subscribe(response -> {
						stateManager.showContent();
						hideKeyboard();
						((AddInfoActivity)getActivity()).finishWithResult();
					}, e -> {
						stateManager.showContent();
						showDialog(ErrorMessages.createErrorDialog(e, this));
					}));
		}
	}

	private void dimIcon(ImageView icon) {
		// mutate() keeps the alpha change off other views sharing the same drawable; 70 of 255 is
		// roughly 27% opacity.
		icon.getDrawable().mutate().setAlpha(70);
		icon.invalidate();
	}

	private void enableIcon(ImageView icon) {
		icon.getDrawable().mutate().setAlpha(255);
		icon.invalidate();
		// Attaching the listener here makes the icon clickable only after the first type choice;
		// later choices just reassign the same listener.
		icon.setOnClickListener(this::onSendCodeClick);
	}

	private void inflateValueView(ProfileInfoType type) {
		// Clearing first keeps exactly one value view in the container.
		valueContainer.removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(type.layoutRes, null);
		valueHolder = type.getValueHolder(view);
		valueContainer.addView(view);
	}

	private void showVerification(ProfileInfo info, ProfileInfoValueHolder holder) {
		HCaptchaHelper.launchVerification(requireActivity(), holder, info);
	}
}
