/*
 * Turns a download started in the chat WebView into a launch of KFFileDownloadActivity, passing
 * the file name, URL and size as extras. The ChatManager argument is not kept.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import app.util.AppManager;
import app.util.LogUtils;

public class FileDownloadListener implements DownloadListener {

    public FileDownloadListener(ChatManager manager) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        LogUtils.info("url: " + url);
        LogUtils.info("userAgent: " + userAgent);
        LogUtils.info("contentDisposition: " + contentDisposition);
        LogUtils.info("mimeType: " + mimetype);
        LogUtils.info("contentLength: " + contentLength);

        Intent intent = new Intent(AppManager.getCurrentActivity(), KFFileDownloadActivity.class);
        // Strips the exact prefix "attachment; filename=", so "attachment; filename=a.pdf" gives
        // "a.pdf". Other header forms pass through unchanged, quotes included.
        intent.putExtra("file_name", contentDisposition.replace("attachment; filename=", ""));
        intent.putExtra("file_url", url);
        intent.putExtra("file_size", contentLength);
        // If no activity is tracked, the download is skipped without any notice.
        Activity activity = AppManager.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }
}
