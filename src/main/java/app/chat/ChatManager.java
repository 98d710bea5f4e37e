/*
 * Holds the SDK entry points and keeps their results in static SdkConfig fields. init records the
 * app settings and context, creates the retry handler and reports success through
 * CallbackDispatcher. connect stores the visitor id, builds the shared chat WebView once, then
 * calls checkLogin; that asks VisitorIdManager to register the visitor only while
 * SdkConfig.initialized is set. The reply comes back through ServerResponseHandler into
 * handleLoginResponse, which starts SocketService or reports an error. Calls into the page go
 * through JsBridge, so init must run before connect and before any retry is posted.
 */
package app.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.SocketAndService.SocketService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.bridge.CallbackDispatcher;
import app.chat.bridge.JsBridge;
import app.config.SdkConfig;
import app.request.VisitorIdManager;
import app.util.LogUtils;
import app.util.PermissionUtils;
import app.web.WebClient;

/**
 * SDK的管理类
 */

public class ChatManager implements ChatSdk {

    /**
     * Created in init on the calling thread's looper. ServerResponseHandler posts retryTask to it,
     * so a retry before init finds it null.
     */
    public Handler handler;
    /**
     * Counts retries since the last connect. RetryTask caps it at 10, and ServerResponseHandler
     * picks the retry delay from it.
     */
    public int retryCount = 0;
    /**
     * One instance is reused for every delayed retry. Each run bumps retryCount and calls
     * checkLogin again.
     */
    public final Runnable retryTask = new RetryTask(this);

    /**
     * Null appId or arg keep the earlier SdkConfig values; isDebug and context are always
     * replaced.
     */
    public void init(String appId, String arg, boolean isDebug, Context mContext) {
        if (appId != null) {
            SdkConfig.appId = appId;
        }
        if (arg != null) {
            SdkConfig.arg = arg;
        }
        SdkConfig.isDebug = isDebug;
        SdkConfig.mContext = mContext;
        // Created only once, so later init calls keep the Handler bound to the first caller's
        // looper.
        if (handler == null) handler = new Handler();

        String packageName = PermissionUtils.getPackageName(mContext);
        SdkConfig.PACKAGE_NAME = packageName;
        // The package name is joined directly to fileProviderSuffix, with nothing added in
        // between.
        SdkConfig.fileProviderAuthority = packageName + SdkConfig.fileProviderSuffix;

        LogUtils.info("fileProvider: " + SdkConfig.fileProviderAuthority);

        String appName = "";
        // Any failure reading the app label leaves appName as an empty string rather than aborting
        // init.
        try {
            // A label that is not a string resource makes getString throw, and the catch below
            // handles that case.
            int labelRes = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.labelRes;
            appName = mContext.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.error(e.getLocalizedMessage());
        }
        SdkConfig.appName = appName;
        LogUtils.info("appName: " + SdkConfig.appName);

        // getIdentifier returns 0 when the host app has no drawable with this name, so
        // titleBackImage is then 0.
        SdkConfig.titleBackImage = mContext.getResources().getIdentifier("ic_arrow_back_20dp", "drawable", mContext.getPackageName());


        // The message is posted to CallbackDispatcher's main-looper handler, so onInitSuccess runs
        // later on the main thread, not inside init.
        CallbackDispatcher.getInstance().sendInitSuccess();
    }

    /**
     * The message is queued on JsBridge's main-thread handler. JsHandler passes the text through
     * toJsArgument into sdkSocket.talkinfo, and the script waits until SdkConfig.loggedIn is true.
     */
    public void sendTalkInfo(String info) {
        JsBridge.getInstance().talkInfo(info);
    }

    /**
     * Logs, then posts message 260. CallbackHandler hands it to onLoginError and clears
     * SdkConfig.initialized, so later checkLogin calls do nothing.
     */
    public final void showError(String error) {
        LogUtils.error(error);
        CallbackDispatcher.getInstance().sendLoginError(error);
    }

    /**
     * 创建并加载聊天用的 WebView, 然后检查登录.
     */
    public void connect(String visitorId) {

        SdkConfig.visitorId = visitorId;

        // Resets the backoff, so ServerResponseHandler starts again at the 3-second delay.
        retryCount = 0;

        Context mContext = SdkConfig.mContext;

        // The WebView is built once and reused across connects until releaseWebView sets it to
        // null.
        if (SdkConfig.webView == null) {

            // From Android P, processes cannot share a WebView data directory. A secondary
            // process, whose name differs from the package, gets its own suffix, and the main
            // process keeps the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String packageName = PermissionUtils.getPackageName(mContext);//当前包名
                LogUtils.info("packageName: " + packageName);
                String processName = null;
                if (mContext != null) {//获取App进程Name
                    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        // Finds the running process whose pid matches ours to learn this process's
                        // name. processName stays null if nothing matches, and then no suffix is
                        // set.
                        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                            if (process.pid == android.os.Process.myPid()) {
                                processName = process.processName;
                                break;
                            }
                        }
                    }
                }
                LogUtils.info("processName: " + processName);
                if (packageName != null && processName != null && !packageName.equals(processName)) {
                    // This must run before any WebView is created in the process, which is why it
                    // comes before the constructor below.
                    WebView.setDataDirectorySuffix(processName);
                }
            }

            LogUtils.info("Thread init: " + Thread.currentThread());
            // Uses the Context stored by init, so init has to run first.
            SdkConfig.webView = new WebView(mContext);
            SdkConfig.webView.getSettings().setDatabaseEnabled(true);
            SdkConfig.webView.getSettings().setBlockNetworkImage(false);
            SdkConfig.webView.getSettings().setJavaScriptEnabled(true);
            SdkConfig.webView.getSettings().setDomStorageEnabled(true);
            // Exposes JSAndroid to page scripts under the global name Android. It is reachable
            // only because JavaScript is enabled just above.
            SdkConfig.webView.addJavascriptInterface(new JSAndroid(), "Android");//JS交互

            SdkConfig.webView.setDownloadListener(new FileDownloadListener(this));
            SdkConfig.webView.setWebViewClient(new WebClient(mContext, new PageLoadListener(this)));
            // JsHandler later calls sdkSocket and SdkList functions inside this page.
            SdkConfig.webView.loadUrl("file:///android_asset/m_sdk.html");//加载资产中 路径
        }

        // Runs on every connect, including when the WebView already existed.
        checkLogin();
    }


    /**
     * Only queues the page's quitService call. CallbackHandler's 263 case handles the result: code
     * "1" closes the socket, clears the flags and calls releaseWebView.
     */
    public void quitService() {
        JsBridge.getInstance().sendQuitService();//发送消息.
    }

    /**
     * Detaches, clears and destroys the shared WebView; dropping the reference makes the next
     * connect build a fresh one. Assumes the WebView was last attached to a LinearLayout; any
     * other parent type throws ClassCastException.
     */
    public static void releaseWebView() {
        if (SdkConfig.webView != null) {
            LinearLayout parent = (LinearLayout) SdkConfig.webView.getParent();
            if (parent != null) {
                parent.removeView(SdkConfig.webView);
            }
            // Passing false keeps the disk cache files and clears only the in-memory cache.
            SdkConfig.webView.clearCache(false);
            SdkConfig.webView.destroy();
            SdkConfig.webView = null;
        }
    }

    /**
     * Does nothing unless SdkConfig.initialized is true. CallbackHandler clears that flag after a
     * login error or a successful quit. Each call creates a new ServerResponseHandler bound to
     * this manager.
     */
    public final void checkLogin() {

        if (SdkConfig.initialized) {
            VisitorIdManager.VisitorIdManagerHolder.instance.registerVisitorId(new ServerResponseHandler(this));
        }
    }

    /**
     * JsHandler's 48 case reads these values into the connectSuccess payload, so set them before
     * that message runs. A null argument keeps the earlier value.
     */
    public void registerPush(String pushType, String pushToken) {
        if (pushType != null) {
            SdkConfig.pushType = pushType;
        }
        if (pushToken != null) {
            SdkConfig.pushToken = pushToken;
        }
    }

    /**
     * 打开聊天页面
     *
     * @param arg          不能为空
     * @param typeBottom   为空时使用 "1"
     * @param chatMessages 聊天记录集合, 为 null 时传空字符串
     */
    public void openChatActivity(String arg, String typeBottom, String title, Context context, List<WebProphetMessage> chatMessages) {

        String style = "1";
        // An empty arg fails fast because it is passed as the "arg" extra.
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException("arg is error");
        }
        if (typeBottom != null && !typeBottom.isEmpty()) {
            style = typeBottom;
        }
        // Each message is serialized on its own with Gson, and the list's toString joins them. For
        // example, {"x":1} and {"y":2} become "[{"x":1}, {"y":2}]".
        ArrayList<String> chatMessagesStr = new ArrayList<>();
        if (chatMessages != null) {
            for (WebProphetMessage message : chatMessages) {
                String messageStr = new Gson().toJson(message);
                chatMessagesStr.add(messageStr);
            }
        }

        Intent intent = new Intent(context, KFChatActivity.class);
        intent.putExtra("arg", arg);
        intent.putExtra("title", title);
        intent.putExtra("style", style);
        // A null list gives "", while an empty list gives "[]".
        intent.putExtra("chatMessagesStr", chatMessages != null ? chatMessagesStr.toString() : "");
        // Needed because context may not be an Activity, for example the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Takes the server_response object from ServerResponseHandler. Status 201 with isExpire "n"
     * (any case) reports login success and starts SocketService. An expired account, any other
     * status or a missing key ends in showError, which clears SdkConfig.initialized. For statuses
     * other than 201, the whole raw reply becomes the error text.
     */
    public final void handleLoginResponse(String response, JSONObject content) {
        try {
            String error;
            // get().toString() accepts the code as a number or a string, so both 201 and "201"
            // match.
            String statusCode = content.get("status_code").toString();

            if (statusCode.equals("201")) {
                JSONObject details = content.getJSONObject("details");
                String visitorId = details.get("visitorId").toString();
                // An empty visitorId from the server keeps the one given to connect.
                if (!visitorId.isEmpty()) SdkConfig.visitorId = visitorId;
                SdkConfig.companyId = details.get("companyId").toString();
                String isExpire = details.get("isExpire").toString();
                if (isExpire.equalsIgnoreCase("n")) {
                    CallbackDispatcher.getInstance().sendLoginMessage(visitorId);

                    Intent intent = new Intent(SdkConfig.mContext, SocketService.class);
                    // From Android O, a service started from the background must use
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LogUtils.info("startForegroundService");
                        SdkConfig.mContext.startForegroundService(intent);
                    } else {
                        LogUtils.info("startService");
                        SdkConfig.mContext.startService(intent);
                    }
                } else {
                    error = "账号已到期";
                    showError(error);
                }
            } else {
                showError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(e.getLocalizedMessage());
        }
    }

}
