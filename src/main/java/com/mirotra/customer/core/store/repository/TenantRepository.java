/*
 * Loads the chain from the API and caches it in a field once a load succeeds. The synchronous
 * getters read only that field and return false or null until then, so callers that need a certain
 * answer subscribe to getTenant first.
 */
package com.mirotra.customer.core.store.repository;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import rx.Single;

/** The restaurant chain the app belongs to; loaded once, then kept. */
public class TenantRepository {

    private final ApiClient api;
    private TenantFullDto tenant;

    public TenantRepository(ApiClient api) {
        this.api = api;
    }

    public Single<TenantFullDto> getTenant() {
        if (tenant != null) {
            return Single.just(tenant);
        }
        // The cache fills only on success. A failed load leaves it null so that the next call
        // tries again, and each call made before a load completes returns a new API call.
        return api.getTenant().doOnSuccess(loaded -> tenant = loaded);
    }

    /** Whether the chain gives its customers a loyalty card. */
    public Single<Boolean> hasLoyaltyCard() {
        return getTenant().map(loaded -> loaded.loyaltyCard);
    }

    /** Whether the chain has switched personal promos off (known once the tenant is loaded). */
    public boolean isPersonalPromosDisabled() {
        return tenant != null && tenant.personalPromosDisabled;
    }

    /** Whether the chain keeps its menu as a web page (known once the tenant is loaded). */
    public boolean hasWebMenu() {
        return tenant != null && tenant.webMenuUrl != null;
    }

    public String getTenantId() {
        return tenant == null ? null : tenant.tenantId;
    }

    public String getWebMenuUrl() {
        return tenant == null ? null : tenant.webMenuUrl;
    }
}
