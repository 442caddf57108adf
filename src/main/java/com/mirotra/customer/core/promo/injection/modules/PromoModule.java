/*
 * Hands the screen and its promo id to Dagger; both values are fixed when the module is built.
 */
package com.mirotra.customer.core.promo.injection.modules;

import androidx.annotation.Nullable;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import views.PromoView;

/** The promo screen and the id of its promo. */
@Module
public class PromoModule {

    private final PromoView view;
    private final String promoId;

    public PromoModule(PromoView view, String promoId) {
        this.view = view;
        this.promoId = promoId;
    }

    @Provides
    PromoView provideView() {
        return view;
    }

    /**
     * The id is nullable and named "promoId", so it must be requested under that name and may be
     * null.
     */
    @Provides
    @Nullable
    @Named("promoId")
    String providePromoId() {
        return promoId;
    }
}
