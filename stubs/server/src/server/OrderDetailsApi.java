package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * The order details routes and rules: the details a customer sets on an order (party size, points,
 * notes, change, promo codes, table, time) kept with it when it is priced or placed.
 */
final class OrderDetailsApi {

    private static final String[] DETAILS = {"partySize", "notes", "changeFrom", "promoCodes", "tableId", "reservationDate"};

    private OrderDetailsApi() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "/api/floorplans/", (ex, rest, query) -> {
            synchronized (data) {
                JsonElement plans = data.getAsJsonObject("floorPlans").get(rest);
                ApiServer.sendJson(ex, 200, plans == null ? new JsonArray() : plans);
            }
        });
        // per floor plan, the store's tables taken on the day asked for (today when none)
        server.route("GET", "/api/reservations/", (ex, rest, query) -> {
            String date = query.getOrDefault("date", LocalDate.now().toString());
            synchronized (data) {
                JsonObject taken = new JsonObject();
                for (JsonElement e : data.getAsJsonArray("reservations")) {
                    JsonObject reservation = e.getAsJsonObject();
                    if (reservation.get("storeId").getAsString().equals(rest) && reservation.get("date").getAsString().equals(date)) {
                        String plan = reservation.get("planId").getAsString();
                        if (!taken.has(plan)) {
                            taken.add(plan, new JsonArray());
                        }
                        taken.getAsJsonArray(plan).add(reservation);
                    }
                }
                ApiServer.sendJson(ex, 200, taken);
            }
        });
        // the order's review: the chain's questions, with the stars and comment once given
        server.route("GET", "/api/reviews/", (ex, rest, query) -> {
            synchronized (data) {
                if (OrderApi.order(data, rest) == null) {
                    ApiServer.sendJson(ex, 404, OrderApi.error("order not found", null));
                    return;
                }
                JsonObject given = data.getAsJsonObject("reviews").getAsJsonObject(rest);
                JsonObject review = given == null ? new JsonObject() : given.deepCopy();
                JsonArray questions = data.getAsJsonArray("reviewQuestions").deepCopy();
                for (JsonElement q : questions) {
                    for (JsonElement a : given == null ? new JsonArray() : given.getAsJsonArray("answers")) {
                        if (a.getAsJsonObject().get("questionId").equals(q.getAsJsonObject().get("questionId"))) {
                            q.getAsJsonObject().add("vote", a.getAsJsonObject().get("vote"));
                        }
                    }
                }
                review.add("questions", questions);
                ApiServer.sendJson(ex, 200, review);
            }
        });
        // a closed order is reviewed once, with one to five stars
        server.route("POST", "/api/reviews", (ex, rest, query) -> {
            JsonObject review = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject order = OrderApi.order(data, review.get("orderId").getAsString());
                int vote = review.get("vote").getAsInt();
                if (order == null || !order.get("orderStatus").getAsString().equals("CLOSED") || order.get("reviewed").getAsBoolean()
                        || vote < 1 || vote > 5) {
                    ApiServer.sendJson(ex, 400, OrderApi.error("The order cannot be reviewed", null));
                    return;
                }
                if (!review.has("answers")) {
                    review.add("answers", new JsonArray());
                }
                data.getAsJsonObject("reviews").add(order.get("orderId").getAsString(), review);
                order.addProperty("reviewed", true);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
    }

    /**
     * The draft's details onto the priced order. Each promo code the chain knows takes its percent
     * off the amount; points to use, at most the customer's balance at the chain and the amount, come off it too.
     * Returns the refusal of the first unknown promo code, or null.
     */
    static String copyDetails(JsonObject data, JsonObject draft, JsonObject order, String phone) {
        for (String key : DETAILS) {
            if (draft.has(key)) {
                order.add(key, draft.get(key));
            }
        }
        BigDecimal amount = order.get("amount").getAsBigDecimal();
        BigDecimal discount = BigDecimal.ZERO;
        JsonObject known = data.getAsJsonObject("promoCodes");
        for (JsonElement code : draft.has("promoCodes") && draft.get("promoCodes").isJsonArray() ? draft.getAsJsonArray("promoCodes") : new JsonArray()) {
            if (!known.has(code.getAsString())) {
                return "Unknown promo code " + code.getAsString();
            }
            discount = discount.add(amount.multiply(known.get(code.getAsString()).getAsBigDecimal()).divide(BigDecimal.valueOf(100)));
        }
        amount = amount.subtract(discount).max(BigDecimal.ZERO);
        if (draft.has("pointsToUse")) {
            JsonObject balances = ProfileApi.points(data, phone);
            String tenantId = order.getAsJsonObject("store").get("tenantId").getAsString();
            int balance = balances.has(tenantId) ? balances.get(tenantId).getAsInt() : 0;
            int points = Math.min(Math.min(draft.get("pointsToUse").getAsInt(), balance), amount.intValue());
            order.addProperty("pointsToUse", points);
            amount = amount.subtract(BigDecimal.valueOf(points));
        }
        order.addProperty("amount", amount);
        return null;
    }
}
