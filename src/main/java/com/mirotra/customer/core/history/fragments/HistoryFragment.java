/*
 * Shows the signed-in customer's orders in a paged list with pull-to-refresh. onViewCreated wires
 * the views bound in bindViews to a LoadingStateController, a HistoryAdapter and an
 * EndlessScrollListener, registers for order push updates and starts loadFirstPage. The first page
 * (offset 0, 10 orders) replaces the list, and its handlers switch the state view to content,
 * empty, error or contact-not-verified. Scrolling near the end calls loadMoreOrders, which appends
 * pages at the paginator's offset. Pushes, pull-to-refresh, retry and a verified contact all
 * reload from the first page.
 */
package com.mirotra.customer.core.history.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.push.PushManager;
import com.mirotra.customer.core.history.adapters.HistoryAdapter;
import com.mirotra.customer.core.history.misc.EndlessScrollListener;
import com.mirotra.customer.core.order.fragments.VerifyContactFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HistoryFragment extends BaseFragment implements PushManager.OrderStatusListener, VerifyContactFragment.OnContactVerifiedListener {

    /**
     * Also returned as the screen name by getScreenName.
     */
    private static final String TAG = "HistoryFragment";

    /////////////////////////////////////////////////////////////////////////
    // Properties
    /////////////////////////////////////////////////////////////////////////

    private Toolbar toolbar;

    RecyclerView ordersList;
    SwipeRefreshLayout refreshLayout;

    TextView errorLabel;
    private TextView additionalLabel;
    private AppCompatButton additionalButton;

    private HistoryAdapter adapter;

    /**
     * Shared by both load paths: it holds the loading flag, the last-page flag and the offset for
     * the next page, and it calls loadMoreOrders when the list scrolls far enough.
     */
    private EndlessScrollListener paginator;
    /**
     * Created in onViewCreated, so no load or handler may run before that; it switches among the
     * loading, content, error, empty and contact-not-verified views.
     */
    private LoadingStateController stateManager;

    /**
     * Holds only the latest first page; pages appended by onMoreOrdersLoaded go to the adapter,
     * not to this list.
     */
    private List<OrderDto> orders;

    /////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////

    private void resetPagination() {
        // Handed to the adapter as a callback in onViewCreated; the loading flag is cleared before
        // the reset so the paginator can request again.
        paginator.setLoading(false);
        paginator.reset();
    }
    /////////////////////////////////////////////////////////////////////////
    // Event handlers
    /////////////////////////////////////////////////////////////////////////

    private void onOrdersLoaded(List<OrderDto> data) {
        // A response can arrive after the view is destroyed; the bound view fields would then be
        // stale, so the result is dropped.
        if (getView() == null) {
            return;
        }

        paginator.setLoading(false);
        refreshLayout.setRefreshing(false);

        orders = data;
        adapter.setItems(data);
        // a page shorter than the requested size means there is nothing more to load
        boolean noMoreItems = orders.size() < 10;
        // For example, 10 orders leave the paginator open and show the loading footer, while 7
        // orders mark the last page and hide it.
        paginator.setLastPage(noMoreItems);
        adapter.setShowLoading(!noMoreItems);
        if (orders.isEmpty()) {
            stateManager.showEmpty();
        } else {
            stateManager.showContent();
        }
    }

    private void showVerifyContact() {
        // The tag must match the one onActivityResult uses to forward results to this dialog.
        VerifyContactFragment fragment = VerifyContactFragment.newInstance(false, true);
        fragment.show(getChildFragmentManager(), "VerifyContactFragment");
        registerDialog(fragment);
    }

    private void onOrdersFailed(Throwable err) {
        if (getView() == null) {
            return;
        }

        refreshLayout.setRefreshing(false);

        // Only the contact-not-verified error shows the additional view, whose button opens
        // verification; every other error shows the error view with a readable message.
        if (err instanceof PosErrorContainer && ((PosErrorContainer) err).hasError(ErrorCode.CONTACT_NOT_VERIFIED)) {
            stateManager.showAdditional();
        } else {
            stateManager.showError();
            errorLabel.setText(ErrorMessages.getErrorMessage(err, this).getMessage());
        }
    }

    private void onMoreOrdersLoaded(List<OrderDto> data) {
        if (getView() == null) {
            return;
        }

        // The footer is hidden before the rows are appended, then shown again only if this page
        // was full.
        adapter.setShowLoading(false);
        adapter.addItems(data);
        paginator.setLoading(false);
        // For example, pages of 10 and then 4 orders end paging after the second request.
        boolean noMoreItems = data.size() < 10;
        paginator.setLastPage(noMoreItems);
        adapter.setLoadError(false);
        adapter.setShowLoading(!noMoreItems);
    }

    private void onMoreOrdersFailed(Throwable err) {
        // Unlike a first-page failure, the loaded rows and the current state view stay as they
        // are; only the paginator and the adapter's error flag change.
        paginator.onLoadFailed();
        adapter.setLoadError(true);
    }

    private void onTryAgainClicked(View sender) {
        refresh();
    }

    private void onAdditionalButtonClicked(View sender) {
        showVerifyContact();
    }

    private void onEmptyButtonClicked(View sender) {
        openShopping();
    }

    /////////////////////////////////////////////////////////////////////////
    // Init
    /////////////////////////////////////////////////////////////////////////

    /**
     * Use this factory method to create a new instance.
     */
    public static Fragment newInstance() {
        Fragment fragment = new HistoryFragment();

        Bundle args = new Bundle();
        // The layout is passed through the arguments under "layoutIdArg" instead of being inflated
        // here.
        args.putInt("layoutIdArg", R.layout.history_f);
        fragment.setArguments(args);

        return fragment;
    }

    public HistoryFragment() {
    }

    private void openShopping() {
        Navigator.openMenu(requireContext());
    }

    void refresh() {
        loadFirstPage();
    }

    public void loadFirstPage() {
        // The list and the paginator are cleared before the request, so a reload never mixes old
        // and new pages.
        stateManager.showLoading();
        adapter.setItems(new ArrayList<>());
        paginator.clear();
        // onOrdersLoaded clears this flag when the page arrives.
        paginator.setLoading(true);
        refreshLayout.setRefreshing(true);

        // The subscription is collected in the base fragment's subscriptions, so it is tied to
        // that fragment's lifetime.
        subscriptions.add(Application.getInstance().getApi()
                .getOrders(0, 10)
                .subscribe(
                        this::onOrdersLoaded,
                        this::onOrdersFailed
                )
        );
    }

    private void loadMoreOrders() {
        adapter.setLoadError(false);
        paginator.setLoading(true);

        // The page size stays 10 here as well, which the "< 10" last-page checks in both handlers
        // rely on.
        subscriptions.add(Application.getInstance().getApi()
                .getOrders(paginator.getOffset(), 10)
                .subscribe(
                        this::onMoreOrdersLoaded,
                        this::onMoreOrdersFailed
                )
        );
    }

    @Override
    protected void bindViews(View rootView) {
        // Fills the fields that onViewCreated and the handlers use, so it must run before them.
        toolbar = findView(R.id.app_toolbar);
        ordersList = findView(R.id.list);
        refreshLayout = findView(R.id.refresh);
        errorLabel = findView(R.id.error_label);
        additionalLabel = findView(R.id.additional_label);
        additionalButton = findView(R.id.additional_button);
        setClickListener(R.id.try_again_button, this::onTryAgainClicked);
        setClickListener(R.id.additional_button, this::onAdditionalButtonClicked);
        setClickListener(R.id.empty_button, this::onEmptyButtonClicked);

        TextView emptyLabel = findView(R.id.empty_label);
        emptyLabel.setText(R.string.history_empty);

        ImageView emptyImage = findView(R.id.empty_icon);
        emptyImage.setImageResource(R.drawable.ic_history_empty);
        Button emptyButton = findView(R.id.empty_button);
        emptyButton.setText(R.string.start_shopping);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the result explicitly reports "order_canceled"; null data
        // means no reload.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            boolean orderCanceled = false;
            if (data != null) {
                orderCanceled = data.getBooleanExtra("order_canceled", false);
            }

            if (orderCanceled) {
                loadFirstPage();
            }
        } else if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            // The result is forwarded to the verification dialog only while it is still attached
            // under the tag set in showVerifyContact.
            Fragment verifyFragment = getChildFragmentManager().findFragmentByTag("VerifyContactFragment");
            if (verifyFragment != null) {
                verifyFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /////////////////////////////////////////////////////////////////////////
    //VerifyContactFragment.OnContactVerifiedListener implementation
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onContactVerified(VerifyContactFragment fragment, boolean codeConfirmed) {
        View view = getView();
        if (view != null) {
            // The reload is posted to the view's message queue instead of run at once;
            // codeConfirmed is not read, so any verification callback reloads.
            view.post(this::loadFirstPage);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // PushManager.OrderStatusListener implementation
    /////////////////////////////////////////////////////////////////////////

    /**
     * Called when order status was changed
     */
    @Override
    public void onOrderStatusChanged(OrderStatusChangedPayload payload) {
        View view = getView();
        if (view != null) { //may be null if the view is not there
            // The reload is posted, as in onContactVerified, and skipped when there is no view.
            view.post(this::loadFirstPage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.order.list");

        getBaseActivity().setupToolbar(toolbar);
        requireActivity().setTitle(R.string.historyTitle);

        additionalLabel.setText(R.string.history_contact_not_confirmed);
        additionalButton.setText(R.string.history_confirm_pohne);

        stateManager = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.list))
                .errorView(view.findViewById(R.id.error_ui))
                .emptyView(view.findViewById(R.id.empty_ui))
                .additionalView(view.findViewById(R.id.additional_ui_with_button))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews(); //remove all custom views from the toolbar area

        ordersList.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());

        ordersList.setItemAnimator(new DefaultItemAnimator());
        // The host activity is cast to HistoryAdapterListener, so it must implement that interface
        // or a ClassCastException is thrown here.
        adapter = new HistoryAdapter(getContext(), new ArrayList<>(), (HistoryAdapter.HistoryAdapterListener) getActivity(), this::resetPagination);
        ordersList.setAdapter(adapter);
        ordersList.setLayoutManager(lm);
        // The paginator reads scroll positions through the same layout manager that the list uses.
        paginator = new EndlessScrollListener(lm, this::loadMoreOrders);
        ordersList.addOnScrollListener(paginator);
        refreshLayout.setOnRefreshListener(this::loadFirstPage);

        // Paired with removeListener in onDestroyView, so push callbacks stop when the view goes
        // away.
        PushManager.getInstance().addListener(this);

        loadFirstPage();
    }

    @Override
    public void onDestroyView() {
        PushManager.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
