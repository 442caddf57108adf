/*
 * Hands the store list holder's presenter its constructor values: the view, an optional QR alias,
 * the brand id, the location listener and a sign-in check, each returned as given. The names must
 * match the presenter's @Named parameters. The QR alias may be null only because both the provider
 * and the parameter are marked @Nullable.
 */
package com.mirotra.customer.core.browse.injection.modules;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import locationui.LocationListener;
import storelist.StoreListHolderView;

/** The store list holder, the QR alias it was opened with, the brand, and the sign-in state. */
@Module
public class StoreListHolderModule {

    private final StoreListHolderView view;
    private final String qrAlias;
    private final String brandId;
    private final LocationListener locationListener;
    /**
     * A supplier, so the sign-in state is read whenever it is asked for rather than fixed when the
     * module is made.
     */
    private final Supplier<Boolean> loggedIn;

    public StoreListHolderModule(StoreListHolderView view, String qrAlias, String brandId, LocationListener locationListener,
                                 Supplier<Boolean> loggedIn) {
        this.view = view;
        this.qrAlias = qrAlias;
        this.brandId = brandId;
        this.locationListener = locationListener;
        this.loggedIn = loggedIn;
    }

    @Provides
    StoreListHolderView provideView() {
        return view;
    }

    @Provides
    @Nullable
    @Named("qrAlias")
    String provideQrAlias() {
        return qrAlias;
    }

    @Provides
    @Named("brandId")
    String provideBrandId() {
        return brandId;
    }

    @Provides
    LocationListener provideLocationListener() {
        return locationListener;
    }

    @Provides
    @Named("loggedIn")
    Supplier<Boolean> provideLoggedIn() {
        return loggedIn;
    }
}
