/*
 * Singleton front for calling functions in the chat page. Each send method posts a what code to a
 * main-looper JsHandler, which builds a javascript: URL and passes it to loadScript. loadScript
 * drops scripts when no WebView exists and otherwise holds them until SdkConfig.loggedIn becomes
 * true.
 */
package app.chat.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import app.config.SdkConfig;

/**
 * 调用页面中 JS 方法的集合, 统一在主线程执行.
 */

public class JsBridge {

    public static Handler handler = new JsHandler(Looper.getMainLooper());

    private JsBridge() {
    }

    private static class JsBridgeHolder {
        static final JsBridge instance = new JsBridge();
    }

    public static JsBridge getInstance() {
        return JsBridgeHolder.instance;
    }

    // 未登录时每隔 100ms 重试, 直到可以加载脚本
    public static void loadScript(String script) {
        // With no WebView, the script is lost, not queued.
        if (null != SdkConfig.webView) {
            if (SdkConfig.loggedIn) {
                SdkConfig.webView.loadUrl(script);
            } else {
                // Each deferral posts a new PendingJsTask that calls loadScript again. A waiting
                // script therefore polls every 100 ms until loggedIn is set or the WebView is
                // released.
                handler.postDelayed(new PendingJsTask(script), 100);
            }
        }

    }

    /**
     * JsHandler wraps the object in a one-element array before passing it to receiveMsg.
     */
    public void sendReceiveMsg(JSONObject object) {
        Message msg = handler.obtainMessage();
        msg.what = 96;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    public void sendInTalkPage(String curPage) {
        Message msg = handler.obtainMessage();
        msg.what = 80;
        msg.obj = curPage;
        handler.sendMessage(msg);
    }

    public void sendRegisterInfo(String visitorId) {
        Message msg = handler.obtainMessage();
        msg.what = 64;
        msg.obj = visitorId;
        handler.sendMessage(msg);
    }

    public void sendChatConfig(String config) {
        Message msg = handler.obtainMessage();
        msg.what = 16;
        msg.obj = config;
        handler.sendMessage(msg);
    }

    public void sendConnectSuccess() {
        handler.sendEmptyMessage(48);
    }

    public void sendOutTalkPage() {
        handler.sendEmptyMessage(112);
    }

    public void talkInfo(String msg) {
        Message message = handler.obtainMessage();
        message.what = 32;
        message.obj = msg;
        handler.sendMessage(message);
    }

    public void sendQuitService() {
        handler.sendEmptyMessage(128);
    }
}
