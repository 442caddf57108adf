/*
 * Shared fixtures for the order tests. The static helpers write a draft straight into the
 * application's order manager. open builds a NavigationActivity and asks Navigator to show the
 * order. The lookup helpers read views of that activity. Every test calls saveDraft before open
 * and open before any view helper, because those helpers all use the activity field. The helpers
 * use waitFor, inherited from ServerTestBase, so loading and layout can finish before a view is
 * read.
 */
package com.mirotra.customer.core.order;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.OrderingModifierRequestDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Drafts as the menu leaves them, and the order screens opened the way the app opens them. */
public abstract class OrderTestBase extends ServerTestBase {

    /**
     * Set by open and read by every view helper; it is null until open runs.
     */
    protected NavigationActivity activity;

    /** The draft of store s1 with the items, e.g. item("m1", 1, "md1"). */
    protected static void saveDraft(OrderItem... items) {
        // Always store s1 in USD. The store carries only its id and the tenant currency that
        // prices are formatted with, so a test needing another store reads this draft back and
        // re-saves it.
        OrderDto draft = new OrderDto();
        draft.storeId = "s1";
        draft.store = new StoreFullDto();
        draft.store.id = "s1";
        draft.store.tenant = new TenantFullDto();
        draft.store.tenant.currency = "USD";
        // Copied into a growable ArrayList rather than kept as the fixed-size Arrays.asList view.
        draft.orderItems = new ArrayList<>(java.util.Arrays.asList(items));
        Application.getInstance().getOrderManager().saveDraft(draft);
    }

    protected static OrderItem item(String menuItemId, String name, String price, int quantity, String... modifiers) {
        OrderItem item = new OrderItem();
        // a line id, as the menu gives each line
        item.orderItemId = java.util.UUID.randomUUID().toString();
        item.menuItemId = menuItemId;
        item.name = name;
        item.price = new BigDecimal(price);
        item.quantity = BigDecimal.valueOf(quantity);
        item.commonModifiers = new ArrayList<>();
        // Only md1 is told apart: it becomes extra cheese at 1.00, and any other id becomes bacon
        // at 1.50, each with quantity 1. A burger at 8.50 with md1 is therefore 9.50 a unit.
        for (String modifierId : modifiers) {
            OrderingModifierRequestDto modifier = new OrderingModifierRequestDto();
            modifier.modifierId = modifierId;
            modifier.name = modifierId.equals("md1") ? "Extra cheese" : "Bacon";
            modifier.price = new BigDecimal(modifierId.equals("md1") ? "1.00" : "1.50");
            modifier.quantity = 1;
            item.commonModifiers.add(modifier);
        }
        return item;
    }

    /** The launcher, signed in or not, with the order of the store (or the placed order) opened. */
    protected void open(boolean signedIn, String orderId) {
        open(signedIn, orderId, "s1");
    }

    protected void open(boolean signedIn, String orderId, String storeId) {
        // Signing in happens before the activity is built, so the screen starts signed in.
        if (signedIn) {
            signIn();
        }
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // A null orderId opens the store's draft, and an id such as o1002 opens that placed order;
        // the last argument is always null here.
        Navigator.openOrder(activity, orderId, storeId, null);
    }

    /** The order screen of a one-burger draft of store s1, priced. */
    protected void openOrder() {
        saveDraft(item("m1", "Classic burger", "8.50", 1));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) > 0);
        activity.findViewById(R.id.proceedButton).performClick();
        // Waits for more than one row, not just a non-empty list, before treating the order as
        // priced.
        waitFor(() -> rows(R.id.orderItemsList) > 1);
    }

    protected boolean visible(int id) {
        View view = activity.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden screen
        // counts as not visible.
        return view != null && view.isShown();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int rows(int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Returns -1, not 0, for a missing, adapterless or hidden list. A wait for a count
        // therefore cannot be met by a list on a screen that has been left.
        return list == null || list.getAdapter() == null || !list.isShown() ? -1 : list.getAdapter().getItemCount();
    }

    /** The text of the row's view with the id, once the list has laid the row out. */
    protected String rowText(int listId, int position, int id) {
        RecyclerView list = activity.findViewById(listId);
        // The adapter can report items before layout binds their holders, so this waits for the
        // holder. The list is not scrolled, so the row must already be within the laid-out part.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 reads the row view itself as the TextView.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    protected Fragment child(String tag) {
        // Order screens are child fragments of OrderHolderFragment, so tags are looked up in its
        // child manager; the result is null when the holder is absent.
        Fragment holder = activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment");
        return holder == null ? null : holder.getChildFragmentManager().findFragmentByTag(tag);
    }
}
