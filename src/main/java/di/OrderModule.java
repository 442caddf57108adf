/*
 * Supplies the order screen's presenter to a Dagger graph, built from the view and ids passed in
 * and from the application's API client.
 */
package di;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.order.presenters.OrderPresenter;

import dagger.Module;
import dagger.Provides;
import views.OrderHolderView;

/** The order screen's presenter, for the order or store the screen was opened with. */
@Module
public class OrderModule {

    private final OrderHolderView view;
    private final String orderId;
    private final String storeId;
    private final boolean repeatOrder;

    /** {@code history} and {@code vdId} pick the history detail and venue, which the screen handles. */
    public OrderModule(OrderHolderView view, String orderId, String storeId, boolean history, boolean repeatOrder, String vdId) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        this.repeatOrder = repeatOrder;
    }

    @Provides
    OrderPresenter presenter(Application application, OrderModel orderModel) {
        // Unscoped, so every request builds a new presenter from the same module values.
        return new OrderPresenter(view, orderId, storeId, repeatOrder, orderModel, application.getApi());
    }
}
