/*
 * A launcher activity that maps bottom-navigation tabs to top-level screens and opens an order
 * passed in its intent. A tab selection goes through screenOf to an AppScreen. showScreen then
 * builds that screen's fragment, empties the activity back stack and replaces the container's
 * screen. On first creation the home tab is selected and the order in the launch intent is opened;
 * later intents arrive in onNewIntent and open their order the same way.
 */
package com.mirotra.customer.core.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mirotra.customer.core.browse.fragments.StoreListHolderFragment;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.history.adapters.HistoryAdapter;
import com.mirotra.customer.core.history.fragments.HistoryFragment;
import com.mirotra.customer.core.homescreen.fragments.HomeFragment;
import com.mirotra.customer.core.profile.fragments.ProfileFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.promo.fragments.PromosFragment;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The launcher: a bottom navigation whose tabs are the top-level {@link AppScreen}s. */
public class NavigationActivity extends BaseNavigationActivity implements HistoryAdapter.HistoryAdapterListener, StoreLocationHost {

    /** An order to show on start, as after a payment. */
    public static final String EXTRA_ORDER_ID = "order_id";

    /**
     * Found in onCreate; methods that use it assume setContentView has already run.
     */
    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The listener returns what showScreen returns, and that value tells the view whether to
        // select the tab. A screen with no fragment leaves the selection unchanged.
        bottomNavigation.setOnItemSelectedListener(item -> showScreen(screenOf(item.getItemId())));
        // Runs only on a fresh start: after a recreation the fragment manager restores the shown
        // screen, and the order is not opened a second time.
        if (savedInstanceState == null) {
            // Selecting the tab fires the listener, which shows the home screen.
            bottomNavigation.setSelectedItemId(R.id.tab_home);
            openOrderOf(getIntent());
        }
    }

    /** Selects the screen's tab; a tab already selected shows its screen afresh. */
    public void openScreen(AppScreen screen) {
        // Walks every tab, because tab ids map to screens only through screenOf; any tab whose id
        // is unknown maps to HOME.
        for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
            int tabId = bottomNavigation.getMenu().getItem(i).getItemId();
            if (screenOf(tabId) == screen) {
                // For the tab that is already selected, showScreen runs directly and rebuilds the
                // screen; for any other tab, selecting it lets the listener show the screen.
                if (bottomNavigation.getSelectedItemId() == tabId) {
                    showScreen(screen);
                } else {
                    bottomNavigation.setSelectedItemId(tabId);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openOrderOf(intent);
    }

    private void openOrderOf(Intent intent) {
        // getStringExtra returns null when no order id was passed, so an ordinary launch opens
        // nothing.
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        if (orderId != null) {
            Navigator.openOrder(this, orderId, null, null);
        }
    }

    @Override
    public void hideBottomNavigation() {
        // GONE rather than INVISIBLE, so the layout gives the freed height to the other views.
        bottomNavigation.setVisibility(View.GONE);
    }

    private boolean showScreen(AppScreen screen) {
        Fragment fragment = createScreen(screen);
        if (fragment == null) {
            return false;
        }
        FragmentManager manager = getSupportFragmentManager();
        // When there are entries, popping from the first one inclusive empties the whole activity
        // stack (for example, all three of three entries go) before the new screen replaces the
        // container's one.
        if (manager.getBackStackEntryCount() > 0) {
            // By id: a pop without one is taken by the primary navigation fragment's own screens.
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Not added to the back stack, so back from a tab's screen does not return to the previous
        // tab.
        showFragment(fragment, screen.tag, false);
        return true;
    }

    private static Fragment createScreen(AppScreen screen) {
        // Each AppScreen listed here yields a new fragment; any other value gives null, which
        // showScreen reports as not handled.
        switch (screen) {
            case HOME:
                return HomeFragment.newInstance();
            case HISTORY:
                return HistoryFragment.newInstance();
            case PROMO:
                return PromosFragment.newInstance(false);
            case MENU:
                return StoreListHolderFragment.newInstance();
            case PROFILE:
                return ProfileFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public void onHistoryOrderSelected(OrderDto order) {
        Navigator.openOrder(this, order.orderId, null, null);
    }

    /**
     * Unknown ids, tab_home among them, fall through to HOME.
     */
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

    /** The store's place in the device's map app. */
    @Override
    public void showStoreLocation(StoreFullDto store) {
        // Builds a geo URI from the store's coordinates, with the URI-encoded address as the
        // query, for example geo:55.7,37.6?q=Main%20St. If no app can handle it, startActivity
        // throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + store.latitude + "," + store.longitude
                + "?q=" + Uri.encode(store.address))));
    }
}
