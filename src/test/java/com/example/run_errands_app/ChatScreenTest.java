package com.example.run_errands_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.run_errands_app.utils.SPUtils;
import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Activity.KFFileDownloadActivity;
import com.example.weblibrary.Activity.KFWebViewActivity;
import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.ChatExchange.JSAndroid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.bridge.CallbackDispatcher;
import app.config.SdkConfig;
import app.socket.SocketClient;
import sdk.kf.core.ui.BaseActivity;

/**
 * Each test records the callbacks it hears here, in order, and compares the whole list at the end.
 */
public class ChatScreenTest extends AppTestBase {

    private final List<String> heard = new ArrayList<>();

    /**
     * Every chat screen is opened with arg "a1". A null title lets the screen take an agent's
     * name; "T" keeps a fixed title.
     */
    private static ActivityController<KFChatActivity> openChat(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KFChatActivity.class)
                .putExtra("arg", "a1").putExtra("style", "1").putExtra("title", title).putExtra("chatMessagesStr", "");
        return Robolectric.buildActivity(KFChatActivity.class, intent).setup();
    }

    @Test
    public void joinChatNeedsTheLoginFirst() {
        MainAct main = launchMain();
        call(main, "joinChat");
        assertEquals("请先登录服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void joinChatOpensTheChatScreenOnTheSharedWebView() throws Exception {
        backend();
        MainAct main = launchMain();
        call(main, "loginChat", "userMobile", "13800000000");
        loadPage();
        // Joining before the page has its chat config and talk info would test a half-started
        // session, so the test waits for both scripts.
        assertTrue(runUntil(2000, () -> script("SdkList") != null && script("sdkSocket.talkinfo") != null));
        call(main, "joinChat");
        // Set after joinChat but before the screen is built; it must fire only once the screen is
        // destroyed.
        CallbackDispatcher.getInstance().chatActivityCallback = () -> heard.add("finished");
        ActivityController<KFChatActivity> chat = Robolectric.buildActivity(KFChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The one shared WebView is moved into the chat layout's ll_wv container; it is not
        // copied.
        assertSame(chat.get().findViewById(R.id.ll_wv), SdkConfig.webView.getParent());
        assertEquals("在线客服", chat.get().titleView.getText().toString());
        // the activity's start ran the looper
        assertEquals("javascript:sdkSocket.inTalkPage(\"YOUR_ACCOUNT_ID,1,[]\")", shadowOf(SdkConfig.webView).getLastLoadedUrl());

        // Leaving the screen tells the page with outTalkPage before the activity goes away.
        chat.get().onBackPressed();
        assertTrue(runUntil(2000, () -> script("sdkSocket.outTalkPage") != null));
        chat.pause().stop().destroy();
        // The finish callback is posted, so it is heard only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("finished"), heard);
    }

    @Test
    public void eachScreenFindsItsViewsInBothThemes() {
        // The screens are built without a login: only the shared WebView and the initialized flag
        // are set.
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.initialized = true;
        Context app = RuntimeEnvironment.getApplication();
        for (TitleTheme theme : TitleTheme.values()) {
            SdkConfig.titleTheme = theme;
            BaseActivity chat = openChat("T").get();
            BaseActivity download = Robolectric.buildActivity(KFFileDownloadActivity.class, new Intent(app, KFFileDownloadActivity.class)
                    .putExtra("file_name", "a.txt")).setup().get();
            BaseActivity browser = Robolectric.buildActivity(KFWebViewActivity.class, new Intent(app, KFWebViewActivity.class)
                    .putExtra(KFWebViewActivity.EXTRA_URL, "https://example.org/")).setup().get();
            for (BaseActivity screen : Arrays.asList(chat, download, browser)) {
                assertFalse(screen.titleView.getText().toString().isEmpty());
                // the _white layouts have a white title on a dark bar, the _black ones a black title
                assertEquals(theme == TitleTheme.white ? Color.WHITE : Color.BLACK, screen.titleView.getCurrentTextColor());
                // The title must sit directly in the toolbar in both themes.
                assertSame(screen.titleView.getParent(), screen.findViewById(R.id.toolbar));
            }
            for (int id : new int[]{R.id.iv_icon, R.id.tv_file_name, R.id.tv_state, R.id.tv_file_size, R.id.progress_bar, R.id.btn}) {
                assertNotNull(download.findViewById(id));
            }
            assertNotNull(((KFWebViewActivity) browser).webView);
            assertNotNull(((KFWebViewActivity) browser).progressBar);
        }
    }

    @Test
    public void anAgentsTalkNamesTheScreenAndIsSavedUnderItsArg() {
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.initialized = true;
        // Sender "2" marks an agent's entry; its workerName is what names the screen.
        String talk = "{\"msgList\":[{\"sender\":\"2\",\"workerName\":\"Ann\",\"companyName\":\"Co\"}]}";
        KFChatActivity untitled = openChat(null).get();
        CallbackDispatcher.getInstance().onNewMessage(talk);
        shadowOf(Looper.getMainLooper()).idle();
        // The name is stored in the "KF_WebLibrary" preferences under the screen's arg, "a1".
        assertEquals("Ann", untitled.getSharedPreferences("KF_WebLibrary", Context.MODE_PRIVATE).getString("a1", null));
        assertEquals("Ann", untitled.titleView.getText().toString());
        // A later untitled screen for the same arg starts with the stored name.
        assertEquals("Ann", openChat(null).get().titleView.getText().toString());

        KFChatActivity titled = openChat("T").get();
        CallbackDispatcher.getInstance().onNewMessage(talk);
        shadowOf(Looper.getMainLooper()).idle();
        // A title given in the intent is not replaced by the agent's name.
        assertEquals("T", titled.titleView.getText().toString());
    }

    @Test
    public void thePageReportsTalksByAgentAndClearedUnreadMessages() {
        CallbackDispatcher.getInstance().messageCallback = new MessageCallback() {
            public void onNewMessage(String visitorId) {
                heard.add("new");
            }

            public void onUnreadMessageClear(String visitorId) {
                heard.add("clear " + visitorId);
            }
        };
        CallbackDispatcher.getInstance().talkCreateCallback = agentName -> heard.add("talk " + agentName);
        // Each talk report gives one "new". Then each sender "2" entry gives a talk event, named
        // by workerName, or by companyName when workerName is empty. Sender "1" entries give none.
        new JSAndroid().talkInfo("{\"msgList\":[{\"sender\":\"1\",\"workerName\":\"Me\",\"companyName\":\"\"},"
                + "{\"sender\":\"2\",\"workerName\":\"\",\"companyName\":\"Co\"},{\"sender\":\"2\",\"workerName\":\"Ann\",\"companyName\":\"Co\"}]}");
        // entries that lack a field or hold it as null are read past
        new JSAndroid().talkInfo("{\"msgList\":[{\"workerName\":\"Me\"},{\"sender\":\"2\",\"workerName\":null,\"companyName\":\"Co2\"},"
                + "{\"sender\":\"2\",\"workerName\":\"Bo\"}]}");
        new JSAndroid().clearUnreadNum("m1");
        shadowOf(Looper.getMainLooper()).idle();
        // Co2 comes from a null workerName; Bo has no companyName at all.
        assertEquals(Arrays.asList("new", "talk Co", "talk Ann", "new", "talk Co2", "talk Bo", "clear m1"), heard);
    }

    /** The page asks for one file and the dialog's item is picked. */
    private void choose(int item) {
        ask(WebChromeClient.FileChooserParams.MODE_OPEN);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 opens the album and item 1 the camera.
        shadowOf(dialog).clickOnItem(item);
    }

    /** The page asks for files in the given mode. */
    private void ask(int mode) {
        // Only the first URI is recorded; a null answer is recorded as "null".
        ValueCallback<Uri[]> callback = uris -> heard.add(uris == null ? "null" : uris[0].toString());
        shadowOf(SdkConfig.webView).getWebChromeClient().onShowFileChooser(SdkConfig.webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return mode;
            }

            public String[] getAcceptTypes() {
                // No accept types are given, so the client gets no type filter.
                return new String[0];
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
    }

    @Test
    public void theFileChooserAnswersWithThePickedOrCameraUriOrNull() {
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.initialized = true;
        KFChatActivity chat = openChat("T").get();
        // Android 13 and later grant no legacy storage permission: the pickers need none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The album's result hands the page the picked data URI.
        choose(0);
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

        choose(1);
        // With CAMERA granted, the camera opens without a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a FileProvider URI under images/.
        assertTrue(output.toString().startsWith("content://com.example.run_errands_app.KFFileProvider/images/"));
        // The camera returns no data intent, so the page must get the output URI made before the
        // camera started.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        choose(0);
        // A cancelled pick still answers the page, with null.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Multiple mode skips the dialog and goes straight to ACTION_GET_CONTENT.
        ask(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent files = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
        shadowOf(chat).receiveResult(files, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/2")));
        assertEquals(Arrays.asList("content://media/1", output.toString(), "null", "content://docs/2"), heard);

        // a denied read permission (asked for before Android 13) answers the page with null
        heard.clear();
        choose(0);
        // -1 is PackageManager.PERMISSION_DENIED.
        chat.onRequestPermissionsResult(257, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(Arrays.asList("null"), heard);
    }

    @Test
    public void loginOutChatClearsPrefsAndQuitsAtOnceWhenNotLoggedIn() {
        // The saved visitor is keyed by "single_visitorID" plus the app's arg.
        SPUtils.save("single_visitorID" + Apps.KEFU_ARG, "v1");
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        // Not logged in, so logout clears everything at once without asking the page.
        call(launchMain(), "loginOutChat");
        assertFalse(SPUtils.contain("single_visitorID" + Apps.KEFU_ARG));
        assertNull(SdkConfig.webView);
        assertFalse(SdkConfig.loggedIn);
    }

    @Test
    public void loginOutChatWhileLoggedInWaitsForThePagesAnswer() throws Exception {
        MainAct main = launchMain();
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.initialized = true;
        SdkConfig.loggedIn = true;
        call(main, "loginOutChat");
        // While logged in, logout first asks the page to quit and clears nothing until the page
        // answers.
        assertTrue(runUntil(1000, () -> script("sdkSocket.quitService()") != null));
        // Only code "1" counts as quit. "0", text that is not JSON, and an object without a code
        // all give the failure toast.
        for (String answer : new String[]{"{\"code\":\"0\"}", "not json", "{}"}) {
            ShadowToast.reset();
            new JSAndroid().getQuitState(answer);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answer, "退出失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        }
        assertNotNull(SdkConfig.webView);

        // A socket is opened so the test can see that a successful quit closes it.
        SocketClient.SocketClientHolder.instance.connect();
        new JSAndroid().getQuitState("{\"code\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SocketClient.SocketClientHolder.instance.socket);
        assertNull(SdkConfig.webView);
        assertFalse(SdkConfig.initialized);
        assertFalse(SdkConfig.loggedIn);
    }
}
