/*
 * Static helpers that cache nothing: each call asks the sign-in service again, with the
 * application instance as context.
 */
package com.mirotra.customer.core.auth;

import com.mirotra.customer.core.common.application.Application;

import signin.SignIn;

/** Whether a customer is signed in, as the sign-in service's session says. */
public final class AuthState {

    private AuthState() {
    }

    public static boolean isLoggedIn() {
        // Signed in means only that a token exists; this code does not check whether the token is
        // still valid.
        return getToken() != null;
    }

    /** The session token the API calls carry, or null while signed out. */
    public static String getToken() {
        return SignIn.getToken(Application.getInstance());
    }
}
