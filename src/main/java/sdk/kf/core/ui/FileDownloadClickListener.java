/*
 * Drives the download screen's single button, using its label as the state: "打开" opens the
 * downloaded file, "下载" or "重新下载" starts a download, and any other label, such as "正在下载" during a
 * download, makes the click do nothing.
 */
package sdk.kf.core.ui;

import android.Manifest;
import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import app.sdk.core.util.DownloadTaskManager;
import app.util.PermissionUtils;

public class FileDownloadClickListener implements View.OnClickListener {
    private final KFFileDownloadActivity activity;

    public FileDownloadClickListener(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if ("打开".equals(activity.btn.getText().toString())) {
            activity.openFile();
        } else if ("下载".equals(activity.btn.getText().toString()) || "重新下载".equals(activity.btn.getText().toString())) {
            if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Disabled before the download starts so further taps cannot start a second one;
                // the finished and failed runnables enable it again.
                activity.btn.setEnabled(false);
                DownloadTaskManager.Holder.instance.download(activity.fileUrl, activity.localPath, activity);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.stateView.setText("正在下载");
                activity.btn.setText("正在下载");
            } else {
                // No download starts on this click while write permission is missing.
                PermissionUtils.requestPermissions(activity, 257, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }
}
