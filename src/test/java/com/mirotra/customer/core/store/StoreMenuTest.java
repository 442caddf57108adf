/*
 * Runs the store menu screens end to end against the server from OrderTestBase: the store's info,
 * the QR order, the category grid and its subcategories, search, the item sheet with modifiers and
 * weights, paying, and opening a category directly. Most tests begin with openStore, which goes
 * from the launcher through the menu tab to store s1. From there, openCategory and openItem walk
 * down to the item sheet, and the names and tapRow helpers read and click rows. Those helpers see
 * only the rows currently laid out, not the adapter's full count, so every read is preceded by a
 * scroll or a waitFor. Some tests change server.data() before they open the store, so the store
 * loads with those changes.
 */
package com.mirotra.customer.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.OrderTestBase;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.fragments.MenuHolderFragment;
import com.mirotra.customer.core.store.fragments.MenuItemFragment;
import com.mirotra.customer.core.base.activities.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A store's menu and info, reached from the store list. */
public class StoreMenuTest extends OrderTestBase {

    /** Launcher, Menu tab, tap on store s1, whose menu comes up. */
    private void openStore() {
        // Sets the activity field that OrderTestBase provides and every helper here reads, so
        // openStore or a test's own build must run before any of them.
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_menu).performClick();
        openFirstStore(activity);
        // "Burger Monday" is one of the store's promo tiles, which come first in the grid, so this
        // waits for the grid's first rows and not for its categories.
        waitFor(() -> names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Burger Monday"));
    }

    /** The texts of the rows' views, for the rows laid out. */
    private List<String> names(int listId, int textId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        // getChildCount counts only the rows currently attached. A missing list gives an empty
        // result, so waitFor can poll before the screen exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    private void tapRow(int listId, int textId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // contentEquals compares the CharSequence directly. Rows that lack the text view are
            // skipped rather than failing.
            if (text != null && name.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Thrown when no laid-out row has the name. A row that is in the adapter but scrolled off
        // screen is not found either.
        throw new AssertionError("no row " + name);
    }

    /** The category's items list, from the grid. */
    private void openCategory(String name) {
        RecyclerView grid = activity.findViewById(R.id.restaurant_menu_categories_list);
        // The 13 promo tiles come before the categories, so scrolling to the last position brings
        // the category rows into layout before the search.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains(name));
        tapRow(R.id.restaurant_menu_categories_list, R.id.menuCategory_name, name);
    }

    private MenuItemFragment openItem(String category, String item) {
        openCategory(category);
        waitFor(() -> names(R.id.restaurantMenuItemsList, R.id.menuItem_name).contains(item));
        tapRow(R.id.restaurantMenuItemsList, R.id.menuItem_name, item);
        // Waits for the sheet's view as well as the fragment itself, because callers read views
        // from it at once.
        waitFor(() -> sheet() != null && sheet().getView() != null);
        return sheet();
    }

    private MenuItemFragment sheet() {
        // Returns null after the sheet closes, which is what the tests wait for after a successful
        // add.
        return findItemSheet(activity.getSupportFragmentManager());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void storeInfoShowsTheStoreAndDialsItsPhone() {
        openStore();
        activity.findViewById(R.id.storeDetails_info).performClick();
        waitFor(() -> activity.findViewById(R.id.store_infoPhone) != null && activity.findViewById(R.id.store_infoPhone).isShown());
        View info = activity.findViewById(R.id.store_aboutUsLayout).getRootView();
        // The info page's values all come from store s1 in the server's data; the root view is
        // taken so that every id is found in the same window.
        assertEquals("P", text(info, R.id.store_placeholder));
        assertEquals("store1@papaburgers.example", text(info, R.id.store_infoEmail));
        assertEquals("Burgers grilled on charcoal since 2010.", text(info, R.id.store_infoDescriptionFulltext));
        assertEquals("120 points", text(info, R.id.store_points));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.store_ratingBar)).getRating(), 0.01);
        info.findViewById(R.id.store_infoPhoneClickable).performClick();
        // The phone row starts a dial intent, not a call, and the number is its URI's
        // scheme-specific part.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 495 000-00-01", dial.getData().getSchemeSpecificPart());
        info.findViewById(R.id.store_infoAddressClickable).performClick();
        // The address row opens a geo: URI that begins with the store's coordinates.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("geo:55.7558,37.6513"));
    }

    @Test
    public void backFromStoreInfoReturnsToTheStoreMenu() {
        openStore();
        activity.findViewById(R.id.storeDetails_info).performClick();
        waitFor(() -> activity.findViewById(R.id.store_infoPhone) != null && activity.findViewById(R.id.store_infoPhone).isShown());
        // A back press from the info page must return to the store's grid, with the store's name
        // still in the header.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Burger Monday"));
        assertEquals("Papa Burgers Arbat", text(activity.getWindow().getDecorView(), R.id.storeDetails_name));
    }

    @Test
    public void theQrButtonOpensTheOrderAtTheScannedTable() {
        // The flag is set before openStore, so the store loads with the QR button shown.
        server.data().getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("qrOrder", true);
        openStore();
        activity.findViewById(R.id.qr_fab).performClick();
        AlertDialog scan = (AlertDialog) ShadowDialog.getLatestDialog();
        // The scan dialog takes the table as typed text, and the test expects it to arrive
        // unchanged as the order screen's "vd_id" argument.
        findEditText(scan.getWindow().getDecorView()).setText("t5");
        scan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment") != null);
        assertEquals("t5", activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment").requireArguments().getString("vd_id"));
    }

    @Test
    public void menuShowsTheStoreTitlePromosCategoriesAndTheCartCount() {
        // Two lines with quantities 2 and 1: the toolbar shows 2, which is the number of lines and
        // not the 3 units.
        saveDraft(item("m3", "Lemonade", "2.50", 2), item("m4", "Cookie", "1.50", 1));
        openStore();
        assertEquals("Papa Burgers Arbat", activity.getSupportActionBar().getTitle().toString());
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.toolbar_cartQuantity));
        RecyclerView grid = activity.findViewById(R.id.restaurant_menu_categories_list);
        // 13 promos of the store, then its categories without "New" (the store hides it)
        assertEquals(13 + 4, grid.getAdapter().getItemCount());
        assertTrue(names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Burger Monday"));
        // No later date has been chosen, so the menu's date label reads "Now".
        assertEquals("Now", text(activity.getWindow().getDecorView(), R.id.menu_futureDate));
    }

    @Test
    public void subCategoriesOpenInPlaceBackWalksUpAndALeafShowsItsItems() {
        openStore();
        // Salads has subcategories; they open in the same grid instead of an items list, and back
        // leaves them for the store's top grid.
        openCategory("Salads");
        waitFor(() -> names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Warm salads"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Burger Monday"));
        // Drinks has no subcategories, so it opens the items list.
        openCategory("Drinks");
        // the mulled wine is on the menu from a later day only
        waitFor(() -> names(R.id.restaurantMenuItemsList, R.id.menuItem_name).size() == 2);
        assertEquals("Lemonade", names(R.id.restaurantMenuItemsList, R.id.menuItem_name).get(0));
    }

    @Test
    public void searchNeedsTwoLettersSaysWhenNothingIsFoundAndFiltersTheItems() {
        saveDraft(item("m3", "Lemonade", "2.50", 2));
        openStore();
        SearchView search = ((View) activity.findViewById(R.id.toolbar_cartButton).getParent()).findViewById(R.id.searchView);
        View query = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // The focus change is called by hand; it opens the search screen, whose own cart button is
        // then used to find that screen's views.
        query.getOnFocusChangeListener().onFocusChange(query, true);
        waitFor(() -> activity.findViewById(R.id.menu_cartButton) != null);
        // One letter is not enough to search, so the screen shows a hint instead of results.
        search.setQuery("l", false);
        TextView empty = ((View) activity.findViewById(R.id.menu_cartButton).getParent()).findViewById(R.id.empty_ui);
        waitFor(empty::isShown);
        assertEquals("Type two letters or more to search the menu", empty.getText().toString());
        search.setQuery("xyz", false);
        waitFor(() -> "Nothing found".contentEquals(empty.getText()));
        // The query in capitals still finds the two burgers, so the search ignores case.
        search.setQuery("BUR", false);
        waitFor(() -> names(R.id.restaurantMenuItemsList, R.id.menuItem_name).size() == 2);
        assertEquals("Classic burger", names(R.id.restaurantMenuItemsList, R.id.menuItem_name).get(0));
        // The draft has one line of quantity 2, and the button counts lines, so it reads 1.
        assertEquals("Cart (1)", text(activity.getWindow().getDecorView(), R.id.menu_cartButton));
    }

    @Test
    public void itemSheetAsksForTheMandatoryModifierThenAddsTheLineWithItsModifiers() {
        openStore();
        MenuItemFragment sheet = openItem("Burgers", "Classic burger");
        View view = sheet.getView();
        assertEquals("Classic burger", text(view, R.id.itemName));
        assertEquals("250 g", text(view, R.id.item_weight));
        assertEquals(2, ((android.view.ViewGroup) view.findViewById(R.id.allergens_and_attr_block)).getChildCount());
        assertEquals("$8.50", text(view, R.id.item_price));
        // The mandatory modifier has not been chosen yet, so the add is refused: the sheet stays
        // open and no draft exists for s1.
        view.findViewById(R.id.add_button).performClick();
        // A condition that is always true just runs the looper once, so any delayed close or save
        // would have happened before the checks.
        waitFor(() -> true);
        assertNotNull(sheet.getView());
        assertEquals(null, Application.getInstance().getOrderManager().findDraft("s1"));

        chip(view, "House sauce").performClick();
        chip(view, "Extra cheese").performClick();
        // Choosing the two modifiers raises the price shown from $8.50 to $9.80 before the add.
        assertEquals("$9.80", text(view, R.id.item_price));
        view.findViewById(R.id.add_button).performClick();
        waitFor(() -> sheet() == null);
        // The new line keeps the chosen common modifier and the chosen related modifier in
        // separate lists.
        OrderItem line = Application.getInstance().getOrderManager().findDraft("s1").orderItems.get(0);
        assertEquals("md1", line.commonModifiers.get(0).modifierId);
        assertEquals("rm1", line.relatedModifiers.get(0).modifierId);
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.toolbar_cartQuantity));
    }

    @Test
    public void aWeighedItemTakesItsAmountAndPricesItWithItsModifiers() {
        openStore();
        View view = openItem("By weight", "Shrimp").getView();
        EditText amount = view.findViewById(R.id.measureAmount);
        // A lone "." is not an amount, so the add shows the warning and leaves the sheet open.
        amount.setText(".");
        view.findViewById(R.id.add_button).performClick();
        assertTrue(view.findViewById(R.id.measure_warning).isShown());
        // the sheet's example: 10 and promo 8 at weight 0.5 give 5 and 4; a modifier of 1 gives 6 and 5
        amount.setText("0.5");
        assertEquals("$5.00", text(view, R.id.item_price));
        assertEquals("$4.00", text(view, R.id.item_priceWithPromo));
        chip(view, "Garlic sauce").performClick();
        assertEquals("$6.00", text(view, R.id.item_price));
        assertEquals("$5.00", text(view, R.id.item_priceWithPromo));
        // With a promo price present, the regular price is shown struck through.
        assertTrue((((TextView) view.findViewById(R.id.item_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        view.findViewById(R.id.add_button).performClick();
        waitFor(() -> Application.getInstance().getOrderManager().findDraft("s1") != null);
        OrderDto draft = Application.getInstance().getOrderManager().findDraft("s1");
        // toPlainString shows the weight as the typed amount, with no exponent.
        assertEquals("0.5", draft.orderItems.get(0).weight.toPlainString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payingAtTheStoreOpensTheHistoryAndDropsTheMenusWaitingSearch() {
        // Paying needs a signed-in customer, so the session is stored before the activity is
        // built.
        signIn();
        openStore();
        View sheet = openItem("Burgers", "Classic burger").getView();
        chip(sheet, "House sauce").performClick();
        sheet.findViewById(R.id.add_button).performClick();
        waitFor(() -> sheet() == null);
        activity.findViewById(R.id.toolbar_cartButton).performClick();
        waitFor(() -> rows(R.id.cartList) > 0);
        activity.findViewById(R.id.proceedButton).performClick();
        waitFor(() -> rows(R.id.orderItemsList) > 1);
        activity.findViewById(R.id.payButton).performClick();
        // The verification code is read back from the server's data, so the test waits until the
        // server has stored it and the dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && server.data().has("verificationCode"));
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(verify.getWindow().getDecorView()).setText(server.data().get("verificationCode").getAsString());
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the code is accepted, the button's label becomes "Pay", and it is clicked a second
        // time to choose how to pay.
        waitFor(() -> visible(R.id.payButton) && text(R.id.payButton).equals("Pay"));
        activity.findViewById(R.id.payButton).performClick();
        waitFor(() -> child("PaymentInstrumentBottomSheet") != null);
        ((ViewGroup) child("PaymentInstrumentBottomSheet").getView()).getChildAt(2).performClick();
        // the order screens give way to the history, bringing the store menu's view back for a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HistoryScreen"));
        // The history screen replaces the order screens rather than being pushed over them, so the
        // back stack is empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aCategoryOpensDirectly() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Opens the menu holder straight at category c2 of store s1, without going through the
        // store list or the grid.
        activity.showFragment(MenuHolderFragment.newInstanceForCategory("s1", "c2", null), "MenuHolderFragment", true);
        waitFor(() -> names(R.id.restaurantMenuItemsList, R.id.menuItem_name).contains("Lemonade"));
    }

    @Test
    public void theOpenMenuMarkerShowsTheCategoriesAsTheMenusFirstScreen() {
        // With categoriesList on, the "open_menu" marker shows the categories as rows of the items
        // list, which is why the list id and the row text id differ here.
        server.data().getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("categoriesList", true);
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.showFragment(MenuHolderFragment.newInstanceForCategory("s1", "open_menu", null), "MenuHolderFragment", true);
        waitFor(() -> names(R.id.restaurantMenuItemsList, R.id.menuCategory_name).contains("Burgers"));
        // the categories are the menu's first screen, not a category pushed over an empty one
        assertEquals(0, activity.getSupportFragmentManager().findFragmentByTag("MenuHolderFragment")
                .getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFailedStoreLoadShowsTheErrorAndRetries() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // s99 is not in the server's data, so the first load fails and shows the holder's error
        // view.
        activity.showFragment(MenuHolderFragment.newInstance("s99"), "MenuHolderFragment", true);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MenuHolderFragment") != null);
        View holder = activity.getSupportFragmentManager().findFragmentByTag("MenuHolderFragment").requireView();
        waitFor(() -> holder.findViewById(R.id.holder_errorUi).isShown());
        // The store is deep-copied, so giving it the id s99 leaves s1 unchanged; the menu of s1 is
        // shared under the new key.
        com.google.gson.JsonObject store = server.data().getAsJsonArray("stores").get(0).getAsJsonObject().deepCopy();
        store.addProperty("id", "s99");
        server.data().getAsJsonArray("stores").add(store);
        server.data().getAsJsonObject("menu").add("s99", server.data().getAsJsonObject("menu").get("s1"));
        holder.findViewById(R.id.try_again_button).performClick();
        // the copy has no promos of its own, so its grid starts with the categories
        waitFor(() -> !holder.findViewById(R.id.holder_errorUi).isShown()
                && names(R.id.restaurant_menu_categories_list, R.id.menuCategory_name).contains("Burgers"));
    }

    private static View chip(View root, String name) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, whatever the case. The
        // first match is returned, and get(0) throws if nothing matches.
        root.findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }
}
