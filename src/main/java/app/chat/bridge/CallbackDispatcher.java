/*
 * Singleton that holds the host app's listener fields and turns each event into a Message on a
 * main-looper CallbackHandler. Callbacks therefore run on the main thread, whatever thread raised
 * the event. The host sets the listeners directly as public fields. CallbackHandler reads them
 * when it handles each message, so a listener set after an event is posted but before it is
 * handled still receives it.
 */
package app.chat.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.OnTalkCreateCallback;
import com.example.weblibrary.CallBack.ServiceCallback;

/**
 * 暴露给外部调用的各种监听集合
 */

public class CallbackDispatcher {

    /**
     * Static and created when the class loads. Binding to Looper.getMainLooper lets any thread
     * post to it.
     */
    public static Handler handler = new CallbackHandler(Looper.getMainLooper());

    public LoginCallback loginCallback;

    public MessageCallback messageCallback;

    public OnTalkCreateCallback talkCreateCallback;

    public ServiceCallback serviceCallback;

    public ChatActivityCallback chatActivityCallback;

    public InitCallback initCallback;

    private CallbackDispatcher() {
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization ensures it is created only once.
         */
        static final CallbackDispatcher instance = new CallbackDispatcher();
    }

    public static CallbackDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    public void sendLoginMessage(String message) {
        Message msg = handler.obtainMessage();
        // Each what code here must match its case in CallbackHandler; 259 goes to onLoginSuccess.
        msg.what = 259;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void sendQuitResult(String result) {
        Message msg = handler.obtainMessage();
        // Carries the raw quit JSON. CallbackHandler decides success from its code field.
        msg.what = 263;
        msg.obj = result;
        handler.sendMessage(msg);
    }


    public void sendInitSuccess() {
        handler.sendEmptyMessage(256);
    }

    public void onChatActivityFinished() {
        handler.sendEmptyMessage(264);
    }

    public void onNewMessage(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 261;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void onUnreadMessageClear(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 262;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public void sendLoadFinish() {
        handler.sendEmptyMessage(258);
    }

    public void sendLoginError(String error) {
        Message msg = handler.obtainMessage();
        msg.what = 260;
        msg.obj = error;
        handler.sendMessage(msg);
    }
}
