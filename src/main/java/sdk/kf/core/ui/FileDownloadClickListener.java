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
        // The button text holds the state: open, download or retry download.
        if ("打开".equals(KFFileDownloadActivity.getButton(activity).getText().toString())) {
            KFFileDownloadActivity.triggerOpenFile(activity);
        } else if ("下载".equals(KFFileDownloadActivity.getButton(activity).getText().toString()) || "重新下载".equals(KFFileDownloadActivity.getButton(activity).getText().toString())) {
            if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Disabled during the download to stop a second start; the finished and failed
                // runnables enable it again.
                KFFileDownloadActivity.getButton(activity).setEnabled(false);
                DownloadTaskManager.Holder.instance.download(KFFileDownloadActivity.getFileUrl(activity), KFFileDownloadActivity.getLocalPath(activity), activity);
                KFFileDownloadActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                KFFileDownloadActivity.getStateView(activity).setText("正在下载");
                KFFileDownloadActivity.getButton(activity).setText("正在下载");
            } else {
                // Request code 257 asks for write storage before downloading.
                PermissionUtils.requestPermissions(activity, 257, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }
}
