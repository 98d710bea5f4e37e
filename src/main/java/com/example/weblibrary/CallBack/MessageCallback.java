package com.example.weblibrary.CallBack;

public interface MessageCallback {
    void onNewMessage(String visitorId);

    void onUnreadMessageClear(String visitorId);
}
