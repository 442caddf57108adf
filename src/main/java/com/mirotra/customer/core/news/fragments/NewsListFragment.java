/*
 * Shows a paged news list backed by NewsViewModel, which onCreate obtains scoped to this fragment.
 * onViewCreated sets up the toolbar, pull-to-refresh, the retry and empty-state controls and the
 * state switcher; then setupList creates the adapter and observes newsList and networkState, and
 * observeLoadState observes refreshState. refreshState drives the whole-screen loading, empty or
 * error view and the refresh spinner, while networkState is only passed to the adapter. A tapped
 * row opens the details screen through Navigator with the item's id and title.
 */
package com.mirotra.customer.core.news.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.adapters.OnNewsClickListener;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.LoadState;
import com.mirotra.customer.core.news.adapters.NewsAdapter;
import com.mirotra.customer.core.news.models.NewsViewModel;
import com.mirotra.customer.core.news.network.dto.NewsDto;

import analytics.Analytics;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class NewsListFragment extends BaseFragment implements OnNewsClickListener {

    private static final String TAG = "NewsListFragment";
    private TextView errorLabel;
    private NewsAdapter adapter;
    private LoadingStateController stateSwitcher;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Scoped to the fragment rather than its view, so it outlives view recreation while adapter
     * and views are rebuilt.
     */
    private NewsViewModel viewModel;


    private void observeLoadState() {
        // The view lifecycle owner removes the observer when the view is destroyed, so a rebuilt
        // view does not add a second one.
        viewModel.refreshState.observe(getViewLifecycleOwner(), this::renderLoadState);
    }

    private void setupList(RecyclerView recyclerView) {
        this.adapter = new NewsAdapter(this);
        // Retry requests from inside the list, through the adapter, go to the same viewModel.retry
        // as the error button.
        this.adapter.retryCallback = this::retry;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        viewModel.newsList.observe(getViewLifecycleOwner(), this::submitList);
        viewModel.networkState.observe(getViewLifecycleOwner(), this::updateLoadState);
    }

    private void renderLoadState(LoadState loadState) {
        // LOADING shows the spinner and the loading view, LOADED picks empty or content, and an
        // error shows the message; any other state changes nothing.
        if (loadState == LoadState.LOADING) {
            refreshLayout.setRefreshing(true);
            stateSwitcher.showLoading();
        } else if (loadState == LoadState.LOADED) {
            refreshLayout.setRefreshing(false);
            // Uses the list held at the moment LOADED arrives; a list that is null or has 0 items
            // shows the empty view, whose button calls refresh.
            PagedList<NewsDto> pagedList = viewModel.newsList.getValue();
            if (pagedList == null || pagedList.size() == 0) {
                stateSwitcher.showEmpty();
            } else {
                stateSwitcher.showContent();
            }
        } else if (loadState.isError()) {
            refreshLayout.setRefreshing(false);
            stateSwitcher.showError();
            errorLabel.setText(loadState.message);
        }
    }

    private void retry() {
        viewModel.retry();
    }

    private void submitList(PagedList<NewsDto> list) {
        this.adapter.submitList(list);
    }

    private void updateLoadState(LoadState loadState) {
        this.adapter.setNetworkState(loadState);
    }

    private void reload() {
        viewModel.refresh();
    }

//region UI EventHandlers/Listeners

    private void onRetryClicked(View v) {
        // The error screen's button retries, while the empty screen's button below starts a full
        // refresh.
        viewModel.retry();
    }

    private void onEmptyRetryClicked(View v) {
        viewModel.refresh();
    }

//endregion

    public static Fragment newInstance() {
        Fragment f = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.news_f_list);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onNewsClick(int position) {
        // A null item, for example a placeholder row, is ignored.
        NewsDto item = adapter.getItemAt(position);
        if (item == null) {
            return;
        }
        Navigator.openNewsDetails(getActivity(), item.newsId, item.title);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region ViewModel
        viewModel = (new ViewModelProvider(this)).get(NewsViewModel.class);
        //endregion
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.trackScreen("mirotra.customer.news.list");

        BaseNavigationActivity activity = getBaseActivity();
        // getBaseActivity must return a BaseNavigationActivity, which owns the toolbar setup and
        // the title.
        activity.setupToolbar(view.findViewById(R.id.app_toolbar));
        activity.setTitle(R.string.newsActivityTitle);

        RecyclerView recyclerView = view.findViewById(R.id.newsList);
        errorLabel = view.findViewById(R.id.error_label);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this::reload);

        View btn = view.findViewById(R.id.try_again_button);
        btn.setOnClickListener(this::onRetryClicked);

        TextView emptyLabel = view.findViewById(R.id.empty_label);
        emptyLabel.setText(R.string.news_empty);

        ImageView emptyIcon = view.findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.ic_news_empty);

        Button emptyButton = view.findViewById(R.id.empty_button);
        emptyButton.setText(R.string.try_again);
        emptyButton.setOnClickListener(this::onEmptyRetryClicked);

        // Unlike the details screen, the content view here is the RecyclerView itself, and an
        // empty view is added.
        this.stateSwitcher = (new LoadingStateController.StateViewControllerBuilder())
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(recyclerView)
                .errorView(view.findViewById(R.id.error_ui))
                .emptyView(view.findViewById(R.id.empty_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out).build();

        setupList(recyclerView);
        // Registered after the switcher, refreshLayout and errorLabel are set, since
        // renderLoadState uses all of them.
        observeLoadState();
    }
}
