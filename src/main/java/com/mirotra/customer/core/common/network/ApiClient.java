package com.mirotra.customer.core.common.network;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.news.network.dto.NewsDetailsDto;
import com.mirotra.customer.core.news.network.dto.NewsDto;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.config.AppConfig;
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
        return System.getProperty("api.base.url", AppConfig.API_BASE_URL);
    }

    public Single<List<NewsDto>> getNews(int offset, int limit) {
        return get("/news?offset=" + offset + "&limit=" + limit, new TypeToken<List<NewsDto>>() {}.getType());
    }

    public Single<NewsDetailsDto> getNewsDetails(String newsId) {
        return get("/news/" + encode(newsId), NewsDetailsDto.class);
    }

    /** The page (from 0) of the stores the query finds. */
    public Single<StoreListResponse> searchStores(StoreQuery query, int page, int size) {
        return request("POST", "/stores/search?page=" + page + "&size=" + size, query, StoreListResponse.class);
    }

    /** A store with its details and tenant. */
    public Single<StoreFullDto> getStore(String storeId) {
        return get("/stores/" + encode(storeId), StoreFullDto.class);
    }

    protected <T> Single<T> get(String path, Type type) {
        return request("GET", path, null, type);
    }

    protected <T> Single<T> request(String method, String path, Object body, Type type) {
        return Single.fromCallable(() -> this.<T>execute(method, path, body, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> T execute(String method, String path, Object body, Type type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(JsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                JsonObject error = text.isEmpty() ? null : JsonUtils.getGson().fromJson(text, JsonObject.class);
                throw new PosErrorContainer(status,
                        error != null && error.has("error") ? error.get("error").getAsString() : null,
                        error != null && error.has("code") ? error.get("code").getAsString() : null);
            }
            return JsonUtils.getGson().fromJson(text, type);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
