/*
 * Contract that the menu presenter drives on the menu screen. Through it the presenter selects
 * categories, sets search visibility, and updates the toolbar from the cart state and the title
 * with or without a tap action. It also adds items with or without a quantity and opens item
 * details, modifier screens, links and other stores. It shows a future menu date and marks when a
 * reload is requested and when one happens.
 */
package views;

import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;

import callbacks.UpdateCallback;
import cart.CartState;
import modifieritems.ModifierItem;
import rx.functions.Action0;

/** The menu screen as its presenter drives it. */
public interface MenuView {
    void setSearchVisibility(int visibility);

    void onCategorySelected(MenuCategoryDto selected);

    void onAddItem(MenuItemVo item, String currency);

    void openItemDetails(MenuItemDto dto, StoreFullDto store);

    void updateToolbar(CartState cart);

    void setTitleText(String title);

    void setTitleWithAction(String title, Action0 action);

    void openModifiers(MenuItemDto item, BigDecimal quantity, String currency);

    void onAddItemWithQuantity(MenuItemVo item, BigDecimal quantity, String currency);

    void openModifierItem(ModifierItem modifierItem, UpdateCallback callback, StoreFullDto store, boolean isDeleted);

    void showFutureMenuDate(String date);

    void onMenuRefreshRequested();

    void onMenuRefresh();

    void onQuantityChanged(Integer quantity);

    void openLink(String url);

    void openStore(String tenantId, String storeName);
}
