package com.mirotra.customer.core.common.application;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.profile.repository.ProfileRepository;

/**
 * The app's process-wide entry: it holds the API client and the repositories the screens reach
 * through {@link #getInstance()}.
 */
public class Application extends android.app.Application {

    private static Application instance;

    private ApiClient api;
    private ProfileRepository profileRepository;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = new ApiClient();
        profileRepository = new ProfileRepository(api);
    }

    public ApiClient getApi() {
        return api;
    }

    public ProfileRepository getProfileRepository() {
        return profileRepository;
    }
}
