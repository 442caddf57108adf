/*
 * Shows one store found by a serialized query, with a loading, content or error state, the store's
 * name and address, and a child screen under them. The query travels in the arguments as JSON.
 * observeStore turns it into one cached repository request, shared by this screen's loadStore and
 * by its child screens through StoreProvider. Once the store arrives the menu becomes the child,
 * only once. The info button stacks the info screen over it, and a retry drops the cached request
 * so the next subscription asks again.
 */
package com.mirotra.customer.core.browse.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.fragments.MenuHolderFragment;
import com.mirotra.customer.core.store.fragments.StoreInfoFragment;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.Single;
import store.StoreProvider;

/**
 * The store a query finds: its name and address over the container of its own screens (the menu,
 * or the info its entry opens), which get the store from here as their {@link StoreProvider}.
 */
public class StoreDetailsFragment extends BaseHolderFragment implements StoreProvider {

    /**
     * Null until observeStore first runs, and again after a retry; while it is set, every
     * subscriber gets the result of the same single request.
     */
    private Single<StoreFullDto> store;
    private TextView nameView;
    private TextView addressView;
    private TextView errorLabel;
    private LoadingStateController stateController;

    /**
     * The base fragment reads the layout id from the arguments; the query is kept there as JSON,
     * so it survives the fragment being recreated.
     */
    public static StoreDetailsFragment newInstance(StoreQuery storeQuery) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.browse_f_store_details);
        args.putString("store_query", JsonUtils.toJson(storeQuery));
        StoreDetailsFragment fragment = new StoreDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Single<StoreFullDto> observeStore() {
        if (store == null) {
            // Reads the query back as StoreQueryImpl, whatever StoreQuery type was stored;
            // requireArguments throws if the fragment was not made through newInstance.
            StoreQueryImpl query = JsonUtils.getGson().fromJson(requireArguments().getString("store_query"), StoreQueryImpl.class);
            // cache replays the one result, or the one error, to later subscribers, so child
            // screens and re-subscriptions don't fetch again; this is why the retry must clear the
            // field.
            store = Application.getInstance().getStoreRepository().findStore(query).toObservable().cache().toSingle();
        }
        return store;
    }

    @Override
    protected void bindViews(View view) {
        nameView = findView(R.id.storeDetails_name);
        addressView = findView(R.id.storeDetails_address);
        errorLabel = findView(R.id.error_label);
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(findView(R.id.loading_ui))
                .contentView(findView(R.id.content_ui))
                .errorView(findView(R.id.error_ui))
                .build();
        setClickListener(R.id.storeDetails_info, v -> showFragment(StoreInfoFragment.newInstance(), "StoreInfoFragment", true));
        setClickListener(R.id.try_again_button, v -> {
            store = null;
            loadStore();
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.trackScreen("mirotra.customer.store.details");
        loadStore();
    }

    @Override
    protected String getScreenName() {
        return "StoreDetailsFragment";
    }

    private void loadStore() {
        stateController.showLoading();
        addSubscription(observeStore().subscribe(this::showStore, this::showError));
    }

    private void showStore(StoreFullDto store) {
        nameView.setText(store.name);
        addressView.setText(store.address);
        stateController.showContent();
        // A later successful load, such as after a retry, keeps the menu already shown instead of
        // adding a second one.
        if (getCurrentFragment() == null) {
            showFragment(MenuHolderFragment.newInstance(store.id), "MenuHolderFragment", false);
        }
    }

    private void showError(Throwable error) {
        errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
        stateController.showError();
    }
}
