package com.example.run_errands_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.webkit.WebView;

import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.SocketAndService.SocketService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.ChatManager;
import app.chat.ServerResponseHandler;
import app.chat.bridge.CallbackDispatcher;
import app.chat.bridge.JsBridge;
import app.config.SdkConfig;

public class LoginChatTest extends AppTestBase {

    @Test
    public void loginChatSendsTheLookSavesTheVisitorAndEndsInTheExpiryError() throws Exception {
        backend();
        call(launchMain(), "loginChat", "userMobile", "13800000000");
        // The visitor ID saved for the app's arg is the mobile number itself.
        assertEquals("13800000000", SPUtils.get("single_visitorID" + Apps.KEFU_ARG, ""));
        assertEquals("file:///android_asset/m_sdk.html", shadowOf(SdkConfig.webView).getLastLoadedUrl());
        // The loopback backend answers every registration as expired, so login ends in this error
        // and initialized stays false.
        assertTrue(runUntil(15000, () -> "登录服务失败- 账号已到期".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(SdkConfig.initialized);
        // No script reaches the page before it has loaded.
        assertTrue(scripts.isEmpty());

        loadPage();
        assertTrue(runUntil(2000, () -> script("SdkList") != null && script("sdkSocket.talkinfo") != null));
        String look = script("SdkList.chatConfig({");
        // Colours go as six hex digits and the radius as a float's text.
        assertTrue(look, look.contains("\"leftChatBubbleBackgroundColor\":\"EEEEEE\",\"leftChatBubbleRadius\":\"5.0\",\"leftChatTextColor\":\"000000\""));
        assertTrue(look, look.contains("\"refreshingHeaderText\":\"下拉刷新\",\"refreshingHeaderTextColor\":\"F18932\""));
        assertEquals("javascript:sdkSocket.talkinfo(13800000000)", script("sdkSocket.talkinfo"));
    }

    @Test
    public void aRegistrationWithoutAJsonReplyIsRetriedWithGrowingDelays() throws Exception {
        // The port is freed again before use, so the URL points at nothing and every request is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            SdkConfig.baseUrl = "https://localhost:" + closed.getLocalPort() + "/saas";
        }
        ChatManager manager = VP53Manager.getInstance().chatManager;
        VP53Manager.getInstance().loginService("v1", null);
        // Waits until the first failure has scheduled retryTask.
        assertTrue(runUntil(15000, () -> manager.handler.hasCallbacks(manager.retryTask)));

        List<Long> delays = new ArrayList<>();
        Handler handler = manager.handler;
        manager.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                // Robolectric's clock stands still while the test runs, so this difference is
                // exactly the delay asked for.
                delays.add(uptimeMillis - SystemClock.uptimeMillis());
                return super.sendMessageAtTime(message, uptimeMillis);
            }
        };
        try {
            // 4 and 5, 9 and 10 sit on each side of the two steps: 3 s up to 4 retries, 10 s from
            // 5 to 9, 20 s from 10.
            for (int retries : new int[]{4, 5, 9, 10}) {
                manager.retryCount = retries;
                new ServerResponseHandler(manager).onResponse("IOException: refused");
            }
        } finally {
            manager.handler = handler;
        }
        assertEquals(Arrays.asList(3000L, 10000L, 10000L, 20000L), delays);
        // The real pending retry is removed so that the check below sees only what the next
        // failure schedules.
        manager.handler.removeCallbacks(manager.retryTask);
        SdkConfig.initialized = false;
        // Once initialized is false, a failure schedules no retry.
        new ServerResponseHandler(manager).onResponse("IOException: refused");
        assertFalse(manager.handler.hasCallbacks(manager.retryTask));
    }

    @Test
    public void onlyStatus201NotExpiredLogsIn() throws Exception {
        List<String> heard = new ArrayList<>();
        CallbackDispatcher.getInstance().loginCallback = new LoginCallback() {
            public void onLoadFinish() {
            }

            public void onLoginSuccess(String visitorId) {
                heard.add("success " + visitorId);
            }

            public void onLoginError(String errorMessage) {
                heard.add("error " + errorMessage);
            }
        };
        ChatManager manager = VP53Manager.getInstance().chatManager;
        SdkConfig.visitorId = "kept";
        // Any status but 201 reports the raw reply as the error. org.json accepts the unquoted
        // keys and single quotes.
        manager.handleLoginResponse("raw reply", new JSONObject("{status_code:'500'}"));
        // An expired 201 sets companyId but keeps the earlier visitorId when the new one is empty,
        // and starts no service.
        manager.handleLoginResponse("", new JSONObject("{status_code:'201',details:{visitorId:'',companyId:'c1',isExpire:'y'}}"));
        assertEquals("kept", SdkConfig.visitorId);
        assertEquals("c1", SdkConfig.companyId);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        manager.handleLoginResponse("", new JSONObject("{status_code:'201',details:{visitorId:'v9',companyId:'c2',isExpire:'N'}}"));
        // The login callbacks are posted, so they are read after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error raw reply", "error 账号已到期", "success v9"), heard);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void scriptsWaitForThePageAndKeepTheirArgumentWhole() throws Exception {
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridge.getInstance().sendChatConfig("{\"a\":1}");
        JsBridge.getInstance().sendInTalkPage("arg1,1,[{\"x\":\"y\"}, {}]");
        JsBridge.getInstance().talkInfo("42");
        JsBridge.getInstance().sendRegisterInfo("\"quoted\"");
        JsBridge.getInstance().sendInTalkPage(" ");
        JsBridge.getInstance().talkInfo(null);
        // Half a second passes so that any script sent too early would have shown up.
        runUntil(500, () -> false);
        assertTrue(scripts.isEmpty());

        SdkConfig.loggedIn = true;
        // Once logged in, the queued scripts go out in the order they were sent.
        assertTrue(runUntil(1000, () -> scripts.size() == 6));
        // inTalkPage's argument is quoted with its inner quotes escaped; a blank one gives an
        // empty call. talkinfo and registerInfo pass theirs as is, and null as null.
        assertEquals(Arrays.asList("javascript:SdkList.chatConfig({\"a\":1})",
                "javascript:sdkSocket.inTalkPage(\"arg1,1,[{\\\"x\\\":\\\"y\\\"}, {}]\")",
                "javascript:sdkSocket.talkinfo(42)",
                "javascript:sdkSocket.registerInfo(\"quoted\")",
                "javascript:sdkSocket.inTalkPage()",
                "javascript:sdkSocket.talkinfo(null)"), scripts);
    }

    @Test
    public void coloursReachThePageAsSixDigitsWhateverTheirAlpha() throws Exception {
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.loggedIn = true;
        // Alpha is dropped: 0x00102030 gives "102030" and 0x80FFEEDD gives "FFEEDD". Only the
        // colours set here are sent.
        VP53Manager.getInstance().getChatConfigManager().setLeftChatTextColor(0x00102030).setRightChatTextColor(0x80FFEEDD).apply();
        assertTrue(runUntil(1000, () -> !scripts.isEmpty()));
        assertEquals("javascript:SdkList.chatConfig({\"leftChatTextColor\":\"102030\",\"rightChatTextColor\":\"FFEEDD\"})", scripts.get(0));
    }

    @Test
    public void visitorDetailsReachThePageAsRegisterInfo() throws Exception {
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.loggedIn = true;
        VP53Manager.getInstance().getVisitorConfigManager("arg1", "v1").setPhone("123").apply();
        assertTrue(runUntil(1000, () -> !scripts.isEmpty()));
        // Register info lists arg, visitorId, then the fields that were set.
        assertEquals("javascript:sdkSocket.registerInfo({\"arg\":\"arg1\",\"visitorId\":\"v1\",\"phone\":\"123\"})", scripts.get(0));
    }
}
