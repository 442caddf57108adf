package com.mirotra.customer.core.browse.fragments;

/** The store map where the app's config picks Yandex maps. */
public class YandexStoreMapFragment extends StoreMapFragment {

    public static YandexStoreMapFragment newInstance() {
        return withLayout(new YandexStoreMapFragment());
    }

    @Override
    protected String getScreenName() {
        return "YandexStoreMapFragment";
    }
}
