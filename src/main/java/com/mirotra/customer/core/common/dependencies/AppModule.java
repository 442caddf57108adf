/*
 * Returns the order model Application already holds instead of making a new one; with no scope
 * declared, each request calls getOrderManager again.
 */
package com.mirotra.customer.core.common.dependencies;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.model.OrderModel;

import dagger.Module;
import dagger.Provides;

/** What the app keeps for all screens. */
@Module
public class AppModule {
    @Provides
    static OrderModel orderModel(Application application) {
        return application.getOrderManager();
    }
}
