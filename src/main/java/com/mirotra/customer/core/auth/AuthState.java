package com.mirotra.customer.core.auth;

import android.content.Context;
import android.text.TextUtils;

import com.mirotra.customer.core.common.application.Application;

/** Whether the customer is signed in: a sign-in keeps its token in the "auth" preferences. */
public final class AuthState {

    private AuthState() {
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(Application.getInstance().getSharedPreferences("auth", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
