/*
 * Fills a store details screen: name, initial placeholder, rating, logo, phone, email, website,
 * address, description and tenant points. The store comes from the parent fragment, which must
 * implement StoreProvider. onViewCreated builds a state controller with fade animations and
 * subscribes to observeStore. Each emitted store is cached in onStoreLoaded and written to the
 * views by bindStore, which then shows the content. An error shows its message in the error view.
 * The address and phone clicks use the cached store, and they cast the host activity to
 * StoreLocationHost and BaseActivity.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.activities.StoreLocationHost;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.CircleTransform;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.store.network.dtos.ImageDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import store.StoreProvider;

/**
 * Fragment to show store info
 */
public class StoreInfoFragment extends BaseFragment {

    private static final String TAG = "StoreInfoFragment";
    /**
     * Null until the first emission; onAddressClick passes it on as is, and dialPhone checks it.
     */
    private StoreFullDto store;

    private TextView storeNameView, placeholderView, pointsView;
    private RatingBar ratingBar;
    private ImageView infoIconView;
    private TextView phoneView, emailView, websiteView, addressView, descriptionView;
    private View aboutUsLayout;
    private TextView errorLabel;
    private LoadingStateController stateView;

    public static Fragment newInstance() {
        Fragment f = new StoreInfoFragment();
        Bundle b = new Bundle();
        b.putInt("layoutIdArg", R.layout.store_f_info);
        f.setArguments(b);
        return f;
    }

    private StoreProvider getParentStoreFragment() {
        return (StoreProvider) getParentFragment();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View inflated) {
        //Find the view components
        storeNameView = findView(R.id.store_name);
        placeholderView = findView(R.id.store_placeholder);
        ratingBar = findView(R.id.store_ratingBar);
        infoIconView = findView(R.id.store_infoIcon);
        phoneView = findView(R.id.store_infoPhone);
        emailView = findView(R.id.store_infoEmail);
        websiteView = findView(R.id.store_infoWebSite);
        addressView = findView(R.id.store_infoAddress);
        descriptionView = findView(R.id.store_infoDescriptionFulltext);
        aboutUsLayout = findView(R.id.store_aboutUsLayout);
        errorLabel = findView(R.id.error_label);
        pointsView = findView(R.id.store_points);

        setClickListener(R.id.store_infoAddressClickable, this::onAddressClick);
        setClickListener(R.id.store_infoPhoneClickable, this::onPhoneClick);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Shows the first letter of the name passed in the intent before the store loads;
        // bindStore later overwrites it with the loaded store name's first letter.
        final String storeNameExtra = requireActivity().getIntent().getStringExtra("extra_store_name");
        if (!TextUtils.isEmpty(storeNameExtra)) {
            placeholderView.setText(storeNameExtra.substring(0, 1));
        }

        stateView =
                (new LoadingStateController.StateViewControllerBuilder()).loadingView(v.findViewById(R.id.loading_ui))
                        .contentView(v.findViewById(R.id.content_ui)).errorView(v.findViewById(R.id.error_ui))
                        .emptyView(v.findViewById(R.id.empty_ui)).inAnimation(R.anim.new_fade_in)
                        .outAnimation(R.anim.new_fade_out).build();

        // The store stream is subscribed on the computation scheduler and delivered on the main
        // thread, because the callbacks touch views. The subscription is held in subscriptions.
        subscriptions.add(getParentStoreFragment().observeStore().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStoreLoaded, this::onStoreError));
    }

    private void onAddressClick(View v) {
        ((StoreLocationHost) requireActivity()).showStoreLocation(store);
    }

    private void onPhoneClick(View v) {
        dialPhone();
    }

    private void onStoreLoaded(@NonNull StoreFullDto store) {
        this.store = store;
        bindStore();
    }

    /**
     * The message text comes from ErrorMessages for this error and fragment; then the state view
     * switches to the error view.
     */
    private void onStoreError(Throwable error) {
        errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
        stateView.showError();
    }

    private void dialPhone() {
        // A no-op when no store has loaded yet or the store has no phone.
        if (store != null && store.phone != null) {
            Navigator.callPhone(((BaseActivity) requireActivity()), store.phone);
        }
    }

    private void bindStore() {
        // Points are bound first; bindPoints leaves the points text unchanged unless all its
        // conditions hold.
        bindPoints(store.tenantPoints);

        storeNameView.setText(store.name);
        placeholderView.setText(TextUtils.isEmpty(store.name) ? "" : store.name.substring(0, 1));
        // store.rating is multiplied by the star count; for example, 0.8 with 5 stars gives 4.0.
        float rating = store.rating * ratingBar.getNumStars();
        ratingBar.setRating(rating);

        // store.tenant is dereferenced without a check, so it must be non-null here.
        ImageDto storeImage = store.tenant.image;
        if (storeImage != null && storeImage.imageId != null) {
            // Loads the image by id at size 84 with a transparent placeholder, and hands
            // placeholderView to CircleTransform. Without an image id, the icon drawable is
            // cleared instead.
            ImageLoader.load(storeImage.imageId, 84, true).placeholder(R.color.transparent).into(infoIconView,
                    new CircleTransform(placeholderView));
        } else {
            infoIconView.setImageDrawable(null);
        }
        // Each contact row gets a tinted icon and its text only when the value is non-empty;
        // otherwise the row is set to GONE.
        if (store.phone != null && !TextUtils.isEmpty(store.phone)) {
            phoneView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    DrawableHelper.getTintedDrawable(R.drawable.ic_phone, R.color.icon_color_primary), null, null, null);
            phoneView.setText(DateFormatter.formatPhone(store.phone));
        } else {
            phoneView.setVisibility(View.GONE);
        }
        if (store.email != null && !TextUtils.isEmpty(store.email)) {
            emailView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    DrawableHelper.getTintedDrawable(R.drawable.ic_email, R.color.icon_color_primary), null, null, null);
            emailView.setText(store.email);
        } else {
            emailView.setVisibility(View.GONE);
        }
        if (store.url != null && !TextUtils.isEmpty(store.url)) {
            websiteView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    DrawableHelper.getTintedDrawable(R.drawable.ic_web, R.color.icon_color_primary), null, null, null);
            websiteView.setText(store.url);
        } else {
            websiteView.setVisibility(View.GONE);
        }
        // The address row is always filled, with no empty check, unlike phone, email and website.
        addressView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                DrawableHelper.getTintedDrawable(R.drawable.ic_location_24, R.color.icon_color_primary), null, null, null);
        addressView.setText(DateFormatter.formatAddress(store.address));

        // An empty description hides the whole about-us layout, not just the text.
        if (!TextUtils.isEmpty(store.description)) {
            descriptionView.setText(store.description);
        } else {
            aboutUsLayout.setVisibility(View.GONE);
        }
        stateView.showContent();
    }

    /**
     * Points show only when the fragment is ready, the app config does not hide points and the
     * value is positive. For example, null or 0 leaves the view's text unchanged.
     */
    private void bindPoints(@Nullable Integer points) {
        if (isFragmentReady() && !Application.getInstance().getConfig().isPointsHidden() && (points != null && points > 0)) {
            pointsView.setText(DateFormatter.formatPoints(points, requireContext()));
        }
    }
}
