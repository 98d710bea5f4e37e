package com.example.run_errands_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.weblibrary.Activity.KFFileDownloadActivity;
import com.example.weblibrary.Activity.KFWebViewActivity;
import com.example.weblibrary.Manager.VP53Manager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.config.SdkConfig;

public class DownloadAndBrowserTest extends AppTestBase {

    /**
     * file_size is sent as a long; the screen formats it itself.
     */
    private static KFFileDownloadActivity openDownload(String url, String name, long size) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KFFileDownloadActivity.class)
                .putExtra("file_url", url).putExtra("file_name", name).putExtra("file_size", size);
        return Robolectric.buildActivity(KFFileDownloadActivity.class, intent).setup().get();
    }

    @Test
    public void theDownloadScreenFetchesFromLoopbackAndOpensThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 takes a free loopback port, so parallel runs don't collide.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/report.pdf", exchange -> {
            // 1536 bytes is 1.5 KiB, shown as "1.50K".
            exchange.sendResponseHeaders(200, 1536);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1536]);
            }
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        try {
            // Only /report.pdf has a context, so this path gets a 404.
            KFFileDownloadActivity missing = openDownload(base + "/missing.txt", "missing.txt", 512);
            assertEquals(R.mipmap.type_txt, shadowOf(missing.fileIcon.getDrawable()).getCreatedFromResId());
            // Sizes under 1024 are shown in bytes with one decimal: 512 gives "512.0B".
            assertEquals("512.0B", missing.fileSizeView.getText().toString());
            missing.btn.performClick();
            assertTrue(runUntil(15000, () -> "重新下载".equals(missing.btn.getText().toString())));
            // A failed download leaves no partial file behind.
            assertFalse(new File(missing.localPath).exists());

            // a file that the chat page offers opens the screen over the current activity
            backend();
            // Logging in sets up the shared WebView and its download listener.
            VP53Manager.getInstance().loginService("v1", null);
            shadowOf(SdkConfig.webView).getDownloadListener().onDownloadStart(base + "/report.pdf", "", "attachment; filename=report.pdf", "application/pdf", 1536);
            KFFileDownloadActivity screen = Robolectric.buildActivity(KFFileDownloadActivity.class,
                    shadowOf(missing).getNextStartedActivity()).setup().get();
            assertEquals(R.mipmap.type_pdf, shadowOf(screen.fileIcon.getDrawable()).getCreatedFromResId());
            assertEquals("1.50K", screen.fileSizeView.getText().toString());
            assertEquals("未下载", screen.stateView.getText().toString());
            screen.btn.performClick();
            assertTrue(runUntil(15000, () -> "已下载".equals(screen.stateView.getText().toString())));
            assertEquals("打开", screen.btn.getText().toString());
            assertEquals(100, screen.progressBar.getProgress());
            File saved = new File(screen.getExternalCacheDir(), "FileReceive/report.pdf");
            assertEquals(1536, saved.length());
            screen.btn.performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The FileProvider maps the FileReceive cache folder to file_receive.
            assertEquals("content://com.example.run_errands_app.KFFileProvider/file_receive/report.pdf", open.getDataString());
            assertEquals("application/pdf", open.getType());
            // with no app for the file, the screen says so
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            screen.btn.performClick();
            assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // A new screen for a file already on disk starts as downloaded.
            assertEquals("已下载", openDownload(base + "/report.pdf", "report.pdf", 1536).stateView.getText().toString());

            KFFileDownloadActivity escaping = openDownload(base + "/x.zip", "../../x.zip", 1);
            // "../../x.zip" is cut to its last name, so the file stays inside FileReceive.
            assertEquals(new File(screen.getExternalCacheDir(), "FileReceive/x.zip").getPath(), escaping.localPath);
            assertEquals(R.mipmap.compressed, shadowOf(escaping.fileIcon.getDrawable()).getCreatedFromResId());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void webLinksOfTheChatPageOpenTheInAppBrowser() throws Exception {
        backend();
        VP53Manager.getInstance().loginService("v1", null);
        WebView chat = SdkConfig.webView;
        // A web link is handled by the app, not loaded in the chat page. It is started from the
        // application context, hence FLAG_ACTIVITY_NEW_TASK.
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "https://example.org/help"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KFWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        KFWebViewActivity browser = Robolectric.buildActivity(KFWebViewActivity.class, intent).setup().get();
        assertEquals("https://example.org/help", shadowOf(browser.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        // getTitle is overridden so that onPageFinished has a page title to show.
        WebView titled = new WebView(browser) {
            @Override
            public String getTitle() {
                return "Help";
            }
        };
        client.onPageFinished(titled, "https://example.org/help");
        assertEquals("Help", browser.titleView.getText().toString());

        // Schemes that are not web, such as tel:, go out as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, "tel:10086"));
        Intent other = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:10086", other.getDataString());
        // Further https links stay in the browser's own WebView.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, "https://example.org/next"));
    }
}
