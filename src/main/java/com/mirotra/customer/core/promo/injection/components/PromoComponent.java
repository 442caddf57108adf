/*
 * Dagger component that fills a PromoFragment's injected fields from what PromoModule provides.
 */
package com.mirotra.customer.core.promo.injection.components;

import com.mirotra.customer.core.promo.fragments.PromoFragment;
import com.mirotra.customer.core.promo.injection.modules.PromoModule;

import dagger.Component;

@Component(modules = PromoModule.class)
public interface PromoComponent {
    void inject(PromoFragment fragment);
}
