// Stand-in for the customer API's order history: the signed-in customer's orders, newest first,
// in pages. The customer is the one the sign-in stand-in's token names.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The orders route over the seed's "orders"; the login contact of the customer's profile must be confirmed. */
final class HistoryApi {

    /** The sign-in stand-in's tokens are this prefix and the customer's phone. */
    private static final String TOKEN_PREFIX = "Bearer signin:";

    private HistoryApi() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        server.route("GET", "/api/orders", (ex, rest, query) -> {
            String phone = customerPhone(ex);
            if (phone == null) {
                refuseSignedOut(ex);
                return;
            }
            List<JsonObject> orders = new ArrayList<>();
            synchronized (data) {
                for (JsonElement c : ProfileApi.profile(data, phone).getAsJsonArray("contacts")) {
                    JsonObject contact = c.getAsJsonObject();
                    if (contact.get("contactValue").getAsString().equals(phone)
                            && !contact.get("isConfirmed").getAsBoolean()) {
                        JsonObject error = PromoApi.error("Confirm your phone first");
                        error.addProperty("code", "CONTACT_NOT_VERIFIED");
                        ApiServer.sendJson(ex, 403, error);
                        return;
                    }
                }
                for (JsonElement e : data.getAsJsonArray("orders")) {
                    if (e.getAsJsonObject().has("customerPhone")
                            && e.getAsJsonObject().get("customerPhone").getAsString().equals(phone)) {
                        orders.add(e.getAsJsonObject().deepCopy());
                    }
                }
            }
            orders.sort((a, b) -> b.get("created").getAsString().compareTo(a.get("created").getAsString()));
            PromoApi.sendPage(ex, orders, query);
        });
    }

    /** The phone of the signed-in customer, or null when the request carries no sign-in token. */
    static String customerPhone(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith(TOKEN_PREFIX) ? auth.substring(TOKEN_PREFIX.length()) : null;
    }

    static void refuseSignedOut(HttpExchange ex) throws IOException {
        ApiServer.sendJson(ex, 401, PromoApi.error("Sign in first"));
    }
}
