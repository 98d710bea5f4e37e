/*
 * Two-outcome listener for quitting: success, or failure with no detail.
 */
package com.example.weblibrary.CallBack;

public interface ServiceCallback {
    void onQuitSuccess();

    void onQuitFailed();
}
