/*
 * A one-method listener, told when the chat activity has finished.
 */
package com.example.weblibrary.CallBack;

public interface ChatActivityCallback {
    void onChatActivityFinished();
}
