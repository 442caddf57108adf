package kh;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;

import java.util.List;

import rx.Single;

/** The stores' menus. */
public final class MenuRepository {

    private static final MenuRepository INSTANCE = new MenuRepository();

    private MenuRepository() {
    }

    public static MenuRepository getInstance() {
        return INSTANCE;
    }

    public Single<List<MenuCategoryDto>> getCategories(String storeId) {
        return Application.getInstance().getApi().getMenu(storeId);
    }
}
