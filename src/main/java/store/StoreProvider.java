/*
 * Contract for a parent that gives its child screens the store as a Single.
 */
package store;

import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import rx.Single;

/** The parent of a store's screens: it gives them the store. */
public interface StoreProvider {
    Single<StoreFullDto> observeStore();
}
