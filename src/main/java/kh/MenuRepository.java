/*
 * Keeps menu state for the whole process in one singleton: the date chosen for each store's menu
 * and a one-shot item request. Each menu load reads the store's date when it is called, so
 * setSelectedDate must come before getCategories for the date to apply.
 */
package kh;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;

/** The stores' menus, each for the date the customer chose (none: now). */
public final class MenuRepository {

    private static final MenuRepository INSTANCE = new MenuRepository();

    private final Map<String, Date> selectedDates = new HashMap<>();
    /** The item the home screen asked for, opened in the next store menu the customer opens. */
    private String requestedItemId;

    private MenuRepository() {
    }

    public static MenuRepository getInstance() {
        return INSTANCE;
    }

    public Single<List<MenuCategoryDto>> getCategories(String storeId) {
        // Builds a new request on every call; no menu data is cached here.
        return Application.getInstance().getApi().getMenu(storeId, selectedDates.get(storeId));
    }

    /** The store menu's item with the id; none when the menu has no such item. */
    public Observable<MenuItemDto> findItem(String storeId, String menuItemId) {
        // Loads the whole menu, flattens the items through MenuCategoryDto.filterItems, and keeps
        // those whose id equals menuItemId; when nothing matches, the stream completes empty.
        return getCategories(storeId).toObservable()
                .flatMapIterable(categories -> MenuCategoryDto.filterItems(categories, ""))
                .filter(item -> item.menuItemId.equals(menuItemId));
    }

    public void requestItem(String menuItemId) {
        requestedItemId = menuItemId;
    }

    /** The item asked for, once. */
    public String takeRequestedItem() {
        // Reads and clears in one step, so only one menu opening acts on the request.
        String itemId = requestedItemId;
        requestedItemId = null;
        return itemId;
    }

    /** The date the store's menu is shown for, or null for now. */
    public Date getSelectedDate(String storeId) {
        return selectedDates.get(storeId);
    }

    public void setSelectedDate(String storeId, Date date) {
        // Putting null clears the choice, because get returns null in both cases.
        selectedDates.put(storeId, date);
    }

    /** The store's menu date, for the dialog that changes it. */
    public MenuDate getMenuForDate(String storeId) {
        return new MenuDate(storeId, selectedDates.get(storeId));
    }

    /** A store and the date its menu is shown for. */
    public static class MenuDate implements Serializable {
        public final String storeId;
        public final Date date;

        public MenuDate(String storeId, Date date) {
            this.storeId = storeId;
            this.date = date;
        }
    }
}
