/*
 * Runs each download on a new thread that streams the URL's body into a file. It reports percent
 * progress to the caller's listener, then either the saved path or a failure. The URL is a key of
 * downloadingTasks from the call until that thread ends, so other code can see which downloads are
 * still in flight. The single instance lives in Holder.
 */
package app.sdk.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sdk.core.download.DownloadNotifier;
import app.util.LogUtils;

/**
 * Downloads files on threads of their own; a URL stays in downloadingTasks while it downloads.
 */
public class DownloadTaskManager {

    public final Map<String, DownloadNotifier.DownloadListener> downloadingTasks = new ConcurrentHashMap<>();

    private DownloadTaskManager() {
    }

    public static class Holder {
        public static final DownloadTaskManager instance = new DownloadTaskManager();
    }

    public void download(final String url, final String localPath, final DownloadNotifier.DownloadListener listener) {
        // The entry is put before the thread starts, so the URL shows at once; a second download
        // of the same URL replaces the listener, and whichever thread ends first removes the
        // entry.
        downloadingTasks.put(url, listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(url, localPath, listener);
                    listener.onPathReceived(localPath);
                } catch (Exception e) {
                    LogUtils.error("download " + url + ": " + e);
                    listener.onDownloadFailed();
                } finally {
                    downloadingTasks.remove(url);
                }
            }
        }).start();
    }

    private static void save(String url, String localPath, DownloadNotifier.DownloadListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("status " + conn.getResponseCode());
            }
            long length = conn.getContentLengthLong();
            File file = new File(localPath);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Progress goes out only when the server states a length, which is -1 when
                    // unknown; done is a long, so 4096 of 8192 bytes gives 409600 / 8192 = 50.
                    if (length > 0) listener.onProgress((int) (done * 100 / length), length);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
