package com.daltedex.dialer.base.account;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.StartupVerifier;

/** The auth token the game server issued on activation. */
public class AccountUtil {

    private static final String KEY_AUTH_TOKEN = "account_auth_token";

    public static String getAuthToken() {
        return PrefUtil.getKeyString(KEY_AUTH_TOKEN, "");
    }

    public static void setAuthToken(String token) {
        PrefUtil.setKey(KEY_AUTH_TOKEN, token);
    }

    /** The server rejected the token (4003): activate again for a new one. */
    public static void validateCookie() {
        StartupVerifier.activate("validate");
    }
}
