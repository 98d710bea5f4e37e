/*
 * Robolectric tests of the app's start-up, built on AppTestBase. They check that Apps.onCreate
 * fills SdkConfig and clears the push fields only once the main looper runs, and that MainAct logs
 * in only with a saved visitor ID. They also check that playMp3 plays a clip to release, and that
 * SPUtils round-trips values, objects and lists.
 */
package com.example.run_errands_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.example.run_errands_app.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.bridge.CallbackDispatcher;
import app.config.SdkConfig;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartFillsSdkConfigAndRegistersPushOnInitSuccess() {
        // Stale push values show that onCreate itself leaves them alone and only the work it posts
        // clears them.
        SdkConfig.pushType = "stale";
        SdkConfig.pushToken = "stale";
        ((Apps) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("YOUR_ACCOUNT_ID", SdkConfig.arg);
        assertEquals("com.example.run_errands_app", SdkConfig.PACKAGE_NAME);
        assertEquals("com.example.run_errands_app.KFFileProvider", SdkConfig.fileProviderAuthority);
        assertEquals("run_errands_app", SdkConfig.appName);
        assertEquals(R.drawable.ic_arrow_back_20dp, SdkConfig.titleBackImage);
        assertEquals("stale", SdkConfig.pushType);
        // idle() runs the tasks that onCreate posted to the main looper; after them pushType and
        // pushToken read empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SdkConfig.pushType);
        assertEquals("", SdkConfig.pushToken);
    }

    @Test
    public void mainActRegistersTheJumpChannelAndLogsInOnlyWithASavedVisitor() throws Exception {
        backend();
        MainAct main = launchMain();
        assertTrue(main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .getMethodCallHandler(FlutterPluginJumpToAct.CHANNEL) instanceof FlutterPluginJumpToAct);
        assertNull(CallbackDispatcher.getInstance().loginCallback);
        assertNull(SdkConfig.webView);

        // Saving a visitor ID under this key before the second launch is what makes MainAct log
        // in, set visitorId and build the chat WebView.
        SPUtils.save("single_visitorID" + Apps.KEFU_ARG, "v42");
        launchMain();
        assertNotNull(CallbackDispatcher.getInstance().loginCallback);
        assertEquals("v42", SdkConfig.visitorId);
        assertNotNull(SdkConfig.webView);
    }

    @Test
    public void playMp3PreparesAndStartsReleaseMp3AndReleasesItWhenPlayed() throws Exception {
        // MediaInfo(400, 0) gives every source a 400 ms duration and no preparation delay, so
        // preparing ends at once and the call leaves the player STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        call(launchMain(), "playMp3", "uid", "1");
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // runUntil moves the looper clock past the 400 ms clip, so completion fires and the player
        // is released, reaching END within the 2000 ms budget.
        assertTrue(runUntil(2000, () -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END));
    }

    static class Visitor {
        String name;
        int visits;
    }

    @Test
    public void spUtilsKeepsEachTypeObjectsAndLists() {
        Object[] values = {"text", 7, true, 1.5f, 8L};
        for (Object value : values) SPUtils.save("k" + value, value);
        // Each default has the value's own type, "" for the string, so k7 reads back as 7 and k8
        // as 8L.
        for (Object value : values) assertEquals(value, SPUtils.get("k" + value, value instanceof String ? "" : value));
        SPUtils.save("builder", new StringBuilder("as text"));
        assertEquals("as text", SPUtils.get("builder", ""));
        assertEquals(3, SPUtils.get("missing", 3));
        assertNull(SPUtils.get("ktext", null));

        Visitor visitor = new Visitor();
        visitor.name = "Ann";
        visitor.visits = 2;
        SPUtils.setObject("visitor", visitor);
        Visitor back = SPUtils.getObject("visitor", Visitor.class);
        assertEquals("Ann", back.name);
        assertEquals(2, back.visits);
        SPUtils.setDataList("list", Arrays.asList("a", "b"));
        // Saving an empty list leaves the earlier list in place.
        SPUtils.setDataList("list", new ArrayList<String>());
        assertEquals(Arrays.asList("a", "b"), SPUtils.getDataList("list"));

        SPUtils.remove("ktext");
        assertFalse(SPUtils.contain("ktext"));
        assertTrue(SPUtils.contain("k7"));
        SPUtils.clear();
        assertFalse(SPUtils.contain("k7"));
        // After clear, the list reads back empty, not null.
        assertTrue(SPUtils.getDataList("list").isEmpty());
    }
}
