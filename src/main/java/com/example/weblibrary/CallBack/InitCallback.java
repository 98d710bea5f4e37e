/*
 * Two-outcome listener: success, or an error carrying its message.
 */
package com.example.weblibrary.CallBack;

public interface InitCallback {
    void onInitSuccess();

    void onInitError(String errorMessage);
}
