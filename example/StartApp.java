// The start example, not a test: Robolectric hosts the app as Android would (Apps from the
// manifest, then the launcher MainAct), the chat backend stand-in from stubs/ runs on loopback, and
// this class plays the Flutter side's part: it delivers the channel calls named in -Dcalls, in
// order, then prints what the app did. README shows the command.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.example.run_errands_app.Apps;
import com.example.run_errands_app.FlutterPluginJumpToAct;
import com.example.run_errands_app.MainAct;
import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.Activity.KFChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.SdkConfig;
import chatservice.ChatBackend;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private WebView shownPage;
    private String lastScript;
    private int toasts;
    private int appLogs;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Robolectric plays no media: it is told how long a clip lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        try (ChatBackend backend = new ChatBackend(System.getProperty("loopback.keystore"), "loopback")) {
            SdkConfig.baseUrl = backend.baseUrl();
            SdkConfig.socketUrl = backend.socketUrl();
            MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
            System.out.println("started MainAct");
            for (String call : System.getProperty("calls", "loginChat:13800000000,joinChat").split(",")) {
                String[] parts = call.trim().split(":", 2);
                Map<String, Object> arguments = new HashMap<>();
                if (parts[0].equals("loginChat")) arguments.put("userMobile", parts.length > 1 ? parts[1] : "");
                System.out.println("> " + parts[0] + " " + arguments);
                main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(
                        FlutterPluginJumpToAct.CHANNEL, new MethodCall(parts[0], arguments), new MethodChannel.Result() {
                        });
                runFor(4000);
            }
            System.out.println("logged in: " + SdkConfig.initialized + ", saved visitor ID: "
                    + SPUtils.get("single_visitorID" + Apps.KEFU_ARG, "(none)") + ", chat WebView held: " + (SdkConfig.webView != null));
        }
    }

    /**
     * Runs the main looper for a while, as the phone would, and prints what shows.
     */
    private void runFor(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (SdkConfig.webView != null && SdkConfig.webView != shownPage) {
                // Robolectric's WebView loads no page: its load is played through its client.
                shownPage = SdkConfig.webView;
                String page = shadowOf(shownPage).getLastLoadedUrl();
                System.out.println("chat WebView loads " + page);
                shadowOf(shownPage).getWebViewClient().onPageStarted(shownPage, page, null);
                shadowOf(shownPage).getWebViewClient().onPageFinished(shownPage, page);
            }
            // One task at a time, so that each script shows; the clock keeps pace with real time.
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            }
            String script = shownPage == null ? null : shadowOf(shownPage).getLastLoadedUrl();
            if (script != null && !script.equals(lastScript)) {
                lastScript = script;
                if (script.startsWith("javascript:")) System.out.println("script: " + script);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
            for (; appLogs < logs.size(); appLogs++) System.out.println("app log: " + logs.get(appLogs).msg);
            for (MediaPlayer player : players) System.out.println("MediaPlayer " + shadowOf(player).getState());
            players.clear();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started activity " + started.getComponent().getShortClassName() + " " + started.getExtras());
                if (started.getComponent().getClassName().equals(KFChatActivity.class.getName())) {
                    KFChatActivity chat = Robolectric.buildActivity(KFChatActivity.class, started).setup().get();
                    System.out.println("KFChatActivity shows \"" + chat.titleView.getText() + "\" and holds the chat WebView: "
                            + (SdkConfig.webView != null && SdkConfig.webView.getParent() != null));
                }
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("started service " + started.getComponent().getShortClassName());
            }
        }
    }
}
