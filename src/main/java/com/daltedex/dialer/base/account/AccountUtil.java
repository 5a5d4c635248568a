package com.daltedex.dialer.base.account;

import android.content.Context;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.StartupVerifier;
import com.daltedex.smartdialer.usage.StatRecorder;

/** The auth token the game server issued on activation. */
public class AccountUtil {

    private static final String KEY_AUTH_TOKEN = "account_auth_token";

    public static String getAuthToken() {
        return PrefUtil.getKeyString(KEY_AUTH_TOKEN, "");
    }

    public static void setAuthToken(String token) {
        PrefUtil.setKey(KEY_AUTH_TOKEN, token);
    }

    /** Sign-in is a plain stand-in here: nobody is logged in. */
    public static boolean isLogged() {
        return false;
    }

    /** Sign-in stand-in: only records where the prompt came from. */
    public static void login(Context context, String from) {
        StatRecorder.recordEvent("path_login", from);
    }

    /** The server rejected the token (4003): activate again for a new one. */
    public static void validateCookie() {
        StartupVerifier.activate("validate");
    }
}
