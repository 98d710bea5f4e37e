/*
 * Listener for a new message, or an unread message cleared.
 */
package com.example.weblibrary.CallBack;

public interface MessageCallback {
    void onNewMessage(String message);

    void onUnreadMessageClear(String messageId);
}
