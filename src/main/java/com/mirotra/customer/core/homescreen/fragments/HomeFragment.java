/*
 * Home screen whose content comes from a single getHomeContent request. onViewCreated sets up the
 * toolbar and a LoadingStateController that switches between the loading, content and error views,
 * then calls load. load shows the loading view and subscribes to the request; on success
 * showContent fills three lists and switches to content, and on failure the error view shows the
 * message. load also runs from the try-again button and after a successful login, and it needs
 * stateController, which exists only after onViewCreated.
 */
package com.mirotra.customer.core.homescreen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.AuthState;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.homescreen.adapters.CategoriesAdapter;
import com.mirotra.customer.core.homescreen.adapters.LoginAdapter;
import com.mirotra.customer.core.homescreen.adapters.NewsAdapter;
import com.mirotra.customer.core.homescreen.adapters.PromoAdapter;
import com.mirotra.customer.core.homescreen.network.dto.HomeContentDto;
import com.mirotra.customer.core.news.fragments.NewsListFragment;

import java.util.ArrayList;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The home screen: the sign-in row for a signed-out customer or the personal promos' progress for
 * a signed-in one, the featured menu items, the latest news and the way to all news.
 */
public class HomeFragment extends BaseFragment {

    /**
     * View references, filled in bindViews and used when content arrives.
     */
    private RecyclerView topList;
    private RecyclerView categoriesList;
    private RecyclerView newsList;
    private TextView errorLabel;
    private LoadingStateController stateController;

    /**
     * The layout id is passed in the arguments under "layoutIdArg" instead of being inflated here.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.home_f);
        Fragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        topList = findView(R.id.home_top);
        categoriesList = findView(R.id.home_categories);
        newsList = findView(R.id.home_news);
        errorLabel = findView(R.id.error_label);
        // Try-again reruns the same full load, including the loading view.
        setClickListener(R.id.try_again_button, v -> load());
        setClickListener(R.id.home_all_news, v -> getBaseActivity().showFragment(
                NewsListFragment.newInstance(), "NewsListFragment", true));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen name reported to analytics each time the view is created.
        Analytics.trackScreen("mirotra.customer.home");
        getBaseActivity().setupToolbar(findView(R.id.app_toolbar));
        requireActivity().setTitle(R.string.app_name);
        // Built here because it needs the views of this layout; load depends on it.
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(findView(R.id.loading_ui))
                .contentView(findView(R.id.content_ui))
                .errorView(findView(R.id.error_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();
        // Each new view requests fresh content; nothing is cached between views.
        load();
    }

    /** A sign-in from the login row brings the signed-in content. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload is needed because the top list's adapter is chosen from AuthState only when
        // content arrives.
        if (requestCode == RequestCodes.LOGIN_REQUEST && resultCode == Activity.RESULT_OK && isFragmentReady()) {
            load();
        }
    }

    private void load() {
        stateController.showLoading();
        // The request is kept through addSubscription. On failure, ErrorMessages turns the error
        // into the text shown on the label.
        addSubscription(Application.getInstance().getApi().getHomeContent().subscribe(this::showContent, error -> {
            stateController.showError();
            errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
        }));
    }

    private void showContent(HomeContentDto content) {
        // Signed-in customers get their personal promos, with an empty list standing in for null.
        // Signed-out customers get the login row.
        topList.setAdapter(AuthState.isLoggedIn()
                ? new PromoAdapter(content.personalPromos != null ? content.personalPromos : new ArrayList<>())
                : new LoginAdapter(requireActivity()));
        // Category tiles are sized from a dimension resource, in pixels.
        categoriesList.setAdapter(new CategoriesAdapter(content.categories,
                getResources().getDimensionPixelSize(R.dimen.home_category_size), CategoriesAdapter.FRAGMENT_TAG));
        newsList.setAdapter(new NewsAdapter(content.news));
        // Content is switched in only after all three adapters are set.
        stateController.showContent();
    }
}
