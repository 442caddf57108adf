/*
 * Dagger builds this component from OrderModule and AppModule and uses it to fill the injected
 * fields of the order holder screen. The builder takes the Application instance and the
 * OrderModule to use.
 */
package com.mirotra.customer.core.order.injection.components;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.dependencies.AppModule;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;

import dagger.BindsInstance;
import dagger.Component;
import di.OrderModule;

/** Injects the order screen. */
@Component(modules = {OrderModule.class, AppModule.class})
public interface OrderComponent {
    void inject(OrderHolderFragment fragment);

    @Component.Builder
    interface Builder {
        /**
         * Makes the Application itself injectable, for example into both modules' provide methods.
         */
        @BindsInstance
        Builder application(Application application);

        Builder orderModule(OrderModule module);

        OrderComponent build();
    }
}
