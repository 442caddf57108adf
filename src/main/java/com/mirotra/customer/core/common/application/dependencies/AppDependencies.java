/*
 * Application implements it and getDependencies returns it, so callers see only these two getters.
 */
package com.mirotra.customer.core.common.application.dependencies;

import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.promo.PromoManager;

/** What the app keeps that the menu screens use. */
public interface AppDependencies {
    OrderModel getOrderManager();

    PromoManager getPromoManager();
}
