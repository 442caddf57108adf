/*
 * Dagger module that gives the menu presenter the view and store id passed at construction, taking
 * the order model from the graph; one module instance serves one screen and one store.
 */
package modules;

import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;

import dagger.Module;
import dagger.Provides;
import views.MenuView;

/** The menu screen's presenter, for the store the screen was opened with. */
@Module
public class MenuModule {

    private final MenuView view;
    private final String storeId;

    public MenuModule(MenuView view, String storeId) {
        this.view = view;
        this.storeId = storeId;
    }

    @Provides
    MenuPresenter presenter(OrderModel orderModel) {
        return new MenuPresenter(view, storeId, orderModel);
    }
}
