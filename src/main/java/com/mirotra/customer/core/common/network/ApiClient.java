/*
 * Wraps each customer API endpoint as a lazy Rx call. The public methods build a path with encoded
 * ids and query parameters, pick the response Type, and hand off to request. request defers
 * execute until subscription, runs it on the io scheduler and delivers on the main thread. execute
 * opens one HttpURLConnection per call against the base URL resolved at that moment, adds the
 * bearer token from AuthState when there is one, writes a JSON or JPEG body, and parses a 2xx body
 * with the shared Gson. Any other status becomes a PosErrorContainer holding the status and the
 * body's error and code fields.
 */
package com.mirotra.customer.core.common.network;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.auth.AuthState;
import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto;
import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.homescreen.network.dto.HomeContentDto;
import com.mirotra.customer.core.news.network.dto.NewsDetailsDto;
import com.mirotra.customer.core.news.network.dto.NewsDto;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderReviewDto;
import com.mirotra.customer.core.order.network.dtos.ReservationDto;
import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.payment.models.PaymentRef;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.promo.network.dto.PromoStoreDto;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.ImageDto;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiResponse;
import app.config.AppConfig;
import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import storeresults.StoreListResponse;

/**
 * The customer API over HttpURLConnection and Gson. Each call runs on the io scheduler and
 * delivers on the main thread; a non-2xx answer fails with {@link PosErrorContainer}.
 */
public class ApiClient {

    /** The system property {@code api.base.url} when set, else {@link AppConfig#API_BASE_URL}. */
    private static String resolveBaseUrl() {
        // Read on every request, so setting the property takes effect on the next call without
        // rebuilding the client.
        return System.getProperty("api.base.url", AppConfig.API_BASE_URL);
    }

    public Single<List<NewsDto>> getNews(int offset, int limit) {
        // The list goes through an anonymous TypeToken because Gson needs the full generic Type to
        // build NewsDto elements; a raw List would give it no element type.
        return get("/news?offset=" + offset + "&limit=" + limit, new TypeToken<List<NewsDto>>() {}.getType());
    }

    public Single<NewsDetailsDto> getNewsDetails(String newsId) {
        return get("/news/" + encode(newsId), NewsDetailsDto.class);
    }

    public Single<ProfileDto> getProfile() {
        return get("/profile", ProfileDto.class);
    }

    public Single<ProfileDto> updateProfile(ProfileDto profile) {
        return request("PUT", "/profile", profile, ProfileDto.class);
    }

    /** Sends the JPEG to the image server; the answer holds its id. */
    public Single<ApiResponse<ImageDto>> uploadImage(File image) {
        // A File body makes execute stream the file's bytes as they are, with Content-Type
        // image/jpeg, instead of serializing it to JSON.
        return request("POST", "/images", image, new TypeToken<ApiResponse<ImageDto>>() {}.getType());
    }

    public Single<PosBaseResponse> addContact(String type, String value, String captchaToken) {
        // Gson serializes the map as a flat JSON object with these keys.
        Map<String, String> contact = new HashMap<>();
        contact.put("contactType", type);
        contact.put("contactValue", value);
        contact.put("captchaToken", captchaToken);
        return request("POST", "/profile/contacts", contact, PosBaseResponse.class);
    }

    public Single<PosBaseResponse> updateContact(String type, String oldValue, String value, String captchaToken) {
        Map<String, String> contact = new HashMap<>();
        contact.put("contactType", type);
        contact.put("oldValue", oldValue);
        contact.put("contactValue", value);
        contact.put("captchaToken", captchaToken);
        return request("PUT", "/profile/contacts", contact, PosBaseResponse.class);
    }

    public Single<PosBaseResponse> deleteContact(String type, String value) {
        // This DELETE has no body, so the contact to remove travels as encoded query parameters.
        return request("DELETE", "/profile/contacts?contactType=" + encode(type) + "&contactValue=" + encode(value),
                null, PosBaseResponse.class);
    }

    public Single<PosBaseResponse> setLoginContact(String type, String value) {
        Map<String, String> contact = new HashMap<>();
        contact.put("contactType", type);
        contact.put("contactValue", value);
        return request("PUT", "/profile/contacts/login", contact, PosBaseResponse.class);
    }

    public Single<PosBaseResponse> deleteAccount() {
        return request("DELETE", "/profile", null, PosBaseResponse.class);
    }

    public Single<ApiResponse<ValueWrapperDto<Integer>>> getPoints(String tenantId) {
        return get("/loyalty/points?tenantId=" + encode(tenantId),
                new TypeToken<ApiResponse<ValueWrapperDto<Integer>>>() {}.getType());
    }

    public Single<ProfileAddressDto> addAddress(ProfileAddressDto address) {
        return request("POST", "/profile/addresses", address, ProfileAddressDto.class);
    }

    public Single<ProfileAddressDto> updateAddress(ProfileAddressDto address) {
        // The id goes into the path as well as the body, so address.id must be set; encode would
        // otherwise put the text null in the path.
        return request("PUT", "/profile/addresses/" + encode(address.id), address, ProfileAddressDto.class);
    }

    public Single<PosBaseResponse> removeAddress(String addressId) {
        return request("DELETE", "/profile/addresses/" + encode(addressId), null, PosBaseResponse.class);
    }

    /** Asks the server to send a code to the customer's login contact. */
    public Single<PosBaseResponse> sendVerificationCode() {
        return request("POST", "/profile/contacts/verification", null, PosBaseResponse.class);
    }

    /** Confirms the login contact with the code the customer received. */
    public Single<PosBaseResponse> confirmVerificationCode(String code) {
        return request("POST", "/profile/contacts/verification/" + encode(code), null, PosBaseResponse.class);
    }

    /** The promos of the stores the query selects; a null query selects all. */
    public Single<List<PromoListDto>> getPromos(StoreQuery query, int offset, int limit) {
        // Replacing a null query with an empty StoreQueryImpl keeps a JSON body on the POST; with
        // a null body execute would write nothing and set no Content-Type.
        return request("POST", "/promos/search?offset=" + offset + "&limit=" + limit,
                query != null ? query : new StoreQueryImpl(), new TypeToken<List<PromoListDto>>() {}.getType());
    }

    /** The stores that promos can be filtered by. */
    public Single<List<PromoStoreDto>> getPromoStores() {
        return get("/promos/stores", new TypeToken<List<PromoStoreDto>>() {}.getType());
    }

    /** The signed-in customer's personal promos. */
    public Single<List<PromoDetailsDto>> getPersonalPromos(int offset, int limit) {
        return get("/promos/personal?offset=" + offset + "&limit=" + limit,
                new TypeToken<List<PromoDetailsDto>>() {}.getType());
    }

    public Single<PromoDetailsDto> getPromo(String promoId) {
        return get("/promos/" + encode(promoId), PromoDetailsDto.class);
    }

    /** The home screen's content; personal promos come only for a signed-in customer. */
    public Single<HomeContentDto> getHomeContent() {
        return get("/home", HomeContentDto.class);
    }

    /** The signed-in customer's orders, newest first. */
    public Observable<List<OrderDto>> getOrders(int offset, int limit) {
        // The explicit type argument fixes T as List<OrderDto>. Chained into toObservable, the
        // call gives the compiler no target type to infer T from, so T would otherwise be Object.
        return this.<List<OrderDto>>get("/orders?offset=" + offset + "&limit=" + limit,
                new TypeToken<List<OrderDto>>() {}.getType()).toObservable();
    }

    /** The page (from 0) of the stores the query finds. */
    public Single<StoreListResponse> searchStores(StoreQuery query, int page, int size) {
        // Paged by page number and size rather than offset and limit. A null query is passed as it
        // is, so the POST then goes without a body.
        return request("POST", "/stores/search?page=" + page + "&size=" + size, query, StoreListResponse.class);
    }

    /** A store with its details and tenant. */
    public Single<StoreFullDto> getStore(String storeId) {
        return get("/stores/" + encode(storeId), StoreFullDto.class);
    }

    /** The store's menu on the date (null: now), e.g. a day's future menu. */
    public Single<List<MenuCategoryDto>> getMenu(String storeId, java.util.Date date) {
        // A null date adds no query. The formatter is made per call because SimpleDateFormat isn't
        // thread-safe, and Locale.US keeps the digits ASCII.
        String day = date == null ? "" : "?date=" + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(date);
        return get("/menus/" + encode(storeId) + day, new TypeToken<List<MenuCategoryDto>>() {}.getType());
    }

    public Single<TenantFullDto> getTenant() {
        return get("/tenant", TenantFullDto.class);
    }

    /** Prices the draft as the store would: items, modifiers, service lines and the total. */
    public Single<List<FloorPlanDto>> getFloorPlans(String storeId) {
        // Returns the store's floor plans, each with its tables and their positions.
        return get("/floorplans/" + encode(storeId), new TypeToken<List<FloorPlanDto>>() {}.getType());
    }

    /** Per floor plan, the tables taken on the day (today for null). */
    public Single<Map<String, List<ReservationDto>>> getReservations(String storeId, Date date) {
        // Uses the same yyyy-MM-dd date query as getMenu. The map type needs a TypeToken so Gson
        // builds a list of ReservationDto under each key.
        return get("/reservations/" + encode(storeId) + (date == null ? "" : "?date=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)),
                new TypeToken<Map<String, List<ReservationDto>>>() {}.getType());
    }

    public Single<OrderReviewDto> getReview(String orderId) {
        return get("/reviews/" + encode(orderId), OrderReviewDto.class);
    }

    public Single<PosBaseResponse> submitReview(OrderReviewDto review) {
        return request("POST", "/reviews", review, PosBaseResponse.class);
    }

    public Single<OrderDto> calculateOrder(OrderDto draft) {
        return request("POST", "/orders/calculate", draft, OrderDto.class);
    }

    public Single<OrderDto> placeOrder(OrderDto draft) {
        return request("POST", "/orders", draft, OrderDto.class);
    }

    public Single<OrderDto> getOrder(String orderId) {
        return get("/orders/" + encode(orderId), OrderDto.class);
    }

    public Single<OrderDto> cancelOrder(String orderId) {
        // Cancel, repeat and the payment calls below are POSTs with no body; the ids in the path
        // carry all the input.
        return request("POST", "/orders/" + encode(orderId) + "/cancel", null, OrderDto.class);
    }

    /** A new draft with the order's items, priced as today. */
    public Single<OrderDto> repeatOrder(String orderId) {
        return request("POST", "/orders/" + encode(orderId) + "/repeat", null, OrderDto.class);
    }

    /** Opens a payment of the order's amount, to be made through the payment processor. */
    public Single<PaymentRef> createPayment(String orderId) {
        return request("POST", "/orders/" + encode(orderId) + "/payments", null, PaymentRef.class);
    }

    /** Tells the server the processor took the payment. */
    public Single<OrderDto> confirmPayment(String orderId, String paymentId) {
        return request("POST", "/orders/" + encode(orderId) + "/payments/" + encode(paymentId) + "/confirm", null, OrderDto.class);
    }

    /**
     * A GET never has a body, so execute never enables output for it.
     */
    protected <T> Single<T> get(String path, Type type) {
        return request("GET", path, null, type);
    }

    protected <T> Single<T> request(String method, String path, Object body, Type type) {
        // fromCallable runs execute only when subscribed, and again on every subscription, so
        // resubscribing (for example through a retry) repeats the HTTP call, including placeOrder.
        // An IOException or PosErrorContainer thrown inside reaches onError.
        return Single.fromCallable(() -> this.<T>execute(method, path, body, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected static String encode(String value) {
        try {
            // Form-encodes in UTF-8; for example, "a b/c" becomes "a+b%2Fc", so a value can't add
            // path segments or query parameters. String.valueOf turns a null value into the text
            // null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            // The Java platform always supports UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private <T> T execute(String method, String path, Object body, Type type) throws IOException {
        // Opens one connection per call. path already holds any encoded query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Allows 15 s to connect and 30 s to read; a timeout surfaces as a
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            // Read per request, so a sign-in or sign-out applies to the next call; with no token
            // the request goes without Authorization.
            String token = AuthState.getToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // Must be set before getOutputStream is used; only requests that carry a body
                // enable it.
                connection.setDoOutput(true);
                boolean file = body instanceof File;
                connection.setRequestProperty("Content-Type", file ? "image/jpeg" : "application/json; charset=utf-8");
                // Both streams close when the copy ends, which completes the request body. A file
                // is streamed in 8 KB chunks rather than loaded whole.
                try (OutputStream out = connection.getOutputStream();
                     InputStream in = file ? new FileInputStream((File) body)
                             : new ByteArrayInputStream(JsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8))) {
                    copy(in, out);
                }
            }
            // Sends the request if it hasn't gone yet and waits for the status. Connection
            // failures and timeouts throw IOException here.
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // Error bodies come from getErrorStream, which may return null; read turns that into
            // an empty string.
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                // An empty body leaves both fields null. A non-empty body that isn't a JSON object
                // makes Gson throw its own exception instead of a PosErrorContainer.
                JsonObject error = text.isEmpty() ? null : JsonUtils.getGson().fromJson(text, JsonObject.class);
                // For example, a 409 with {"error":"Closed","code":"STORE_CLOSED"} gives status
                // 409, message Closed and code STORE_CLOSED; a field missing from the body stays
                // null.
                throw new PosErrorContainer(status,
                        error != null && error.has("error") ? error.get("error").getAsString() : null,
                        error != null && error.has("code") ? error.get("code").getAsString() : null);
            }
            // A 2xx with an empty body parses to null, so the Single then emits null.
            return JsonUtils.getGson().fromJson(text, type);
        } finally {
            // Runs on success and on failure alike, after the body has been read.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream returns null when there is no error body, hence the empty string.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(stream, out);
            // Decodes the whole body as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at the end of the stream. With a non-empty buffer read never
        // returns 0, so > 0 stops at the same point.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
