/*
 * Stand-in for the TWM sign-in service (not rebuilt): told how a login ended.
 */
package com.twm.android.ssoutil;

public interface TWMAuthListener {
    void onComplete(LoginData loginData);

    void onError(int code, String message, Throwable cause);

    void onLogout(int code);
}
