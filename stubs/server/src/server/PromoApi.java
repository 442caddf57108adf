// Stand-in for the customer API's promo and home-screen endpoints: the promo grid with its store
// filter, the signed-in customer's personal promos, one promo's details and the home content.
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
import java.util.List;
import java.util.Map;

/** The promo routes over the seed's "promos", "personalPromos" (each with its customer's phone), "promoStores" and "homeItems". */
final class PromoApi {

    private PromoApi() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("POST", "/api/promos/search", (ex, rest, query) -> {
            JsonObject storeQuery = JsonParser.parseReader(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<JsonObject> found = new ArrayList<>();
            synchronized (data) {
                for (JsonElement e : data.getAsJsonArray("promos")) {
                    if (matches(e.getAsJsonObject(), storeQuery)) {
                        found.add(summary(e.getAsJsonObject()));
                    }
                }
            }
            sendPage(ex, found, query);
        });
        server.route("GET", "/api/promos/stores", (ex, rest, query) -> {
            synchronized (data) {
                ApiServer.sendJson(ex, 200, data.getAsJsonArray("promoStores"));
            }
        });
        server.route("GET", "/api/promos/personal", (ex, rest, query) -> {
            if (HistoryApi.customerPhone(ex) == null) {
                HistoryApi.refuseSignedOut(ex);
                return;
            }
            synchronized (data) {
                sendPage(ex, copies(personalPromos(data, HistoryApi.customerPhone(ex))), query);
            }
        });
        server.route("GET", "/api/promos/", (ex, promoId, query) -> {
            synchronized (data) {
                for (String list : new String[]{"promos", "personalPromos"}) {
                    for (JsonElement e : data.getAsJsonArray(list)) {
                        if (e.getAsJsonObject().get("couponId").getAsString().equals(promoId)) {
                            ApiServer.sendJson(ex, 200, e);
                            return;
                        }
                    }
                }
            }
            ApiServer.sendJson(ex, 404, error("promo not found"));
        });
        server.route("GET", "/api/home", (ex, rest, query) -> {
            JsonObject home = new JsonObject();
            synchronized (data) {
                home.add("categories", data.getAsJsonArray("homeItems").deepCopy());
                JsonArray news = new JsonArray();
                List<JsonObject> all = copies(data.getAsJsonArray("news"));
                all.sort((a, b) -> b.get("publishDate").getAsString().compareTo(a.get("publishDate").getAsString()));
                for (JsonObject item : all.subList(0, Math.min(3, all.size()))) {
                    JsonObject row = new JsonObject();
                    row.add("id", item.get("newsId"));
                    row.add("name", item.get("title"));
                    row.add("publishDate", item.get("publishDate"));
                    JsonObject image = new JsonObject();
                    image.add("imageId", item.get("image"));
                    row.add("image", image);
                    news.add(row);
                }
                home.add("news", news);
                if (HistoryApi.customerPhone(ex) != null) {
                    home.add("personalPromos", personalPromos(data, HistoryApi.customerPhone(ex)));
                }
            }
            ApiServer.sendJson(ex, 200, home);
        });
    }

    /** Every "storeId" filter of the query must name one of the promo's stores. */
    private static boolean matches(JsonObject promo, JsonObject storeQuery) {
        if (!storeQuery.has("filters")) {
            return true;
        }
        for (JsonElement f : storeQuery.getAsJsonArray("filters")) {
            JsonObject filter = f.getAsJsonObject();
            if ("storeId".equals(filter.get("field").getAsString())
                    && !promo.getAsJsonArray("storeIds").contains(filter.get("value"))) {
                return false;
            }
        }
        return true;
    }

    /** The personal promos of the customer with the phone. */
    private static JsonArray personalPromos(JsonObject data, String phone) {
        JsonArray own = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("personalPromos")) {
            if (e.getAsJsonObject().get("customerPhone").getAsString().equals(phone)) {
                own.add(e.getAsJsonObject().deepCopy());
            }
        }
        return own;
    }

    private static JsonObject summary(JsonObject promo) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"couponId", "name", "imageDto"}) {
            row.add(key, promo.get(key));
        }
        return row;
    }

    private static List<JsonObject> copies(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        return list;
    }

    /** Answers the "offset"/"limit" slice of the items, or 400 for a bad offset or limit. */
    static void sendPage(HttpExchange ex, List<JsonObject> items, Map<String, String> query) throws IOException {
        int offset = number(query.get("offset"), 0);
        int limit = number(query.get("limit"), 20);
        if (offset < 0 || limit < 0) {
            ApiServer.sendJson(ex, 400, error("bad request"));
            return;
        }
        int from = Math.min(offset, items.size());
        ApiServer.sendJson(ex, 200, items.subList(from, (int) Math.min(items.size(), (long) from + limit)));
    }

    /** The number in the text, the default without one, or -1 for a text that is no number. */
    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
