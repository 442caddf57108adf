/*
 * A StoreMapFragment with its own screen name, plus a factory that seeds it with stores from a
 * JSON array.
 */
package com.mirotra.customer.core.browse.fragments;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.Arrays;

/** The store map where the app's config picks Yandex maps. */
public class YandexStoreMapFragment extends StoreMapFragment {

    public static YandexStoreMapFragment newInstance() {
        return withLayout(new YandexStoreMapFragment());
    }

    /** Seeded with the stores to show, as JSON. */
    public static YandexStoreMapFragment newInstance(String storesJson) {
        YandexStoreMapFragment fragment = newInstance();
        // The stores are kept before the view exists; showMarkers waits until onViewCreated draws
        // them.
        fragment.showStores(Arrays.asList(JsonUtils.fromJson(storesJson, StoreLessDto[].class)));
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "YandexStoreMapFragment";
    }
}
