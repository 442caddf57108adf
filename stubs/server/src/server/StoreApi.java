// Stand-in for the customer API's store endpoints: the store search (brand, text, filters, region,
// favourites, distance order, pages) and one store with its tenant, over the seed's "stores".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StoreApi {

    private static final String[] LESS_FIELDS = {"id", "name", "address", "latitude", "longitude"};
    private static final String[] FULL_FIELDS = {"id", "name", "address", "phone", "email", "url", "description",
            "latitude", "longitude", "image", "type", "onlinePaymentAvailable", "rating",
            "orderingAvailable", "showFutureMenu", "showPromoCampaigns", "showNewItems", "showPopularItems", "tenantPoints", "qrOrder", "categoriesList"};

    private StoreApi() {
    }

    static void register(ApiServer server) {
        route(server, "POST", "/api/stores/search", StoreApi::search);
        route(server, "GET", "/api/stores/", StoreApi::store);
    }

    private interface DataHandler {
        void handle(HttpExchange ex, String rest, Map<String, String> query, JsonObject data) throws IOException;
    }

    private static void route(ApiServer server, String method, String prefix, DataHandler handler) {
        server.route(method, prefix, (ex, rest, query) -> handler.handle(ex, rest, query, server.data()));
    }

    /** POST /api/stores/search?page=&size= with a store query as the body: {stores, total}. */
    private static void search(HttpExchange ex, String rest, Map<String, String> params, JsonObject data) throws IOException {
        int page;
        int size;
        try {
            page = Integer.parseInt(params.getOrDefault("page", "0"));
            size = Integer.parseInt(params.getOrDefault("size", "20"));
        } catch (NumberFormatException e) {
            page = -1;
            size = 0;
        }
        if (!rest.isEmpty() || page < 0 || size <= 0) {
            ApiServer.sendJson(ex, 400, error("bad request"));
            return;
        }
        JsonObject query = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject location = query.has("location") ? query.getAsJsonObject("location") : null;
        List<JsonObject> found = new ArrayList<>();
        synchronized (data) {
            JsonArray favorites = data.getAsJsonArray("favoriteStoreIds");
            for (JsonElement e : data.getAsJsonArray("stores")) {
                JsonObject store = e.getAsJsonObject();
                Boolean matches = matches(store, query, favorites);
                if (matches == null) {
                    ApiServer.sendJson(ex, 400, error("unknown filter"));
                    return;
                }
                if (matches) {
                    JsonObject less = copy(store, LESS_FIELDS);
                    less.addProperty("favorite", favorites.contains(store.get("id")));
                    if (location != null) {
                        less.addProperty("distance", distanceKm(location, store));
                    }
                    found.add(less);
                }
            }
        }
        for (JsonElement e : array(query, "sorts")) {
            JsonObject sort = e.getAsJsonObject();
            if (!"distance".equals(sort.get("field").getAsString()) || location == null) {
                ApiServer.sendJson(ex, 400, error("unknown sort"));
                return;
            }
            Comparator<JsonObject> byDistance = Comparator.comparingDouble(s -> s.get("distance").getAsDouble());
            found.sort(sort.has("descending") && sort.get("descending").getAsBoolean() ? byDistance.reversed() : byDistance);
        }
        JsonArray stores = new JsonArray();
        for (int i = page * size; i < found.size() && stores.size() < size; i++) {
            stores.add(found.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("stores", stores);
        body.addProperty("total", found.size());
        ApiServer.sendJson(ex, 200, body);
    }

    /** Whether the store passes every condition of the query; null for a filter of an unknown field. */
    private static Boolean matches(JsonObject store, JsonObject query, JsonArray favorites) {
        if (!text(query, "brandId").isEmpty() && !text(query, "brandId").equals(text(store, "brandId"))) {
            return false;
        }
        if (!text(query, "qrAlias").isEmpty() && !text(query, "qrAlias").equals(text(store, "qrAlias"))) {
            return false;
        }
        String words = text(query, "searchText").toLowerCase(Locale.ROOT);
        if (!(text(store, "name") + " " + text(store, "address")).toLowerCase(Locale.ROOT).contains(words)) {
            return false;
        }
        if (query.has("favoritesOnly") && query.get("favoritesOnly").getAsBoolean() && !favorites.contains(store.get("id"))) {
            return false;
        }
        if (query.has("region")) {
            JsonObject region = query.getAsJsonObject("region");
            double lat = store.get("latitude").getAsDouble();
            double lng = store.get("longitude").getAsDouble();
            if (lat < region.get("south").getAsDouble() || lat > region.get("north").getAsDouble()
                    || lng < region.get("west").getAsDouble() || lng > region.get("east").getAsDouble()) {
                return false;
            }
        }
        for (JsonElement e : array(query, "filters")) {
            JsonObject filter = e.getAsJsonObject();
            String value = text(filter, "value");
            switch (text(filter, "field")) {
                case "id":
                case "tenantId":
                    if (!value.equals(text(store, text(filter, "field")))) {
                        return false;
                    }
                    break;
                case "serviceTypes":
                    if (!array(store, "serviceTypes").contains(filter.get("value"))) {
                        return false;
                    }
                    break;
                default:
                    return null;
            }
        }
        return true;
    }

    /** GET /api/stores/{id}: the store's details with its tenant. */
    private static void store(HttpExchange ex, String storeId, Map<String, String> params, JsonObject data) throws IOException {
        JsonObject full = null;
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("stores")) {
                JsonObject store = e.getAsJsonObject();
                if (text(store, "id").equals(storeId)) {
                    full = copy(store, FULL_FIELDS);
                    for (JsonElement t : data.getAsJsonArray("tenants")) {
                        if (text(t.getAsJsonObject(), "tenantId").equals(text(store, "tenantId"))) {
                            full.add("tenant", t.deepCopy());
                        }
                    }
                }
            }
        }
        if (full == null) {
            ApiServer.sendJson(ex, 404, error("store not found"));
        } else {
            ApiServer.sendJson(ex, 200, full);
        }
    }

    private static double distanceKm(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(to.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.get("longitude").getAsDouble() - from.get("longitude").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private static JsonObject copy(JsonObject source, String[] fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            if (source.has(field)) {
                copy.add(field, source.get(field));
            }
        }
        return copy;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
