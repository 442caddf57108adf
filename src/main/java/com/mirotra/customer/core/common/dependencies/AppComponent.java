/*
 * Built from the Application passed to the builder's application call. AppModule derives the order
 * model from it, and this component injects that model into the shopping cart and exposes it
 * through orderModel to components that depend on this one.
 */
package com.mirotra.customer.core.common.dependencies;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.store.fragments.ShoppingCartFragment;

import dagger.BindsInstance;
import dagger.Component;

/** Injects the screens that need only what the app keeps. */
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(ShoppingCartFragment fragment);

    /** For the components that depend on this one. */
    OrderModel orderModel();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
