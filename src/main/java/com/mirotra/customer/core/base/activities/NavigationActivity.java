package com.mirotra.customer.core.base.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mirotra.customer.core.browse.fragments.StoreListHolderFragment;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.history.adapters.HistoryAdapter;
import com.mirotra.customer.core.history.fragments.HistoryFragment;
import com.mirotra.customer.core.homescreen.fragments.HomeFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.promo.fragments.PromosFragment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The launcher: a bottom navigation whose tabs are the top-level {@link AppScreen}s. */
public class NavigationActivity extends BaseActivity2 implements HistoryAdapter.HistoryAdapterListener {

    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> showScreen(screenOf(item.getItemId())));
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.tab_home);
        }
    }

    /** Selects the screen's tab; a tab already selected shows its screen afresh. */
    public void openScreen(AppScreen screen) {
        for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
            int tabId = bottomNavigation.getMenu().getItem(i).getItemId();
            if (screenOf(tabId) == screen) {
                if (bottomNavigation.getSelectedItemId() == tabId) {
                    showScreen(screen);
                } else {
                    bottomNavigation.setSelectedItemId(tabId);
                }
            }
        }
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
                return HomeFragment.newInstance();
            case HISTORY:
                return HistoryFragment.newInstance();
            case PROMO:
                return PromosFragment.newInstance(false);
            case MENU:
                return StoreListHolderFragment.newInstance();
            default:
                return null;
        }
    }

    /** Opening an order from the history is the order screens' job, which this app has not yet. */
    @Override
    public void onHistoryOrderSelected(OrderDto order) {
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
