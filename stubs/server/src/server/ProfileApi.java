// Stand-in for the customer API's profile endpoints: the signed-in customer's profile, addresses,
// login contact confirmation and uploaded images.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The profile routes; each customer's profile lives in the seed's "profiles" under the phone. */
final class ProfileApi {

    private ProfileApi() {
    }

    static void register(ApiServer server) {
        JsonObject data = server.data();
        Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        customerRoute(server, "GET", "/api/profile", (ex, rest, query, phone) -> {
            synchronized (data) {
                ApiServer.sendJson(ex, 200, profile(data, phone));
            }
        });
        customerRoute(server, "PUT", "/api/profile", (ex, rest, query, phone) -> {
            JsonObject update = readBody(ex);
            synchronized (data) {
                JsonObject profile = profile(data, phone);
                for (String field : new String[]{"firstName", "lastName", "birthDate", "image"}) {
                    if (update.has(field)) {
                        profile.add(field, update.get(field));
                    } else {
                        profile.remove(field);
                    }
                }
                ApiServer.sendJson(ex, 200, profile);
            }
        });
        server.route("POST", "/api/images", (ex, rest, query) -> {
            String imageId = "upload-" + UUID.randomUUID();
            byte[] image = ex.getRequestBody().readAllBytes();
            uploads.put(imageId, image);
            JsonObject result = new JsonObject();
            result.addProperty("imageId", imageId);
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            ApiServer.sendJson(ex, 200, answer);
        });
        server.route("GET", "/images/upload-", (ex, rest, query) -> {
            byte[] image = uploads.get("upload-" + rest);
            if (image == null) {
                ApiServer.sendJson(ex, 404, error("image not found"));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, image.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(image);
            }
        });
        customerRoute(server, "POST", "/api/profile/contacts", (ex, rest, query, phone) -> {
            JsonObject request = readBody(ex);
            synchronized (data) {
                JsonObject contact = new JsonObject();
                contact.add("contactType", request.get("contactType"));
                contact.add("contactValue", request.get("contactValue"));
                contact.addProperty("loginUse", false);
                contact.addProperty("isConfirmed", false);
                contacts(data, phone).add(contact);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
        customerRoute(server, "PUT", "/api/profile/contacts", (ex, rest, query, phone) -> {
            JsonObject request = readBody(ex);
            synchronized (data) {
                // changing a contact needs proof that a person asks
                if (!request.has("captchaToken") || request.get("captchaToken").getAsString().isEmpty()) {
                    JsonObject error = error("Confirm that you are a person");
                    error.addProperty("code", "CAPTCHA_REQUIRED");
                    ApiServer.sendJson(ex, 429, error);
                    return;
                }
                for (JsonElement element : contacts(data, phone)) {
                    JsonObject contact = element.getAsJsonObject();
                    if (contact.get("contactType").equals(request.get("contactType"))
                            && contact.get("contactValue").equals(request.get("oldValue"))) {
                        contact.add("contactValue", request.get("contactValue"));
                        contact.addProperty("isConfirmed", false);
                        ApiServer.sendJson(ex, 200, new JsonObject());
                        return;
                    }
                }
                ApiServer.sendJson(ex, 404, error("contact not found"));
            }
        });
        customerRoute(server, "DELETE", "/api/profile/contacts", (ex, rest, query, phone) -> {
            synchronized (data) {
                JsonArray contacts = contacts(data, phone);
                for (int i = 0; i < contacts.size(); i++) {
                    JsonObject contact = contacts.get(i).getAsJsonObject();
                    if (matches(contact, query.get("contactType"), query.get("contactValue"))) {
                        if (contact.get("loginUse").getAsBoolean()) {
                            ApiServer.sendJson(ex, 400, error("The sign-in contact can't be removed"));
                        } else {
                            contacts.remove(i);
                            ApiServer.sendJson(ex, 200, new JsonObject());
                        }
                        return;
                    }
                }
                ApiServer.sendJson(ex, 404, error("contact not found"));
            }
        });
        customerRoute(server, "PUT", "/api/profile/contacts/login", (ex, rest, query, phone) -> {
            JsonObject request = readBody(ex);
            synchronized (data) {
                JsonObject chosen = null;
                for (JsonElement element : contacts(data, phone)) {
                    JsonObject contact = element.getAsJsonObject();
                    if (matches(contact, request.get("contactType").getAsString(), request.get("contactValue").getAsString())) {
                        chosen = contact;
                    }
                }
                if (chosen == null || !chosen.get("isConfirmed").getAsBoolean()) {
                    ApiServer.sendJson(ex, 400, error("Only a confirmed contact can be used to sign in"));
                    return;
                }
                for (JsonElement element : contacts(data, phone)) {
                    element.getAsJsonObject().addProperty("loginUse", element == chosen);
                }
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
        customerRoute(server, "DELETE", "/api/profile", (ex, rest, query, phone) -> {
            synchronized (data) {
                data.addProperty("accountDeleted", true);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
        customerRoute(server, "GET", "/api/loyalty/points", (ex, rest, query, phone) -> {
            synchronized (data) {
                JsonObject points = points(data, phone);
                String tenantId = query.get("tenantId");
                JsonObject value = new JsonObject();
                value.addProperty("value", tenantId != null && points.has(tenantId) ? points.get(tenantId).getAsInt() : 0);
                JsonObject answer = new JsonObject();
                answer.add("result", value);
                ApiServer.sendJson(ex, 200, answer);
            }
        });
        customerRoute(server, "POST", "/api/profile/contacts/verification", (ex, rest, query, phone) -> {
            synchronized (data) {
                // the code a real server would text to the customer's phone
                String code = String.valueOf(1000 + new Random().nextInt(9000));
                data.addProperty("verificationCode", code);
                System.out.println("verification code: " + code);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
        customerRoute(server, "POST", "/api/profile/contacts/verification/", (ex, rest, query, phone) -> {
            synchronized (data) {
                if (!data.has("verificationCode") || !data.get("verificationCode").getAsString().equals(rest)) {
                    ApiServer.sendJson(ex, 400, error("Wrong code"));
                    return;
                }
                data.remove("verificationCode");
                loginContact(data, phone).addProperty("isConfirmed", true);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
        customerRoute(server, "POST", "/api/profile/addresses", (ex, rest, query, phone) -> {
            JsonObject address = readBody(ex);
            synchronized (data) {
                if (refuseUnverified(ex, data, phone)) {
                    return;
                }
                if (!address.has("id") || address.get("id").isJsonNull()) {
                    address.addProperty("id", UUID.randomUUID().toString());
                }
                keepOneDefault(addresses(data, phone), address);
                addresses(data, phone).add(address);
                ApiServer.sendJson(ex, 200, address);
            }
        });
        customerRoute(server, "PUT", "/api/profile/addresses/", (ex, rest, query, phone) -> {
            JsonObject address = readBody(ex);
            synchronized (data) {
                if (refuseUnverified(ex, data, phone)) {
                    return;
                }
                int index = indexOf(addresses(data, phone), rest);
                if (index < 0) {
                    ApiServer.sendJson(ex, 404, error("address not found"));
                    return;
                }
                address.addProperty("id", rest);
                keepOneDefault(addresses(data, phone), address);
                addresses(data, phone).set(index, address);
                ApiServer.sendJson(ex, 200, address);
            }
        });
        customerRoute(server, "DELETE", "/api/profile/addresses/", (ex, rest, query, phone) -> {
            synchronized (data) {
                int index = indexOf(addresses(data, phone), rest);
                if (index < 0) {
                    ApiServer.sendJson(ex, 404, error("address not found"));
                    return;
                }
                addresses(data, phone).remove(index);
                ApiServer.sendJson(ex, 200, new JsonObject());
            }
        });
    }

    /** A handler of the signed-in customer's requests, given the phone the sign-in token names. */
    private interface CustomerHandler {
        void handle(HttpExchange ex, String rest, Map<String, String> query, String phone) throws IOException;
    }

    /** Routes the signed-in customer's requests to the handler; refuses them without a sign-in token. */
    private static void customerRoute(ApiServer server, String method, String path, CustomerHandler handler) {
        server.route(method, path, (ex, rest, query) -> {
            String phone = HistoryApi.customerPhone(ex);
            if (phone == null) {
                HistoryApi.refuseSignedOut(ex);
                return;
            }
            handler.handle(ex, rest, query, phone);
        });
    }

    /** The customer's profile; a phone it doesn't know is a new customer with only that phone. */
    static JsonObject profile(JsonObject data, String phone) {
        JsonObject profiles = data.getAsJsonObject("profiles");
        if (!profiles.has(phone)) {
            JsonObject contact = new JsonObject();
            contact.addProperty("contactType", "PHONE");
            contact.addProperty("contactValue", phone);
            contact.addProperty("loginUse", true);
            contact.addProperty("isConfirmed", false);
            JsonObject profile = new JsonObject();
            profile.add("contacts", new JsonArray());
            profile.getAsJsonArray("contacts").add(contact);
            profile.add("addresses", new JsonArray());
            profiles.add(phone, profile);
        }
        return profiles.getAsJsonObject(phone);
    }

    /** The customer's points by chain: the seed's "loyaltyPoints" under the phone; none for others. */
    static JsonObject points(JsonObject data, String phone) {
        JsonObject points = data.getAsJsonObject("loyaltyPoints");
        return phone != null && points.has(phone) ? points.getAsJsonObject(phone) : new JsonObject();
    }

    /** Addresses change, and orders are placed, only once the login contact is confirmed. */
    static boolean refuseUnverified(HttpExchange ex, JsonObject data, String phone) throws IOException {
        if (loginContact(data, phone).get("isConfirmed").getAsBoolean()) {
            return false;
        }
        JsonObject error = error("Confirm your phone first");
        error.addProperty("code", "CONTACT_NOT_VERIFIED");
        ApiServer.sendJson(ex, 403, error);
        return true;
    }

    private static boolean matches(JsonObject contact, String type, String value) {
        return contact.get("contactType").getAsString().equals(type) && contact.get("contactValue").getAsString().equals(value);
    }

    private static JsonArray contacts(JsonObject data, String phone) {
        return profile(data, phone).getAsJsonArray("contacts");
    }

    private static JsonObject loginContact(JsonObject data, String phone) {
        for (JsonElement contact : contacts(data, phone)) {
            if (contact.getAsJsonObject().get("loginUse").getAsBoolean()) {
                return contact.getAsJsonObject();
            }
        }
        throw new IllegalStateException("the profile has no login contact");
    }

    private static JsonArray addresses(JsonObject data, String phone) {
        return profile(data, phone).getAsJsonArray("addresses");
    }

    /** A default address takes the mark from the others: one default at a time. */
    private static void keepOneDefault(JsonArray addresses, JsonObject address) {
        if (address.has("isDefault") && address.get("isDefault").getAsBoolean()) {
            for (JsonElement other : addresses) {
                other.getAsJsonObject().addProperty("isDefault", false);
            }
        }
    }

    private static int indexOf(JsonArray addresses, String id) {
        for (int i = 0; i < addresses.size(); i++) {
            if (id.equals(addresses.get(i).getAsJsonObject().get("id").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject readBody(HttpExchange ex) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        return body.getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
