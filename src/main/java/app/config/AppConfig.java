/*
 * Collects build identity, server endpoints and feature flags as public static final values with
 * no methods or instance state; the primitive and String ones are compile-time constants, so
 * classes using them must be recompiled after a change.
 */
package app.config;

/**
 * Параметры сборки приложения.
 */
public final class AppConfig {
    
    // Основные параметры приложения
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.diner";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production_server_tenant_diner";
    public static final int VERSION_CODE = 2024110621;
    public static final String VERSION_NAME = "8.21.1";
    public static final String CORE_VERSION = "6.0.0";
    public static final int SCHEMA_VERSION = 1;
    
    // API и сервер
    public static final String API_BASE_URL = "https://customer-api.example/api";
    public static final String IMAGE_BASE_URL = "https://img-api.example";
    public static final boolean USE_MOCK_SERVER = false;
    public static final boolean ENABLE_LOGGING = false;
    public static final String SERVER_HOST = "diner.example";
    public static final int MAX_RETRIES = 5;
    public static final String DEFAULT_TOKEN = "";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    
    // Флаги
    public static final Boolean FLAG_FALSE = false;
    public static final Boolean FLAG_TRUE = true;
    public static final Boolean FLAG_DEFAULT_FALSE = FLAG_FALSE;
    public static final Boolean FLAG_OVERRIDE_FALSE = FLAG_DEFAULT_FALSE;
    public static final Boolean FLAG_DEFAULT_TRUE = FLAG_TRUE;
    public static final String OPTIONAL_KEY_ONE = null;
    public static final String OPTIONAL_KEY_TWO = null;
    /**
     * Resolves through FLAG_OVERRIDE_FALSE, FLAG_DEFAULT_FALSE and FLAG_FALSE, so it is false.
     */
    public static final Boolean FLAG_OVERRIDE_TWO = FLAG_OVERRIDE_FALSE;
}
