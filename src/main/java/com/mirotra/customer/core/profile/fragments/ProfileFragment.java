/*
 * Shows the customer's profile screen: a loyalty card QR code, points balance, personal promo
 * count, name, birthday, contacts and a set of action rows. onViewCreated starts four independent
 * loads: card status, profile, points and promos. Each callback stores its result in a field and
 * calls renderContent, which rebuilds the whole list from the current fields, so the results may
 * arrive in any order. The card number is cached in shared preferences under "card_id", so the
 * card can still be shown when the profile request fails. Contact menu actions call the profile
 * repository and reload the profile when they succeed.
 */
package com.mirotra.customer.core.profile.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.helpers.PreferenceHelper;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.common.utils.StringResources;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.promo.fragments.PromosFragment;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;
import com.mirotra.customer.core.promo.network.responses.GetPersonalPromosResponse;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import analytics.Analytics;
import contacts.ProfileInfo;
import api.ApiResponse;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ProfileFragment extends BaseFragment {
    private static final String TAG = "ProfileFragment";
    /**
     * Built in onViewCreated. loadProfile, deleteContact and setLoginContact all call it, so none
     * of them may run before the view exists.
     */
    private LoadingStateController stateController;
    private TextView errorLabel;
    /**
     * Null until the first successful profile load. While null, renderContent draws at most the
     * card section and then stops.
     */
    private ProfileDto profile;
    /**
     * Set to true when the "card_id" preference exists or the tenant repository reports a card. It
     * gates the QR section in renderContent.
     */
    private boolean hasCard;
    /**
     * Loyalty points
     */
    private Integer loyaltyPoints;
    /**
     * Replaced as a whole by onPromosLoaded and may be null. A null or empty list hides the promo
     * row.
     */
    private List<PromoDetailsDto> promos;
    /**
     * Assigned in checkCardStatus before hasCard can become true, so renderContent can read it
     * safely inside its hasCard branch.
     */
    SharedPreferences prefs;

    /**
     * Appends a full-width divider one dp high, converted to pixels for the current screen.
     */
    private void addDivider(LinearLayout container) {
        View divider = new View(getActivity());
        divider.setBackgroundColor(getResources().getColor(R.color.bg_grey_light));
        container.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DialogThemeHelper.dpToPx(getActivity(), 1)));
    }

    /**
     * Second confirmation before a removal. Only OK reaches deleteContact, and Cancel just closes
     * the dialog.
     */
    private void showRemoveContactDialog(final ContactDto contact) {
        final String title = getString(R.string.remove_contact);
        new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(R.string.are_you_sure)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // noop
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteContact(contact))
                .create()
                .show();
    }

    /**
     * A cached card number skips the network call and renders at once. Otherwise the repository
     * answer goes to onCardStatusChanged, which re-renders only when the status changes.
     */
    private void checkCardStatus() {
        prefs = PreferenceHelper.getPrefs();
        if (prefs.contains("card_id")) {
            hasCard = true;
            renderContent();
        } else {
            addSubscription(Application.getInstance().getTenantRepository().hasLoyaltyCard()
                    .subscribe(this::onCardStatusChanged, ErrorLogger::log));
        }
    }


    private void loadPersonalPromos() {
        // When the tenant disables personal promos, promos stays null and no promo row is ever
        // drawn.
        if (Application.getInstance().getTenantRepository().isPersonalPromosDisabled()) return;
        Application.getInstance().getPromoRepository().getPersonalPromos().subscribe(this::onPromosLoaded, ErrorLogger::log);
    }

    private void loadLoyaltyPoints() {
        // Points are fetched only on phones with loyalty enabled. The tenant lookup feeds
        // loadPointsForTenant, which gives null for a missing tenant.
        if (!DialogThemeHelper.isTablet() && !Application.getInstance().getConfig().isLoyaltyDisabled()) {
            Application.getInstance().getTenantRepository().getTenant()
                    .flatMap(tenant -> loadPointsForTenant(tenant))
                    .subscribe(this::onPointsLoaded, ErrorLogger::log);
        }
    }

    /**
     * Inflates an icon/title/subtitle row without attaching it, so the caller must add it to the
     * container. An empty title or subtitle hides that text view. For example, the action rows
     * pass a null subtitle, which leaves text1 empty and hidden.
     */
    private View addInfoRow(final LayoutInflater inflater, final LinearLayout container, String title, String subtitle, int imageResId) {
        View view = inflater.inflate(R.layout.common_li_icon_title_subtitle, container, false);

        TextView titleTxt = view.findViewById(android.R.id.title);
        // Bidi wrapping keeps a name in one script from reordering the text around it in the other
        // direction.
        titleTxt.setText(BidiFormatter.getInstance().unicodeWrap(title));
        titleTxt.setTextColor(getResources().getColor(R.color.text_color));
        if (titleTxt.getText().length() == 0) {
            titleTxt.setVisibility(View.GONE);
        }

        TextView subtitleTxt = view.findViewById(android.R.id.text1);
        subtitleTxt.setText(subtitle);
        subtitleTxt.setTextColor(getResources().getColor(R.color.text_color));

        if (subtitleTxt.getText().length() == 0) {
            subtitleTxt.setVisibility(View.GONE);
        }

        // Zero is never a valid resource id, so passing 0 keeps the icon from the layout. The name
        // row uses this and sets its icon afterwards.
        if (imageResId != 0) {
            ImageView imageView = view.findViewById(android.R.id.icon);
            imageView.setImageDrawable(DrawableHelper.getTintedDrawable(imageResId, R.color.icon_color_primary));
        }
        return view;
    }

    /**
     * Clears the container and redraws every section from the fields. Each load callback calls
     * this, so it must stay idempotent.
     */
    private void renderContent() {
        final FragmentActivity activity = getActivity();
        final View rootView = getView();
        final ProfileDto prof = profile;

        // Callbacks may arrive after the view is destroyed or the fragment is detached. In that
        // case there is nothing to draw into.
        if (activity == null || rootView == null) {
            return;
        }

        final LayoutInflater inflater = activity.getLayoutInflater();
        final LinearLayout container = rootView.findViewById(R.id.container);
        // Without clearing, each repeated render would append a second copy of every row.
        container.removeAllViews();

        // A loaded profile without a card number shows no card.
        if (hasCard && (prof == null || prof.cardNo != null)) {
            final String cardNo;
            // The cached number takes priority. Otherwise the profile's number is saved, so the
            // next checkCardStatus takes the fast path.
            if (prefs.contains("card_id")) {
                cardNo = prefs.getString("card_id", "");
            } else {
                if (prof == null) {
                    // Happens when the repository reports a card before the profile loads and
                    // nothing is cached. Nothing is drawn until the profile arrives.
                    return;
                }
                cardNo = prof.cardNo;
                PreferenceHelper.saveString("card_id", cardNo);
            }
            final View qrView = inflater.inflate(R.layout.profile_li_qr, container, false);
            final TextView cardNumberLabelTxt = qrView.findViewById(R.id.profile_cardNumber);
            cardNumberLabelTxt.setText(getString(R.string.profile_label_cardNumber, cardNo));
            final ImageView qrImage = qrView.findViewById(R.id.profile_barcode);
            qrImage.setImageBitmap(StringResources.createQrCode("ypos://c/" + cardNo, false));
            container.addView(qrView);
        }

        // Every section below needs a profile. onProfileError relies on this to show only the card
        // when no profile is loaded.
        if (prof == null) {
            return;
        }

        // Both null (not loaded, or no tenant) and zero hide the points row.
        if (null != loyaltyPoints && loyaltyPoints != 0) {
            final View pointsView = inflater.inflate(R.layout.common_li_simple, container, false);
            //noinspection ConstantConditions
            final TextView pointsLabelTxt = pointsView.findViewById(android.R.id.title);
            // The count chooses the plural form and also fills the digit placeholder. For example,
            // 5 gives the "many/other" form with "5".
            pointsLabelTxt.setText(getResources().getQuantityString(R.plurals.point_with_digit, loyaltyPoints, loyaltyPoints));
            container.addView(pointsView);
            addDivider(container);
        }

        // Each promo is refreshed before isActive is checked. The active count becomes the badge.
        // The row still appears when none are active, but with a disabled icon and no badge.
        if (promos != null && !promos.isEmpty()) {
            int activePromos = 0;
            for (PromoDetailsDto promo : promos) {
                promo.refresh();
                if (promo.isActive()) {
                    ++activePromos;
                }
            }

            final View promosView = inflater.inflate(R.layout.profile_li_bonuses, container, false);

            View icon = promosView.findViewById(android.R.id.icon);
            icon.setEnabled(activePromos > 0);
            TextView promosCountTxt = promosView.findViewById(android.R.id.text1);
            if (activePromos > 0) {
                promosCountTxt.setText(String.valueOf(activePromos));
                promosCountTxt.setVisibility(View.VISIBLE);
            } else {
                promosCountTxt.setVisibility(View.GONE);
            }

            promosView.setOnClickListener(this::openPromos);

            container.addView(promosView);
            addDivider(container);
        }

        // The name row gets icon id 0 so the avatar can be set below.
        final View nameView = addInfoRow(inflater, container, prof.getDisplayName(),
                getString(R.string.all_hint_userName), 0);

        final ImageView imageView = nameView.findViewById(android.R.id.icon);
        // A remote avatar loads with the user icon as placeholder. Without an image, the tinted
        // default icon is used.
        if (prof.image != null) {
            ImageLoader.load(prof.image.imageId, 44, true)
                    .placeholder(R.drawable.ic_user)
                    .into(imageView);
        } else {
            imageView.setImageDrawable(DrawableHelper.getTintedDrawable(R.drawable.ic_user, R.color.icon_color_primary));
        }
        nameView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        container.addView(nameView);
        addDivider(container);

        // The birthday row uses DateFormatter for the profile's birth date. A result of empty text
        // hides the title.
        container.addView(addInfoRow(inflater, container, DateFormatter.formatDate(prof.birthDate),
                getString(R.string.all_hint_birthday), R.drawable.ic_gift));
        addDivider(container);

        //contacts
        final List<ContactDto> contacts = prof.getContacts();
        // A null contact list simply skips this section. The layout is chosen per row from the
        // current text direction.
        if (contacts != null) {
            for (final ContactDto c : contacts) {
                View contactRow;
                if (StringResources.isRtl(requireContext())) {
                    contactRow = inflater.inflate(R.layout.profile_li_contact_rtl, container, false);
                } else {
                    contactRow = inflater.inflate(R.layout.profile_li_contact, container, false);
                }

                // A tap copies or opens the contact (see copyContact). A long press opens the
                // action menu.
                contactRow.setOnClickListener(v -> onContactClicked(c, v));
                contactRow.setOnLongClickListener(v -> onContactLongClicked(c, v));


                TextView valueTxt = contactRow.findViewById(android.R.id.title);
                valueTxt.setTextColor(getResources().getColor(R.color.text_color));
                // Phone numbers are formatted and bidi-wrapped so the digits keep left-to-right
                // order in RTL locales. Other contact types are shown as stored.
                if (c.contactType == ContactDto.ContactType.PHONE) {
                    String value = DateFormatter.formatPhone(c.contactValue);
                    valueTxt.setText(BidiFormatter.getInstance().unicodeWrap(value));
                } else {
                    valueTxt.setText(c.contactValue);
                }

                ImageView icon = contactRow.findViewById(android.R.id.icon);
                icon.setImageDrawable(DrawableHelper.getTintedDrawable(c.contactType.iconRes, R.color.icon_color_primary));

                // Boolean.TRUE.equals treats a null loginUse as false. The marker flags the
                // contact used for login.
                if (Boolean.TRUE.equals(c.loginUse)) {
                    contactRow.findViewById(R.id.defaultMarker).setVisibility(View.VISIBLE);
                }
                container.addView(contactRow);
                addDivider(container);
            }
        }

        // These action rows are always appended after the contacts, in this fixed order.
        View addContactRow = addInfoRow(inflater, container, getString(R.string.add_contact), null, R.drawable.ic_contact_phone);
        addContactRow.setOnClickListener(v -> Navigator.openAddContact(activity));
        container.addView(addContactRow);
        addDivider(container);

        View addCardRow = addInfoRow(inflater, container, getString(R.string.add_card), null, R.drawable.ic_bonus_on);
        addCardRow.setOnClickListener(v -> Navigator.openAddCard(activity));
        container.addView(addCardRow);
        addDivider(container);

        View settingsRow = addInfoRow(inflater, container, getString(R.string.configure_passcode), null, R.drawable.ic_lock);
        settingsRow.setOnClickListener(v -> openPasscodeSettings(activity, v));
        container.addView(settingsRow);
        addDivider(container);

        View addressesRow = addInfoRow(inflater, container, getString(R.string.my_addresses), getString(R.string.all_hint_editAddresses), R.drawable.ic_svg_addresses);
        addressesRow.setOnClickListener(v -> openAddresses(activity, v));
        container.addView(addressesRow);
        addDivider(container);

        View deleteRow = addInfoRow(inflater, container, getString(R.string.remove_account), null, R.drawable.ic_delete_account);
        deleteRow.setOnClickListener(this::onRemoveAccountClicked);
        container.addView(deleteRow);
        addDivider(container);
    }

    /**
     * Creates the fragment through its arguments, storing the layout resource under "layoutIdArg".
     */
    public static ProfileFragment newInstance() {
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f);
        final ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A login contact gets no options, so no dialog appears. Other contacts get "remove", plus
     * "set as login" only when confirmed. The method returns true in every case, so the long click
     * is always consumed.
     */
    private boolean showContactMenu(final ContactDto c) {
        if (c == null) {
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(), androidx.appcompat.R.layout.select_dialog_item_material);

        final List<ContextMenuItem> options = new ArrayList<>();
        final Boolean loginUse = c.loginUse;
        if (loginUse == null || !loginUse) {
            options.add(new ContextMenuItem(getString(R.string.remove_contact),
                    dialog -> confirmRemoveContact(c, dialog)));

            if (c.isConfirmed) {
                options.add(new ContextMenuItem(getString(R.string.set_as_login),
                        dialog -> confirmSetLogin(c, dialog)));
            }
        }

        // Titles go into the adapter in the same order as options, so the clicked index "which"
        // maps back to the right option in runOption.
        Observable.from(options).forEach(option -> addOption(itemsAdapter, option));

        builder.setAdapter(itemsAdapter, (dialog, which) -> runOption(options, dialog, which));
        // With no options, the builder is dropped without ever being shown.
        if (!options.isEmpty()) {
            builder.create().show();
        }

        return true;
    }

    private void showDeleteAccountDialog() {
        DialogHelper.showDeleteAccount(requireActivity());
    }

    private void onRetryClicked(final View view) {
        loadProfile();
    }

    /**
     * Ignored until a profile has loaded, because the edit screen needs one.
     */
    private void onEditClicked(final View view) {
        if (profile != null) {
            Navigator.openProfileEdit(getActivity(), profile);
        }
    }

    /**
     * Stores the profile and renders it before leaving the loading state.
     */
    private void onProfileLoaded(final ProfileDto currentProfile) {
        profile = currentProfile;
        renderContent();
        stateController.showContent();
    }

    private void onProfileError(final Throwable e) {
        // With a cached card, the screen stays on content: the card and any profile loaded earlier
        // are shown along with an error message. Without one, the full error view with its retry
        // button is shown.
        if (PreferenceHelper.getPrefs().contains("card_id")) {
            renderContent();
            showError(ErrorMessages.getErrorMessage(e, this));
            stateController.showContent();
        } else {
            stateController.showError();
            errorLabel.setText(ErrorMessages.getErrorMessage(e, this).getMessage());
        }
    }

    private void onContactRemoved(final PosBaseResponse r) {
        AnalyticsTracker.showMessage(this, R.string.done);
        // The confirmation message is shown before this check. The reload runs only when
        // isFragmentReady() holds.
        if (!isFragmentReady()) {
            return;
        }

        loadProfile();
    }

    /**
     * deleteContact left the loading view up, so the content view is restored here before the
     * error is shown.
     */
    private void onRemoveContactError(final Throwable e) {
        if (!isFragmentReady()) {
            return;
        }

        stateController.showContent();

        showError(ErrorMessages.getErrorMessage(e, this));
    }

    /**
     * Same flow as onContactRemoved, but for setLoginContact.
     */
    private void onLoginContactSet(final PosBaseResponse r) {
        AnalyticsTracker.showMessage(this, R.string.done);
        if (!isFragmentReady()) {
            return;
        }

        loadProfile();
    }

    /**
     * Restores the content view that setLoginContact replaced with loading, then reports the
     * error.
     */
    private void onLoginSetError(final Throwable e) {
        if (!isFragmentReady()) {
            return;
        }

        stateController.showContent();

        showError(ErrorMessages.getErrorMessage(e, this));
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Only OK results matter. Editing the profile, viewing contact details or adding a contact all
     * lead to a fresh profile load.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == RequestCodes.EDIT_PROFILE ||
                requestCode == RequestCodes.CONTACT_DETAILS ||
                requestCode == RequestCodes.ADD_CONTACT) {
            loadProfile();
        } else if (requestCode == 4000) {
            // the contact verification result belongs to the child fragment
            final Fragment fragment = getChildFragmentManager().findFragmentByTag("VerifyContactFragment");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("mirotra.customer.profile");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar and edit button go on the host BaseActivity, which must exist at this point.
        final BaseActivity baseActivity = getBaseActivity();
        Objects.requireNonNull(baseActivity);

        errorLabel = view.findViewById(R.id.error_label);
        view.findViewById(R.id.try_again_button).setOnClickListener(this::onRetryClicked);
        final Toolbar toolbar = view.findViewById(R.id.app_toolbar);
        baseActivity.setupToolbar(toolbar);
        baseActivity.setTitle(R.string.profileActivityTitle);
        @SuppressLint("InflateParams") final View editButton = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_edit_button, null);
        editButton.setOnClickListener(this::onEditClicked);
        final ImageView editButtonImg = editButton.findViewById(R.id.edit);
        editButtonImg.setImageDrawable(DrawableHelper.getTintedDrawable(R.drawable.ic_notes, R.color.toolbar_icon_color));
        baseActivity.addToolbarButton(editButton);

        // Must be built before the loads below, because loadProfile calls showLoading right away.
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.content_ui))
                .errorView(view.findViewById(R.id.error_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        // checkCardStatus runs first so that prefs is assigned before any callback can render.
        checkCardStatus();
        loadProfile();
        loadLoyaltyPoints();

        loadPersonalPromos();
    }

    private void onContactClicked(final ContactDto c, final View unused) {
        copyContact(c);
    }

    private boolean onContactLongClicked(final ContactDto c, final View unused) {
        return showContactMenu(c);
    }

    /**
     * A login contact is copied to the clipboard, with a message naming the copied value. Any
     * other contact opens its details screen, which assumes the host is a NavigationActivity.
     */
    private void copyContact(final ContactDto c) {
        final Boolean loginUse = c.loginUse;
        if (loginUse != null && loginUse) {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", c.contactValue);
            clipboard.setPrimaryClip(clip);
            AnalyticsTracker.showMessage(requireContext(), getString(R.string.contact_copy_to_clipboard, c.contactValue));
        } else {
            Navigator.openContactDetails((NavigationActivity) getActivity(), new ProfileInfo(c));
        }
    }

    /**
     * Method for Promos button
     */
    private void openPromos(final View unused) {
        // Opens the promo list fragment in the host activity, under the PROMO screen tag.
        getBaseActivity().showFragment(PromosFragment.newInstance(true), AppScreen.PROMO.tag, true);
    }

    private static void openPasscodeSettings(FragmentActivity activity, final View unused) {
        Navigator.openPasscode(activity);
    }

    private static void openAddresses(FragmentActivity activity, final View unused) {
        Navigator.openAddressList(activity);
    }

    private void onRemoveAccountClicked(final View unused) {
        showDeleteAccountDialog();
    }

    /**
     * Unboxes the Boolean. A repeated answer equal to the current state causes no redraw.
     */
    private void onCardStatusChanged(final Boolean cardAvailable) {
        if (hasCard == cardAvailable) {
            return;
        }

        hasCard = cardAvailable;
        renderContent();
    }

    /**
     * Nothing happens when both the stored list and the new result are empty. For example, if 3
     * promos were stored and the new result is empty, promos is replaced and the promo row
     * disappears on the next render.
     */
    private void onPromosLoaded(final GetPersonalPromosResponse response) {
        boolean hasHistory = promos != null && !promos.isEmpty();
        boolean hasLatest = response.result != null && response.result.results != null && !response.result.results.isEmpty();
        if (!hasHistory && !hasLatest) {
            return;
        }

        promos = response.result != null ? response.result.results : null;
        renderContent();
    }

    private void onPointsLoaded(final Integer points) {
        // Objects.equals also covers null on either side, so a repeated value, or null after null,
        // causes no redraw.
        if (Objects.equals(loyaltyPoints, points)) {
            return;
        }

        loyaltyPoints = points;
        renderContent();
    }

    /**
     * A null tenant gives a Single of null, which onPointsLoaded treats like a missing balance.
     */
    private static Single<Integer> loadPointsForTenant(final TenantFullDto tenant) {
        if (tenant != null) {
            return Application.getInstance().getLoyaltyRepository().getPoints(tenant.tenantId)
                    .map(ProfileFragment::readIntValue);
        } else {
            return Single.just(null);
        }
    }

    /**
     * Reads the points from the response, expecting its result to be a ValueWrapperDto that holds
     * an Integer.
     */
    private static Integer readIntValue(final ApiResponse r) {
        return (Integer) ((ValueWrapperDto) r.result).value;
    }

    private static void addOption(final ArrayAdapter<String> options, final ContextMenuItem option) {
        //noinspection ConstantConditions
        options.add(option.getTitle());
    }

    /**
     * "which" indexes the same list the adapter was filled from. The chosen action runs first,
     * then the menu dialog is dismissed.
     */
    private static void runOption(final List<ContextMenuItem> options,
                                  final DialogInterface dialog, final int which) {
        //noinspection ConstantConditions
        options.get(which)
                .getAction()
                .call(dialog);
        dialog.dismiss();
    }

    /**
     * The menu dialog argument is unused. Removal goes through a second confirmation in
     * showRemoveContactDialog.
     */
    private void confirmRemoveContact(final ContactDto c, final DialogInterface dialog) {
        showRemoveContactDialog(c);
    }

    /**
     * Unlike removal, this runs at once with no extra confirmation.
     */
    private void confirmSetLogin(final ContactDto c, final DialogInterface dialog) {
        setLoginContact(c);
    }

    /**
     * The loading view stays up until onContactRemoved reloads the profile, or until
     * onRemoveContactError restores the content.
     */
    private void deleteContact(final ContactDto c) {
        if (c == null)
            return;

        stateController.showLoading();

        Application.getInstance().getProfileRepository().deleteContact(c)
                .subscribe(this::onContactRemoved, this::onRemoveContactError);
    }

    private void setLoginContact(final ContactDto c) {
        if (c == null)
            return;

        stateController.showLoading();

        Application.getInstance().getProfileRepository().setLoginContact(c)
                .subscribe(this::onLoginContactSet, this::onLoginSetError);
    }

    /**
     * The profile is fetched on the io scheduler and delivered on the main thread, because the
     * callbacks touch views.
     */
    private void loadProfile() {
        stateController.showLoading();
        addSubscription(Application.getInstance().getProfileRepository().getProfile(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProfileLoaded, this::onProfileError));
    }
}
