/*
 * Exposes the order presenter under three names. Both defaults forward to getPresenter, so an
 * implementer supplies only that one.
 */
package host;

import com.mirotra.customer.core.order.presenters.OrderPresenter;

/** The screen that holds the customer's order; its children act on the order through its presenter. */
public interface CartHost {
    OrderPresenter getPresenter();

    default OrderPresenter getOrderPresenter() {
        return getPresenter();
    }

    default OrderPresenter getCart() {
        return getPresenter();
    }
}
