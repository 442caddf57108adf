/*
 * Checks that the history adapter picks its order-row layout from the history_order_icons boolean
 * resource. The adapter is given a context whose Resources answer that one id with a chosen value
 * and defer to the app for every other lookup.
 */
package com.mirotra.customer.core.history.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryLayoutTest {

    /** The app's context with the build setting for the status icons turned to the value. */
    private static Context withOrderIcons(boolean icons) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.history_order_icons ? icons : super.getBoolean(id);
            }
        };
        // Wrapping the application instead of changing it keeps the override inside this one
        // context, so nothing else sees the forced value.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void orderRowsHaveTheIconOnlyWhereTheBuildSaysSo() {
        assertEquals(R.layout.history_li_order, HistoryAdapter.layoutProvider(withOrderIcons(false)).getHistoryLayout());
        assertEquals(R.layout.history_li_order_with_icon, HistoryAdapter.layoutProvider(withOrderIcons(true)).getHistoryLayout());
    }
}
