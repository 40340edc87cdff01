/*
 * Stand-in for the TWM sign-in service (not rebuilt): a login is refused (onError) unless a
 * test's own call sets the login it answers with.
 */
package com.twm.android.ssoutil;

import android.app.Activity;

public class TWMAuth {
    private static LoginData login;

    /** Test hook: the login the next sign-ins answer with (null: refused). */
    public static void setLogin(LoginData loginData) {
        login = loginData;
    }

    public static void login(Activity activity, TWMAuthListener listener) {
        if (login == null) {
            listener.onError(401, "login refused", null);
        } else {
            listener.onComplete(login);
        }
    }
}
