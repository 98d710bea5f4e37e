// The start example, not a test: Robolectric hosts the app as Android would (Apps from the
// manifest, then the launcher MainAct), the chat backend stand-in from stubs/ runs on loopback, and
// this class plays the Flutter side's part: it delivers the channel calls named in -Dcalls, in
// order, then prints what the app did. README shows the command. It drives the main looper with
// the tests' AppTestBase.
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.example.run_errands_app.AppTestBase;
import com.example.run_errands_app.Apps;
import com.example.run_errands_app.MainAct;
import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.Activity.KFChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.config.SdkConfig;

public class StartApp extends AppTestBase {

    /**
     * Players created since the last report; report prints their states and clears the list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * How many scripts, toasts and app logs report has already printed, so each report prints only
     * what is new.
     */
    private int shownScripts;
    private int toasts;
    private int appLogs;

    @Test
    public void start() throws Exception {
        // Robolectric plays no media: it is told how long a clip lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Each MediaPlayer the app creates is kept so that report can print its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        backend();
        MainAct main = launchMain();
        System.out.println("started MainAct");
        // Each entry is "method" or "method:value". The split is limited to two parts, so a value
        // may itself hold colons.
        for (String call : System.getProperty("calls", "loginChat:13800000000,joinChat").split(",")) {
            String[] parts = call.trim().split(":", 2);
            System.out.println("> " + call.trim());
            if (parts[0].equals("loginChat")) {
                // loginChat gets its value as userMobile. With no value it gets "".
                call(main, parts[0], "userMobile", parts.length > 1 ? parts[1] : "");
            } else {
                call(main, parts[0]);
            }
            // The chat page is played through once, while the chat WebView exists and loggedIn is
            // still false. WebClient.onPageFinished sets loggedIn, so later calls skip this.
            if (SdkConfig.webView != null && !SdkConfig.loggedIn) {
                System.out.println("chat WebView loads " + shadowOf(SdkConfig.webView).getLastLoadedUrl());
                loadPage();
            }
            // done never holds, so this always runs the full 4000 ms and lets timers and backend
            // replies land.
            runUntil(4000, () -> false);
            report();
        }
        System.out.println("logged in: " + SdkConfig.initialized + ", saved visitor ID: "
                + SPUtils.get("single_visitorID" + Apps.KEFU_ARG, "(none)") + ", chat WebView held: " + (SdkConfig.webView != null));
    }

    /**
     * Prints what the app did since the last report, and opens the activities it started as
     * Android would.
     */
    private void report() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (; shownScripts < scripts.size(); shownScripts++) System.out.println("script: " + scripts.get(shownScripts));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        for (; appLogs < logs.size(); appLogs++) System.out.println("app log: " + logs.get(appLogs).msg);
        // Only the latest toast's text is printed, even when several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (MediaPlayer player : players) System.out.println("MediaPlayer " + shadowOf(player).getState());
        players.clear();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service " + started.getComponent().getShortClassName());
        }
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started activity " + started.getComponent().getShortClassName() + " " + started.getExtras());
            // Only KFChatActivity is built. Other started activities are just printed.
            if (started.getComponent().getClassName().equals(KFChatActivity.class.getName())) {
                KFChatActivity chat = Robolectric.buildActivity(KFChatActivity.class, started).setup().get();
                System.out.println("KFChatActivity shows \"" + chat.titleView.getText() + "\" and holds the chat WebView: "
                        + (SdkConfig.webView != null && SdkConfig.webView.getParent() != null));
                runUntil(4000, () -> false);
                // Whatever the chat screen starts is printed and opened within this same pass.
                report();
            }
        }
    }
}
