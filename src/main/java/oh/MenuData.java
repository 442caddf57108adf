/*
 * Holder that carries one load of the categories screen as a single value, so the menu, the
 * promos, the draft order id and the store travel together; the fields are final and set once, and
 * promos may be null.
 */
package oh;

import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.util.List;

/** What the categories screen shows: the menu, the store's promos (or null), the draft's id and the store. */
public class MenuData {
    public final List<MenuCategoryDto> categories;
    public final List<PromoListDto> promos;
    public final String orderId;
    public final StoreFullDto store;

    public MenuData(List<MenuCategoryDto> categories, List<PromoListDto> promos, String orderId, StoreFullDto store) {
        this.categories = categories;
        this.promos = promos;
        this.orderId = orderId;
        this.store = store;
    }
}
