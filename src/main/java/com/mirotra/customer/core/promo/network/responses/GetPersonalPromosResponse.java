/*
 * Wraps a list of personal promos under result.results, building the nested Result at construction
 * so the list can be reached there at once.
 */
package com.mirotra.customer.core.promo.network.responses;

import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

import java.util.List;

/** The customer's personal promos. */
public class GetPersonalPromosResponse {
    public Result result;

    public GetPersonalPromosResponse(List<PromoDetailsDto> promos) {
        result = new Result();
        result.results = promos;
    }

    public static class Result {
        public List<PromoDetailsDto> results;
    }
}
