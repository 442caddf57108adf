/*
 * Shows the screen that follows a placed order. On view creation it shows a loading state and asks
 * the parent's order presenter for a single order. On success it fills in the price, title,
 * confirmation phrase, scheduled time and pay button, then shows a success image. A result is
 * either a full OrderVo or a ShortHistoryOrderVo: each has its own bind method and click handler,
 * both of which call pay on the presenter, and any other type is passed to the presenter as an
 * error. The view fields set in bindViews are shared by both bind methods, so they must be bound
 * before any order is shown.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedImageDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.AnimationHelper;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.OrderSummary;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.order.vo.ShortHistoryOrderVo;

import java.io.IOException;
import java.io.InvalidClassException;
import java.math.BigDecimal;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class CheckoutFragment extends BaseFragment {
    private static final String TAG = "CheckoutFragment";

    private ImageView loaderImage;

    private TextView priceView;
    private TextView titleView;
    private TextView detailsView;
    private Button   payButton;
    private LinearLayout approximateLayout;
    private TextView approximateDateView;
    private TextView approximateTimeView;
    private TextView confirmationView;

    /**
     * Built in onViewCreated with a loading view and a content view; both show methods switch it
     * to content before binding.
     */
    private LoadingStateController stateController;

    /**
     * Returns null when the parent fragment is not a CartHost, and that includes when there is no
     * parent.
     */
    private OrderPresenter getOrderPresenter() {
        if (getParentFragment() instanceof CartHost) {
            return ((CartHost)getParentFragment()).getOrderPresenter();
        }
        return null;
    }

    /**
     * A null order is dropped and the loading state stays up. The activity's progress indicator is
     * hidden only when the host is a BaseActivity. OrderVo results go through onOrderLoaded, which
     * checks readiness itself, while ShortHistoryOrderVo results are checked here.
     */
    private void handleOrderResult(OrderPresenter presenter, OrderSummary order) {
        if (order == null) { return; }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).hideProgress();
        }

        if (order instanceof OrderVo) {
            onOrderLoaded((OrderVo)order);
        } else if (order instanceof ShortHistoryOrderVo) {
            if (isFragmentReady()) {
                showShortOrder((ShortHistoryOrderVo)order);
            }
        } else {
            // Unknown result types are routed into the presenter's own error path rather than
            // being thrown here.
            presenter.onError(new InvalidClassException("not supported class"));
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        priceView = findView(R.id.order_checkoutPrice);
        titleView = findView(R.id.order_checkoutTitle);
        detailsView = findView(R.id.order_checkoutDetails);
        loaderImage = findView(R.id.order_checkoutLoader);
        payButton = findView(R.id.payButton);
        confirmationView = findView(R.id.order_timeCustomText);
        approximateLayout = findView(R.id.approximate);
        approximateDateView = findView(R.id.approximate_date);
        approximateTimeView = findView(R.id.approximate_time);
    }

    /**
     * Reruns the full show path, so calling it again switches to content, replays the success
     * image and rebinds every field and the pay listener.
     */
    public void refreshOrder(OrderVo order) {
        onOrderLoaded(order);
    }

    private void onCheckoutClick(View v) {
        // The presenter is fetched at click time, so the click uses the parent attached when the
        // button is pressed.
        getOrderPresenter().pay();
    }

    private void onShortCheckoutClick(View v) {
        getOrderPresenter().pay();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.order.checkout");

        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.content_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        // Loading is shown before subscribing so the content stays hidden until an order has been
        // bound.
        stateController.showLoading();

        OrderPresenter presenter = getOrderPresenter();

        // No observeOn is applied, so both handlers run on whatever thread the presenter's Single
        // emits on. An error goes straight to presenter.onError, and the state controller is not
        // changed here.
        presenter.getOrderSingle()
                .subscribe(
                        order -> handleOrderResult(presenter, order),
                        presenter::onError
                );
    }

    /**
     * Content is revealed and the animation started before binding. If bindOrderDetails returns
     * early because the fragment is not ready, the content view is visible but unfilled.
     */
    private void showFullOrder(OrderVo order) {
        stateController.showContent();
        showSuccessAnimation();
        bindOrderDetails(order);
    }

    private void showShortOrder(ShortHistoryOrderVo order) {
        stateController.showContent();
        showSuccessAnimation();
        bindShortOrderDetails(order);
    }

    /**
     * The activity title becomes "#" plus the order number, for example number 42 gives "#42". The
     * confirmation view is changed only when the tenant phrase is non-empty; otherwise it keeps
     * its layout state.
     */
    private void bindOrderDetails(OrderVo order) {
        Activity activity = getActivity();
        if (!isFragmentReady() || activity == null) { return; }

        activity.setTitle("#" + order.number);

        priceView.setText(DateFormatter.formatPrice(order.amount, order.store));

        if (!TextUtils.isEmpty(order.store.tenant.confirmationPhrase)) {
            confirmationView.setText(order.store.tenant.confirmationPhrase);
            AnimationHelper.fadeIn(confirmationView, null);
        }

        AnimationHelper.fadeIn(priceView, null);
        AnimationHelper.slideIn(payButton, null, R.anim.slide_from_bottom);
        AnimationHelper.fadeIn(titleView, null);

        // For a scheduled order the approximate block shows a date from expectedTime and a time
        // window built from expectedTime and expectedIntervalInMinutes. For other orders the block
        // is removed from the layout.
        if (order.isScheduled()) {
            approximateLayout.setVisibility(View.VISIBLE);
            approximateDateView.setText(DateFormatter.formatTime(order.expectedTime, false));
            approximateTimeView.setText(DateFormatter.formatApproximateTime(order.expectedTime, order.expectedIntervalInMinutes));
        } else {
            approximateLayout.setVisibility(View.GONE);
        }

        // compareTo ignores scale, so 0.00 counts as zero. For example, amount 0.00 shows the
        // created phrase, and detailsView is neither faded in nor filled. Amount 350 shows the
        // upper title and the on-site details text.
        if (order.amount.compareTo(BigDecimal.ZERO) <= 0) {
            titleView.setText(R.string.checkout_order_created_phrase);
        } else {
            // handle On Site payment methods
            AnimationHelper.fadeIn(detailsView, null);
            titleView.setText(R.string.checkout_upper_title);
            detailsView.setText(R.string.checkout_title_onsite);
        }

        // The pay listener is attached last, so pay cannot be reached for an order whose bind
        // returned early.
        payButton.setOnClickListener(this::onCheckoutClick);
    }

    /**
     * Same steps as bindOrderDetails without the scheduled block, so approximateLayout keeps
     * whatever visibility it already has.
     */
    private void bindShortOrderDetails(ShortHistoryOrderVo order) {
        Activity activity = getActivity();
        if (!isFragmentReady() || activity == null) { return; }

        activity.setTitle("#" + order.number);

        priceView.setText(DateFormatter.formatPrice(order.amount, order.store));

        if (!TextUtils.isEmpty(order.store.tenant.confirmationPhrase)) {
            confirmationView.setText(order.store.tenant.confirmationPhrase);
            AnimationHelper.fadeIn(confirmationView, null);
        }

        AnimationHelper.fadeIn(priceView, null);
        AnimationHelper.slideIn(payButton, null, R.anim.slide_from_bottom);
        AnimationHelper.fadeIn(titleView, null);

        if (order.amount.compareTo(BigDecimal.ZERO) <= 0) {
            titleView.setText(R.string.checkout_order_created_phrase);
        } else {
            // handle On Site payment methods
            AnimationHelper.fadeIn(detailsView, null);
            titleView.setText(R.string.checkout_upper_title);
            detailsView.setText(R.string.checkout_title_onsite);
        }

        payButton.setOnClickListener(this::onShortCheckoutClick);
    }

    private void onOrderLoaded(OrderVo order) {
        if (!isFragmentReady()) { return; }

        showFullOrder(order);
    }

    /**
     * The layout resource is passed in the arguments under the layoutIdArg key rather than chosen
     * in this class.
     */
    public static CheckoutFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_checkout);
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On API 28 and above an animated image is decoded. Older versions get the static icon with no
     * color filter.
     */
    private void showSuccessAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            loadImageApi28();
        } else {
            loaderImage.setImageResource(R.drawable.ic_success);
        }
    }

    /**
     * If decoding fails, the error message is logged and the static icon is shown with the success
     * tint applied to the ImageView. On success the tint goes on the drawable itself, and a repeat
     * count of 0 makes the animation play once.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void loadImageApi28() {
        AnimatedImageDrawable drawable;
        Resources res = getResources();
        try {
            ImageDecoder.Source src = ImageDecoder.createSource(res, R.drawable.ic_success_anim);
            drawable = (AnimatedImageDrawable) ImageDecoder.decodeDrawable(src);
        } catch (IOException e) {
            ErrorLogger.logMessage(e.getMessage());
            loaderImage.setImageResource(R.drawable.ic_success);
            loaderImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_success_payment), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        loaderImage.setImageDrawable(drawable);
        drawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_success_payment), PorterDuff.Mode.SRC_ATOP);
        drawable.setRepeatCount(0);
        drawable.start();
    }
}
