/*
 * Hosts the Flutter UI and, when created, logs back in to the VP53Manager chat service if SPUtils
 * still holds a visitor ID from an earlier loginChat call. configureFlutterEngine registers the
 * generated plugins and the method-channel handler that performs chat login, opening and logout.
 * The login callbacks here mirror that handler's callbacks. Their own isLoadFinish flag decides
 * whether history loads at load finish or at login success.
 */
package com.example.run_errands_app;

import android.os.Bundle;
import android.widget.Toast;

import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.Manager.VP53Manager;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainAct extends FlutterActivity {

    /**
     * Set true only when onLoadFinish finds no saved ID. onLoginSuccess reads it to decide whether
     * to load history there.
     */
    boolean isLoadFinish = false;

    @Override
    public void configureFlutterEngine(final FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Hands this activity to the handler, which uses it for assets, the chat screen and
        // toasts.
        registerCustomPlugin(flutterEngine.getDartExecutor().getBinaryMessenger());
        //android传值给flutter


        new BasicMessageChannel<>(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.example.send/plugin", StringCodec.INSTANCE);

    }

    private void registerCustomPlugin(BinaryMessenger messenger) {
        FlutterPluginJumpToAct plugin = new FlutterPluginJumpToAct(this);
        plugin.registerWith(messenger);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initChatConfigAction();

    }

    /**
     * 使用已保存的访客ID自动登录客服
     */
    private void initChatConfigAction( ) {
        String visitorId = String.valueOf(SPUtils.get("single_visitorID" + Apps.KEFU_ARG, ""));
        Log.e("TAG", "LoginService: " + visitorId);
        // Logs in only when a non-empty ID is saved. The channel's loginChat saves one, and its
        // logout removes it by clearing the store.
        if (!visitorId.isEmpty()) {
            VP53Manager.getInstance().loginService(visitorId, new LoginCallback() {
                @Override
                public void onLoadFinish() {
                    Log.e("TAG", "onLoadFinish");
                    //获取历史消息
                    String visitorId = String.valueOf(SPUtils.get("single_visitorID" + Apps.KEFU_ARG, ""));
                    // Reads the ID again instead of reusing the outer one. A logout that cleared
                    // the store after login started sends this call to the flag branch.
                    if (!visitorId.isEmpty()) {
                        VP53Manager.getInstance().loadChatList(visitorId, new I53SdkMessageCallback());
                    } else {
                        isLoadFinish = true;
                    }
                }

                @Override
                public void onLoginSuccess(String visitorId) {
                    Log.e("TAG", ">>>>>>>登录服务成功 visitorId: " + visitorId);

                    // If onLoadFinish ran earlier and found no saved ID, history is fetched with
                    // the ID the SDK returned. Otherwise nothing happens here.
                    if (null != visitorId && !visitorId.isEmpty()) {
                        //获取历史消息
                        if (isLoadFinish) {
                            VP53Manager.getInstance().loadChatList(visitorId, new I53SdkMessageCallback());
                        }
                    }

                }

                @Override
                public void onLoginError(String errorMessage) {
                    Log.e("TAG", "登录服务失败: " + errorMessage);
                    Toast.makeText(MainAct.this, "登录服务失败- " + errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 获取消息
     */
    private class I53SdkMessageCallback implements MessageCallback {
        /**
         * Both callbacks only write log lines.
         */
        @Override
        public void onNewMessage(String message) {
            Log.e("TAG", "新消息: " + message);

        }


        @Override
        public void onUnreadMessageClear(String messageId) {
            Log.e("TAG", "未读消息清空: " + messageId);

        }
    }

}
