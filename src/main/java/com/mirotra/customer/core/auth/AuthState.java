package com.mirotra.customer.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.application.Application;

/** Whether the customer is signed in on this device. */
public final class AuthState {

    private AuthState() {
    }

    public static boolean isLoggedIn() {
        return preferences().getString("customer_id", null) != null;
    }

    /** Keeps the customer the sign-in service vouched for. */
    public static void signIn(String customerId) {
        preferences().edit().putString("customer_id", customerId).apply();
    }

    private static SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }
}
