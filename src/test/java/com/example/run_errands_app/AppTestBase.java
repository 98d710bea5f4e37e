package com.example.run_errands_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.Manager.VP53Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.chat.bridge.CallbackDispatcher;
import app.config.SdkConfig;
import app.request.VisitorIdManager;
import chatservice.ChatBackend;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Robolectric creates Apps from the manifest before each test; this resets the SDK's static state
 * that outlives a test and runs the main looper as the phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One backend for the whole run. Later tests reuse it and its addresses.
     */
    private static ChatBackend backend;
    /** The javascript: URLs that the chat WebView loaded while runUntil ran. */
    protected final List<String> scripts = new ArrayList<>();
    /**
     * The last URL seen, so a script loaded twice in a row is recorded once.
     */
    private String lastScript;

    @Before
    public void resetSdk() throws Exception {
        // Robolectric gives each test a new cache folder, which FileProvider would not see again.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed to empty it.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // These statics keep their values from one test to the next unless they are reset here.
        SdkConfig.initialized = false;
        SdkConfig.loggedIn = false;
        SdkConfig.connected = false;
        SdkConfig.webView = null;
        SdkConfig.visitorId = "";
        SdkConfig.titleTheme = TitleTheme.white;
        SdkConfig.statusBarColor = 0;
        SdkConfig.titleBackgroundColor = 0;
        CallbackDispatcher.getInstance().loginCallback = null;
        CallbackDispatcher.getInstance().messageCallback = null;
        CallbackDispatcher.getInstance().serviceCallback = null;
        CallbackDispatcher.getInstance().chatActivityCallback = null;
        // Retries counted in one test would otherwise carry over into the next.
        VP53Manager.getInstance().chatManager.retryCount = 0;
    }

    /** A registration still under way is answered within the test that made it. */
    @After
    public void finishRegistrations() throws Exception {
        // get() blocks until this empty task has run on the registration executor. idle then
        // delivers what was posted to the main thread.
        VisitorIdManager.VisitorIdManagerHolder.instance.executorService.submit(() -> {
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the SDK at the backend stand-in on loopback. */
    protected static ChatBackend backend() throws Exception {
        // The keystore path comes from -Dloopback.keystore. The backend is built only on the first
        // call.
        if (backend == null) backend = new ChatBackend(System.getProperty("loopback.keystore"), "loopback");
        // Every call points the SDK at the backend again, after Apps has set its own URLs.
        SdkConfig.baseUrl = backend.baseUrl();
        SdkConfig.socketUrl = backend.socketUrl();
        return backend;
    }

    protected static MainAct launchMain() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainAct.class).setup().get();
    }

    /** The Dart side's call on the jump channel; arguments come as key, value pairs. */
    protected static void call(MainAct main, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value, and keys must be Strings. call(main, "playMp3", "uid",
        // "1") sends {uid=1}.
        for (int i = 0; i < arguments.length; i += 2) map.put((String) arguments[i], arguments[i + 1]);
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeMethod(FlutterPluginJumpToAct.CHANNEL, new MethodCall(method, map), new MethodChannel.Result() {
                    public void success(Object result) {
                    }

                    public void notImplemented() {
                    }
                });
    }

    /** Robolectric's WebView loads no page: the chat page's load is played through its client. */
    protected static void loadPage() {
        WebView page = SdkConfig.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The asset page's start and finish are replayed in order. onPageFinished marks the SDK
        // logged in.
        client.onPageStarted(page, "file:///android_asset/m_sdk.html", null);
        client.onPageFinished(page, "file:///android_asset/m_sdk.html");
    }

    /**
     * Runs the main looper one task at a time, its clock keeping pace with real time, until done
     * holds or millis have passed; true when done held.
     */
    protected boolean runUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // next is zero when nothing is scheduled. A task runs only once its time has come on
            // the looper's clock.
            if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // Real time and the looper's clock each move 5 ms. Delays then last as long as on
                // a phone, so backend threads get time to answer.
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            }
            String script = SdkConfig.webView == null ? null : shadowOf(SdkConfig.webView).getLastLoadedUrl();
            // Only the last loaded URL is visible, so two scripts loaded within one task record
            // only the second.
            if (script != null && !script.equals(lastScript) && script.startsWith("javascript:")) scripts.add(script);
            lastScript = script;
        }
        return true;
    }

    /** The first script recorded that starts with prefix, or null. */
    protected String script(String prefix) {
        // prefix is matched after "javascript:".
        for (String script : scripts) if (script.startsWith("javascript:" + prefix)) return script;
        return null;
    }
}
