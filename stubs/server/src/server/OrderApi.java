// Stand-in for the customer API's order endpoints: the tenant, stores and their menus, pricing a
// draft, placing, cancelling and repeating orders, and opening and confirming their payments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * The order routes. Stores, menus and orders live in the seed's "stores", "menu" and "orders";
 * each chain has one menu ("menu" by tenant id) that all its stores serve. The server prices every
 * order from the menu at its promo prices: items with their modifiers, a delivery fee under the
 * store's free-delivery amount, a gift item from the store's gift amount (for stores that set
 * them), then the details' promo codes and points. A closed store takes no orders.
 */
final class OrderApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private OrderApi() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        // the seed's orders name their store and items; they are priced as placed orders
        JsonArray seeded = data.getAsJsonArray("orders");
        for (int i = 0; i < seeded.size(); i++) {
            JsonObject seed = seeded.get(i).getAsJsonObject();
            JsonObject order = price(data, seed, null);
            for (String key : new String[] {"orderId", "number", "orderStatus", "paymentStatus", "reviewed", "customerPhone", "created"}) {
                order.add(key, seed.get(key));
            }
            seeded.set(i, order);
        }
        // the app's chain is the seed's first tenant
        server.route("GET", "/api/tenant", (ex, rest, query) -> {
            synchronized (data) {
                ApiServer.sendJson(ex, 200, data.getAsJsonArray("tenants").get(0));
            }
        });
        server.route("GET", "/api/menus/", (ex, rest, query) -> {
            synchronized (data) {
                JsonArray menu = menu(data, rest);
                String day = query.getOrDefault("date", java.time.LocalDate.now().toString());
                ApiServer.sendJson(ex, menu == null ? 404 : 200, menu == null ? error("store not found", null) : menuOn(menu, day));
            }
        });
        server.route("POST", "/api/orders/calculate", (ex, rest, query) -> {
            JsonObject draft = readBody(ex);
            synchronized (data) {
                JsonObject priced = price(data, draft, HistoryApi.customerPhone(ex));
                ApiServer.sendJson(ex, priced.has("error") ? 400 : 200, priced);
            }
        });
        server.route("POST", "/api/orders", (ex, rest, query) -> {
            JsonObject draft = readBody(ex);
            String phone = HistoryApi.customerPhone(ex);
            synchronized (data) {
                JsonObject order = price(data, draft, phone);
                if (order.has("error") || order.getAsJsonArray("orderItems").isEmpty()) {
                    ApiServer.sendJson(ex, 400, order.has("error") ? order : error("There is nothing to order", null));
                    return;
                }
                if (order.getAsJsonObject("store").has("closed")) {
                    ApiServer.sendJson(ex, 409, error("The store is closed", "STORE_CLOSED"));
                    return;
                }
                if (phone == null) {
                    HistoryApi.refuseSignedOut(ex);
                    return;
                }
                if (ProfileApi.refuseUnverified(ex, data, phone)) {
                    return;
                }
                long number = 1000;
                for (JsonElement e : data.getAsJsonArray("orders")) {
                    number = Math.max(number, e.getAsJsonObject().get("number").getAsLong());
                }
                order.addProperty("orderId", "o" + (number + 1));
                order.addProperty("number", number + 1);
                order.addProperty("orderStatus", "NEW");
                order.addProperty("paymentStatus", "UNPAID");
                order.addProperty("customerPhone", phone);
                order.addProperty("created", TIME.format(LocalDateTime.now()));
                LocalDateTime expected = draft.has("orderTime")
                        ? LocalDateTime.parse(draft.get("orderTime").getAsString(), TIME)
                        : LocalDateTime.now().plusMinutes(order.getAsJsonObject("store").has("cookingMinutes")
                                ? order.getAsJsonObject("store").get("cookingMinutes").getAsInt() : 20);
                order.addProperty("expectedTime", TIME.format(expected));
                order.addProperty("expectedIntervalInMinutes", 15);
                data.getAsJsonArray("orders").add(order);
                ApiServer.sendJson(ex, 200, order);
            }
        });
        server.route("GET", "/api/orders/", (ex, rest, query) -> {
            synchronized (data) {
                JsonObject order = order(data, rest);
                ApiServer.sendJson(ex, order == null ? 404 : 200, order == null ? error("order not found", null) : order);
            }
        });
        server.route("POST", "/api/orders/", (ex, rest, query) -> {
            String[] parts = rest.split("/");
            synchronized (data) {
                JsonObject order = order(data, parts[0]);
                if (order == null) {
                    ApiServer.sendJson(ex, 404, error("order not found", null));
                    return;
                }
                String status = order.get("orderStatus").getAsString();
                boolean open = status.equals("NEW") && order.get("paymentStatus").getAsString().equals("UNPAID");
                String action = parts.length > 1 ? parts[1] : "";
                if (action.equals("cancel") && open) {
                    order.addProperty("orderStatus", "VOID");
                    ApiServer.sendJson(ex, 200, order);
                } else if (action.equals("repeat") && !status.equals("NEW")) {
                    String storeId = order.getAsJsonObject("store").get("id").getAsString();
                    if (openOrder(data, storeId) != null) {
                        ApiServer.sendJson(ex, 409, error("The store already has an open order", "INVALID_ORDER_STATUS"));
                        return;
                    }
                    JsonObject draft = new JsonObject();
                    draft.addProperty("storeId", storeId);
                    draft.add("orderItems", order.get("orderItems").deepCopy());
                    ApiServer.sendJson(ex, 200, price(data, draft, HistoryApi.customerPhone(ex)));
                } else if (action.equals("payments") && parts.length == 2 && open) {
                    JsonObject payment = new JsonObject();
                    payment.addProperty("paymentId", UUID.randomUUID().toString());
                    payment.addProperty("orderId", parts[0]);
                    payment.add("amount", order.get("amount"));
                    order.add("payment", payment.deepCopy());
                    ApiServer.sendJson(ex, 200, payment);
                } else if (action.equals("payments") && parts.length == 4 && parts[3].equals("confirm") && open
                        && order.has("payment") && order.getAsJsonObject("payment").get("paymentId").getAsString().equals(parts[2])) {
                    order.addProperty("paymentStatus", "PAID");
                    ApiServer.sendJson(ex, 200, order);
                } else {
                    ApiServer.sendJson(ex, 409, error("The order is " + status.toLowerCase(), "INVALID_ORDER_STATUS"));
                }
            }
        });
    }

    /** The draft priced from the store's menu for the customer with the phone (or none); an error for an unknown store or promo code. */
    private static JsonObject price(JsonObject data, JsonObject draft, String phone) {
        String storeId = draft.has("storeId") ? draft.get("storeId").getAsString()
                : draft.getAsJsonObject("store").get("id").getAsString();
        JsonObject store = store(data, storeId);
        if (store == null) {
            return error("store not found", null);
        }
        JsonArray items = new JsonArray();
        JsonArray unavailable = new JsonArray();
        BigDecimal subtotal = BigDecimal.ZERO;
        JsonArray draftItems = draft.has("orderItems") ? draft.getAsJsonArray("orderItems") : new JsonArray();
        for (JsonElement e : draftItems) {
            JsonObject item = e.getAsJsonObject();
            JsonObject menuItem = menuItem(data, storeId, item.get("menuItemId").getAsString());
            if (menuItem == null) {
                unavailable.add(item);
                continue;
            }
            BigDecimal quantity = item.has("quantity") ? item.get("quantity").getAsBigDecimal() : BigDecimal.ONE;
            BigDecimal unit = salePrice(menuItem);
            JsonArray modifiers = new JsonArray();
            boolean weighed = item.has("weight") && !item.get("weight").isJsonNull();
            BigDecimal measure = weighed ? item.get("weight").getAsBigDecimal() : quantity;
            JsonArray chosenModifiers = new JsonArray();
            for (String kind : new String[]{"commonModifiers", "relatedModifiers"}) {
                if (item.has(kind)) {
                    chosenModifiers.addAll(item.getAsJsonArray(kind));
                }
            }
            for (JsonElement m : chosenModifiers) {
                JsonObject chosen = m.getAsJsonObject();
                JsonObject modifier = modifier(menuItem, chosen.get("modifierId").getAsString());
                if (modifier != null) {
                    int count = chosen.has("quantity") ? chosen.get("quantity").getAsInt() : 1;
                    unit = unit.add(salePrice(modifier).multiply(BigDecimal.valueOf(count)));
                    JsonObject line = modifier.deepCopy();
                    line.add("modifierId", chosen.get("modifierId"));
                    line.addProperty("quantity", count);
                    modifiers.add(line);
                }
            }
            JsonObject line = new JsonObject();
            line.addProperty("orderItemId", item.has("orderItemId") ? item.get("orderItemId").getAsString() : UUID.randomUUID().toString());
            line.add("menuItemId", menuItem.get("menuItemId"));
            line.add("name", menuItem.get("name"));
            line.addProperty("price", salePrice(menuItem));
            line.addProperty("quantity", quantity);
            if (weighed) {
                line.add("weight", item.get("weight"));
            }
            line.add("commonModifiers", modifiers);
            items.add(line);
            subtotal = subtotal.add(unit.multiply(measure));
        }
        JsonArray services = new JsonArray();
        BigDecimal amount = subtotal;
        if (!items.isEmpty() && store.has("deliveryFee") && subtotal.compareTo(store.get("freeDeliveryFrom").getAsBigDecimal()) < 0) {
            BigDecimal fee = store.get("deliveryFee").getAsBigDecimal();
            services.add(service("delivery", "Courier delivery", fee, "1"));
            amount = amount.add(fee);
        }
        if (store.has("giftFrom") && subtotal.compareTo(store.get("giftFrom").getAsBigDecimal()) >= 0) {
            JsonObject gift = menuItem(data, storeId, store.get("giftItemId").getAsString());
            services.add(service("gift-" + gift.get("menuItemId").getAsString(), gift.get("name").getAsString(), BigDecimal.ZERO, "2"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("storeId", storeId);
        order.add("store", store);
        order.add("orderItems", items);
        order.add("unavailableOrderItems", unavailable);
        order.add("serviceItems", services);
        order.addProperty("amount", amount);
        if (draft.has("orderTime")) {
            order.add("orderTime", draft.get("orderTime"));
        }
        String refused = OrderDetailsApi.copyDetails(data, draft, order, phone);
        return refused == null ? order : error(refused, "INVALID_PROMO_CODE");
    }

    private static JsonObject service(String id, String name, BigDecimal amount, String type) {
        JsonObject service = new JsonObject();
        service.addProperty("itemId", id);
        service.addProperty("name", name);
        service.addProperty("amount", amount);
        service.addProperty("type", type);
        return service;
    }

    /** The store with its chain. */
    private static JsonObject store(JsonObject data, String storeId) {
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(storeId)) {
                JsonObject store = e.getAsJsonObject().deepCopy();
                for (JsonElement tenant : data.getAsJsonArray("tenants")) {
                    if (tenant.getAsJsonObject().get("tenantId").equals(store.get("tenantId"))) {
                        store.add("tenant", tenant.deepCopy());
                    }
                }
                return store;
            }
        }
        return null;
    }

    /** The categories with the items on sale on the day (yyyy-MM-dd): those without "availableFrom" or from then on. */
    private static JsonArray menuOn(JsonArray categories, String day) {
        JsonArray menu = new JsonArray();
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            if (category.has("menuItems")) {
                JsonArray items = new JsonArray();
                for (JsonElement i : category.getAsJsonArray("menuItems")) {
                    JsonObject item = i.getAsJsonObject();
                    if (!item.has("availableFrom") || item.get("availableFrom").getAsString().compareTo(day) <= 0) {
                        items.add(item);
                    }
                }
                category.add("menuItems", items);
            }
            if (category.has("menuCategories")) {
                category.add("menuCategories", menuOn(category.getAsJsonArray("menuCategories"), day));
            }
            menu.add(category);
        }
        return menu;
    }

    /** The menu of the store's chain; null for an unknown store. */
    private static JsonArray menu(JsonObject data, String storeId) {
        JsonObject store = store(data, storeId);
        return store == null ? null : data.getAsJsonObject("menu").getAsJsonArray(store.get("tenantId").getAsString());
    }

    /** The price an item or modifier sells at: its promo price when it has one. */
    private static BigDecimal salePrice(JsonObject item) {
        return item.get(item.has("promoPrice") ? "promoPrice" : "price").getAsBigDecimal();
    }

    private static JsonObject menuItem(JsonObject data, String storeId, String menuItemId) {
        return menuItem(menu(data, storeId), menuItemId);
    }

    private static JsonObject menuItem(JsonArray categories, String menuItemId) {
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject();
            for (JsonElement i : category.has("menuItems") ? category.getAsJsonArray("menuItems") : new JsonArray()) {
                if (i.getAsJsonObject().get("menuItemId").getAsString().equals(menuItemId)) {
                    return i.getAsJsonObject();
                }
            }
            JsonObject found = category.has("menuCategories") ? menuItem(category.getAsJsonArray("menuCategories"), menuItemId) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A modifier of the item: an option of its groups, or one of its related modifiers (at any depth). */
    private static JsonObject modifier(JsonObject menuItem, String modifierId) {
        if (menuItem.has("modifierGroups")) {
            for (JsonElement g : menuItem.getAsJsonArray("modifierGroups")) {
                for (JsonElement m : g.getAsJsonObject().getAsJsonArray("children")) {
                    if (m.getAsJsonObject().get("modifierId").getAsString().equals(modifierId)) {
                        return m.getAsJsonObject();
                    }
                }
            }
        }
        return related(menuItem.getAsJsonArray("relatedModifiers"), modifierId);
    }

    private static JsonObject related(JsonArray modifiers, String modifierId) {
        for (JsonElement m : modifiers == null ? new JsonArray() : modifiers) {
            JsonObject modifier = m.getAsJsonObject();
            JsonObject found = modifier.get("relatedModifierId").getAsString().equals(modifierId) ? modifier
                    : related(modifier.getAsJsonArray("children"), modifierId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JsonObject order(JsonObject data, String orderId) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The store's new order not paid yet, if it has one. */
    private static JsonObject openOrder(JsonObject data, String storeId) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.getAsJsonObject("store").get("id").getAsString().equals(storeId)
                    && order.get("orderStatus").getAsString().equals("NEW")
                    && order.get("paymentStatus").getAsString().equals("UNPAID")) {
                return order;
            }
        }
        return null;
    }

    static JsonObject error(String message, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        if (code != null) {
            error.addProperty("code", code);
        }
        return error;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
