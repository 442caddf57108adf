/*
 * onCreate creates the single instances the app shares: one API client, on which every repository
 * and the promo manager are built, the settings, the location manager, the order model and the
 * Dagger app component. The static instance is set first, so getInstance returns this application
 * from then on, and null before onCreate. Activity lifecycle callbacks track the resumed activity
 * for code that needs one to start screens. getDependencies exposes the same object narrowed to
 * AppDependencies.
 */
package com.mirotra.customer.core.common.application;

import android.app.Activity;
import android.os.Bundle;

import com.mirotra.customer.core.common.application.dependencies.AppDependencies;
import com.mirotra.customer.core.common.dependencies.AppComponent;
import com.mirotra.customer.core.common.dependencies.DaggerAppComponent;
import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.common.location.PosLocationManager;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.profile.repository.LoyaltyRepository;
import com.mirotra.customer.core.promo.repository.PromoRepository;
import com.mirotra.customer.core.promo.PromoManager;
import com.mirotra.customer.core.profile.repository.ProfileRepository;
import com.mirotra.customer.core.store.repository.StoreRepository;
import com.mirotra.customer.core.store.repository.TenantRepository;

/**
 * The app's process-wide entry: it holds the API client and the repositories the screens reach
 * through {@link #getInstance()}.
 */
public class Application extends android.app.Application implements AppDependencies {

    /**
     * Set once in onCreate; static so code without a Context can reach the app.
     */
    private static Application instance;

    private ApiClient api;
    private ProfileRepository profileRepository;
    private LoyaltyRepository loyaltyRepository;
    private PromoRepository promoRepository;
    private AppSettings config;
    private PosLocationManager locationManager;
    private StoreRepository storeRepository;
    private Activity currentActivity;
    private OrderModel orderManager;
    private TenantRepository tenantRepository;
    private AppComponent appComponent;
    private PromoManager promoManager;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built first because every repository and the promo manager take it.
        api = new ApiClient();
        config = new AppSettings(this);
        locationManager = new PosLocationManager(this);
        storeRepository = new StoreRepository(api);
        profileRepository = new ProfileRepository(api);
        loyaltyRepository = new LoyaltyRepository(api);
        promoRepository = new PromoRepository(api);
        orderManager = new OrderModel(this);
        tenantRepository = new TenantRepository(api);
        promoManager = new PromoManager(api);
        // Built last; its module hands out the order model through getOrderManager, which is
        // already set by this point.
        appComponent = DaggerAppComponent.builder().application(this).build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Records each activity as it comes to the front.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only if the paused activity is the one recorded, so a pause never
                // removes a different activity that resumed in the meantime.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            // The other lifecycle events don't affect which activity is in front.
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** What the menu screens use, which the app keeps. */
    public static AppDependencies getDependencies() {
        // The same object as getInstance, typed to the narrower interface.
        return instance;
    }

    @Override
    public PromoManager getPromoManager() {
        return promoManager;
    }

    public ApiClient getApi() {
        return api;
    }

    /** The activity in front, or null while none is resumed. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public ProfileRepository getProfileRepository() {
        return profileRepository;
    }

    public LoyaltyRepository getLoyaltyRepository() {
        return loyaltyRepository;
    }

    public PromoRepository getPromoRepository() {
        return promoRepository;
    }

    public AppSettings getConfig() {
        return config;
    }

    public PosLocationManager getLocationManager() {
        return locationManager;
    }

    /** The customer's drafts and open orders. */
    @Override
    public OrderModel getOrderManager() {
        return orderManager;
    }

    public StoreRepository getStoreRepository() {
        return storeRepository;
    }

    public TenantRepository getTenantRepository() {
        return tenantRepository;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
