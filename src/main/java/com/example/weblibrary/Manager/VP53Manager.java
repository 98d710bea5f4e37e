/*
 * Entry point for the chat library: one shared instance that owns a single ChatManager. Most calls
 * first store the caller's callback in CallbackDispatcher and then ask ChatManager to act, so
 * results arrive through that callback. startChatActivity shows a toast instead of opening while
 * SdkConfig.webView is null. quitService reports success at once when no login has run, and both
 * config-manager getters return builders that start empty on every call.
 */
package com.example.weblibrary.Manager;

import android.content.Context;
import android.widget.Toast;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;

import java.util.List;

import app.chat.bridge.CallbackDispatcher;
import app.chat.ChatManager;
import app.config.SdkConfig;

public class VP53Manager {
    /**
     * Created once in the private constructor and shared by every call.
     */
    public final ChatManager chatManager;

    private VP53Manager(){
        chatManager = new ChatManager();
    }

    /**
     * Holder idiom: the instance is built on first use of this class, and class initialization
     * makes that thread-safe.
     */
    public static class VP53ManagerInner{
        public final static VP53Manager instance = new VP53Manager();
    }

    public static VP53Manager getInstance(){
        return VP53ManagerInner.instance;
    }

    public String getVersionName() {
        return "v3.3_211103x";
    }

    public ChatConfigManager getChatConfigManager(){
        return ChatConfigManager.getInstance();
    }

    public VisitorConfigManager getVisitorConfigManager(String arg, String visitorId){
        return VisitorConfigManager.getInstance(arg, visitorId);
    }

    /**
     * SDK 配置
     */
    public void initSDK(String appId, String arg, boolean debugMode, Context applicationContext, InitCallback initCallback){
        // Only the context is checked; appId, arg and initCallback pass through as given.
        if(applicationContext == null){
            throw new IllegalArgumentException("context is null !");
        }
        // Set before init so the callback is in place for any result that init triggers.
        CallbackDispatcher.getInstance().initCallback = initCallback;
        chatManager.init(appId, arg,debugMode, applicationContext);
    }

    /**
     * 提供聊天列表数据
     */
    public void loadChatList(String talkInfo, MessageCallback callback){
        CallbackDispatcher.getInstance().messageCallback = callback;
        chatManager.sendTalkInfo(talkInfo);
    }

    /**
     * 执行登录操作，只执行一次
     */
    public void loginService(String visitorId, LoginCallback loginCallback){
        // A null callback leaves the previously registered one in place.
        if(loginCallback != null){
            CallbackDispatcher.getInstance().loginCallback = loginCallback;
        }
        //执行登录
        if(!SdkConfig.initialized){
            SdkConfig.initialized = true;
            chatManager.connect(visitorId);
        }
    }

    /**
     * 退出登录
     */
    public void quitService(ServiceCallback serviceCallback){
        CallbackDispatcher.getInstance().serviceCallback = serviceCallback;
        // With no prior login, success is reported at once and the logged-in flag and shared
        // WebView are reset here; serviceCallback must be non-null on this path.
        if(SdkConfig.initialized){
            chatManager.quitService();
        }else {
            //直接返回退出成功的结果
            serviceCallback.onQuitSuccess();
            SdkConfig.loggedIn = false;
            ChatManager.releaseWebView();
        }
    }

    /**
     * 注册推送
     */
    public void registerPush(String pushType, String pushToken){
        chatManager.registerPush(pushType, pushToken);
    }

    /**
     * 打开聊天界面，需先登录服务
     */
    public void startChatActivity(String arg,
                                  String typeBottom,
                                  String title,
                                  Context context,
                                  List<WebProphetMessage> messages,
                                  ChatActivityCallback chatActivityCallback){
        // A non-null SdkConfig.webView is the only check made before opening, and the callback is
        // registered only when the screen opens.
        if(SdkConfig.webView != null){
            CallbackDispatcher.getInstance().chatActivityCallback = chatActivityCallback;
            chatManager.openChatActivity(arg, typeBottom, title, context, messages);
        }else {
            Toast.makeText(context, "请先登录服务", Toast.LENGTH_SHORT).show();
        }
    }
}
