/*
 * Listener for the page's load finishing, login success with visitorId, or failure.
 */
package com.example.weblibrary.CallBack;

public interface LoginCallback {
    void onLoadFinish();

    void onLoginSuccess(String visitorId);

    void onLoginError(String errorMessage);
}
