/*
 * MenuPresenter keeps one store's menu screen state and edits that store's draft order. The store
 * is loaded once and cached unless a reload is forced. Opened categories form a stack in
 * MenuState, which decides the title and what filterCategories returns. Adding and removing items
 * edits the draft that orderModel holds for storeId. Lines without modifiers are counted up or
 * down, while weighed items or items with options get a new line each time. Every save ends in
 * refresh, which pushes the cart state to the view.
 */
package com.mirotra.customer.core.store.injection.presenter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import analytics.Analytics;
import cart.CartState;
import menudata.MenuState;
import modifieritems.ModifierSelection;
import rx.Single;
import rx.functions.Action0;
import views.MenuView;

/**
 * The menu of one store: the store, the categories opened, the title, and the store's draft
 * order in the cart, which the items chosen here go into.
 */
public class MenuPresenter {

    private final MenuView view;
    private final String storeId;
    private final OrderModel orderModel;
    private StoreFullDto store;
    /**
     * The stack of opened categories, innermost last; saveState and restoreState hand over this
     * very object.
     */
    private MenuState state = new MenuState();
    /**
     * The last title set by setStoreTitle or setTitle, which getTitle uses when no category is
     * open.
     */
    private String title;

    public MenuPresenter(MenuView view, String storeId, OrderModel orderModel) {
        this.view = view;
        this.storeId = storeId;
        this.orderModel = orderModel;
    }

    /** The store, from the server the first time or when forced. */
    public Single<StoreFullDto> loadStore(boolean force) {
        // Only a successful load fills the cache, so calls made before the first one succeeds each
        // go to the server.
        if (store != null && !force) {
            return Single.just(store);
        }
        return Application.getInstance().getApi().getStore(storeId).doOnSuccess(loaded -> store = loaded);
    }

    public StoreFullDto getStore() {
        return store;
    }

    /** A category with sub-categories is opened in place; the view is told either way. */
    public void selectCategory(MenuCategoryDto category) {
        // Only categories with sub-categories go on the stack; a leaf category is reported to the
        // view but leaves the stack unchanged.
        if (category.menuCategories != null && !category.menuCategories.isEmpty()) {
            state.categories.add(category);
        }
        view.onCategorySelected(category);
    }

    public void openItem(MenuItemDto item) {
        view.openItemDetails(item, store);
    }

    /** Back out of the innermost category. */
    public void popState() {
        // Does nothing on an empty stack, so extra back presses at the top level are harmless.
        if (!state.categories.isEmpty()) {
            state.categories.remove(state.categories.size() - 1);
        }
    }

    public MenuCategoryDto getSelectedCategory() {
        return state.categories.isEmpty() ? null : state.categories.get(state.categories.size() - 1);
    }

    /** The categories to show: the menu's, or the sub-categories of the one opened; a list the caller may change. */
    public List<MenuCategoryDto> filterCategories(List<MenuCategoryDto> categories) {
        MenuCategoryDto selected = getSelectedCategory();
        // The opened category is looked up by id in the list passed in, so a menu that lost it
        // falls back to the top-level list.
        MenuCategoryDto opened = selected == null ? null : find(categories, selected.id);
        return new ArrayList<>(opened == null ? categories : opened.menuCategories);
    }

    /**
     * Depth-first search that returns the first category with the id; category ids must not be
     * null here.
     */
    private static MenuCategoryDto find(List<MenuCategoryDto> categories, String id) {
        for (MenuCategoryDto category : categories) {
            MenuCategoryDto found = category.id.equals(id) ? category
                    : category.menuCategories == null ? null : find(category.menuCategories, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the live state object and not a copy, so later changes to the stack also show in
     * what was saved.
     */
    public MenuState saveState() {
        return state;
    }

    public void restoreState(MenuState state) {
        this.state = state;
    }

    public void setStoreTitle(String name, Action0 action) {
        title = name;
        view.setTitleWithAction(name, action);
    }

    public void setTitle(String title) {
        this.title = title;
        view.setTitleText(title);
    }

    /** The innermost category's name, else the store's. */
    public String getTitle() {
        MenuCategoryDto selected = getSelectedCategory();
        // For example, with "Pizza" opened the title is "Pizza"; after popState empties the stack
        // it is the stored store title again.
        return selected != null ? selected.name : title;
    }

    /** The menu is the screen's one page; showing it brings the cart up to date. */
    public void setCurrentPage(int page) {
        refresh();
    }

    public void onFutureDateClick() {
        view.showFutureMenuDate(storeId);
    }

    /** The draft lost the items the menu no longer has; the cart shows it. */
    public void onItemsUnavailable() {
        refresh();
    }

    public void onMenuItemOpened(String menuItemId) {
        Analytics.logEvent("mirotra.customer.menuItem.opened " + menuItemId);
    }

    public CartState getState() {
        // Reads the draft from orderModel and does not create one, so an empty cart gives a count
        // of 0.
        OrderDto draft = orderModel.findDraft(storeId);
        // While the store has not loaded, ordering is treated as available.
        return new CartState(store == null || store.isOrderingAvailable(), draft == null ? 0 : draft.getItemCount());
    }

    public void refresh() {
        view.updateToolbar(getState());
    }

    public void openCart() {
        Navigator.openOrder(Application.getInstance().getCurrentActivity(), null, storeId, null);
    }

    /** A new order line of the item with the modifiers; quantity is the weight of a weighed item, else the count. */
    public void addItem(MenuItemVo item, BigDecimal quantity, ModifierSelection options, String weight) {
        // Always a new line, even when an identical line already exists.
        OrderItem line = newLine(item, quantity);
        if (options != null) {
            line.commonModifiers = options.common;
            line.relatedModifiers = options.related;
        }
        save(line);
    }

    /** One more of the item without modifiers (a new line for a weighed one), then its count in the cart. */
    public void addMenuItem(MenuItemVo item, BigDecimal weight, ModifierSelection options, String weightText) {
        // Weighed items never look for an existing line, so each add creates its own line.
        OrderItem line = item.weightable ? null : plainLine(item);
        if (line == null) {
            addItem(item, weight, options, weightText);
        } else {
            // The existing line is changed in place and the draft is saved without adding a line,
            // so 2 becomes 3.
            line.quantity = line.quantity.add(BigDecimal.ONE);
            save(null);
        }
        // Reports the count of the plain line only; lines with modifiers or a weight are not
        // included.
        view.onQuantityChanged(countOf(item));
    }

    public void addWeightableItem(MenuItemVo item, BigDecimal amount) {
        addMenuItem(item, amount, null, null);
    }

    public void addItem(MenuItemDto item, BigDecimal amount) {
        addMenuItem(new MenuItemVo(item), amount, null, null);
    }

    /** One less of the item without modifiers; the line goes at none. */
    public void removeMenuItem(MenuItemVo item) {
        OrderItem line = plainLine(item);
        if (line != null) {
            // A count of 1 drops to 0 here, and the line is then removed from the draft.
            line.quantity = line.quantity.subtract(BigDecimal.ONE);
            if (line.quantity.signum() <= 0) {
                draft().orderItems.remove(line);
            }
            save(null);
        }
        // Reported even when no plain line was found, in which case the count is 0.
        view.onQuantityChanged(countOf(item));
    }

    /** A new cart line of the item at its promo price. */
    public static OrderItem newLine(MenuItemVo item, BigDecimal quantity) {
        OrderItem line = new OrderItem();
        // Each line gets a fresh random id, which the modifiers screen later uses to find the line
        // being edited.
        line.orderItemId = UUID.randomUUID().toString();
        line.menuItemId = item.menuItemId;
        line.name = item.name;
        line.price = item.getPromoPrice();
        // For weighed items the amount is kept as weight and the count is fixed at 1; for example
        // 0.5 gives weight 0.5 and quantity 1, while a plain item with 3 gives quantity 3, or 1
        // when quantity is null.
        line.weight = item.weightable ? quantity : null;
        line.quantity = item.weightable || quantity == null ? BigDecimal.ONE : quantity;
        return line;
    }

    /** The line of the item without modifiers, or null. */
    private OrderItem plainLine(MenuItemVo item) {
        // Returns the first matching line; a line with a weight or any modifier never matches.
        for (OrderItem line : draft().orderItems) {
            if (line.menuItemId.equals(item.menuItemId) && line.weight == null
                    && (line.commonModifiers == null || line.commonModifiers.isEmpty())
                    && (line.relatedModifiers == null || line.relatedModifiers.isEmpty())) {
                return line;
            }
        }
        return null;
    }

    private int countOf(MenuItemVo item) {
        OrderItem line = plainLine(item);
        // intValue drops any fraction, so the count is always whole.
        return line == null ? 0 : line.quantity.intValue();
    }

    private OrderDto draft() {
        // Builds a fresh empty draft for storeId when none exists; that draft is only kept if save
        // passes it to saveDraft.
        OrderDto draft = orderModel.findDraft(storeId);
        if (draft == null) {
            draft = new OrderDto();
            draft.storeId = storeId;
        }
        if (draft.orderItems == null) {
            draft.orderItems = new ArrayList<>();
        }
        return draft;
    }

    private void save(OrderItem newLine) {
        OrderDto draft = draft();
        // The cached store, which may still be null, is attached to the draft on every save.
        draft.store = store;
        if (newLine != null) {
            draft.orderItems.add(newLine);
        }
        orderModel.saveDraft(draft);
        // Saving always refreshes the toolbar, so the cart button follows every change.
        refresh();
    }
}
