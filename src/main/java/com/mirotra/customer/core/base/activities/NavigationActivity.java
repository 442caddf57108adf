package com.mirotra.customer.core.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.news.fragments.NewsListFragment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The launcher: a bottom navigation whose tabs are the top-level {@link AppScreen}s. */
public class NavigationActivity extends BaseActivity2 {

    /** An order to show on start, as after a payment. */
    public static final String EXTRA_ORDER_ID = "order_id";

    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> showScreen(screenOf(item.getItemId())));
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.tab_home);
            openOrderOf(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openOrderOf(intent);
    }

    private void openOrderOf(Intent intent) {
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        if (orderId != null) {
            Navigator.openOrder(this, orderId, null, null);
        }
    }

    /** Selects the screen's tab. */
    public void openScreen(AppScreen screen) {
        bottomNavigation.setSelectedItemId(tabOf(screen));
    }

    @Override
    public void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    private boolean showScreen(AppScreen screen) {
        Fragment fragment = createScreen(screen);
        if (fragment == null) {
            return false;
        }
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, screen.tag, false);
        return true;
    }

    private static Fragment createScreen(AppScreen screen) {
        switch (screen) {
            case HOME:
                return NewsListFragment.newInstance();
            default:
                return null;
        }
    }

    private static int tabOf(AppScreen screen) {
        switch (screen) {
            case MENU:
                return R.id.tab_menu;
            case PROMO:
                return R.id.tab_promo;
            case HISTORY:
                return R.id.tab_history;
            case PROFILE:
                return R.id.tab_profile;
            default:
                return R.id.tab_home;
        }
    }

    private static AppScreen screenOf(int tabId) {
        if (tabId == R.id.tab_menu) {
            return AppScreen.MENU;
        } else if (tabId == R.id.tab_promo) {
            return AppScreen.PROMO;
        } else if (tabId == R.id.tab_history) {
            return AppScreen.HISTORY;
        } else if (tabId == R.id.tab_profile) {
            return AppScreen.PROFILE;
        }
        return AppScreen.HOME;
    }
}
