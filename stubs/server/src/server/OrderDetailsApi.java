package server;

import com.google.gson.JsonObject;

/**
 * The order details routes and rules: the details a customer sets on an order (party size, points,
 * notes, change, promo codes, table, time) kept with it when it is priced or placed.
 */
final class OrderDetailsApi {

    private static final String[] DETAILS = {"partySize", "notes", "changeFrom", "promoCodes", "tableId", "reservationDate"};

    private OrderDetailsApi() {
    }

    static void register(ApiServer server) {
    }

    /** The draft's details onto the priced order; points to use at most the chain's balance. */
    static void copyDetails(JsonObject data, JsonObject draft, JsonObject order) {
        for (String key : DETAILS) {
            if (draft.has(key)) {
                order.add(key, draft.get(key));
            }
        }
        if (draft.has("pointsToUse")) {
            JsonObject balances = data.getAsJsonObject("loyaltyPoints");
            String tenantId = order.getAsJsonObject("store").get("tenantId").getAsString();
            int balance = balances.has(tenantId) ? balances.get(tenantId).getAsInt() : 0;
            order.addProperty("pointsToUse", Math.min(draft.get("pointsToUse").getAsInt(), balance));
        }
    }
}
