/*
 * Mutable holder for one page of stores; the list is stored as passed, without a copy.
 */
package storeresults;

import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.List;

/** One page of a store search. */
public class StoreListResponse {
    public List<StoreLessDto> stores;

    public StoreListResponse(List<StoreLessDto> stores) {
        this.stores = stores;
    }
}
