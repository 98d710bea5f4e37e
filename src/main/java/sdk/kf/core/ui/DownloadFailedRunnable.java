package sdk.kf.core.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

/**
 * Shows the failed state on the UI thread and turns the button into retry download, which the
 * click listener accepts.
 */
public class DownloadFailedRunnable implements Runnable {
    private final KFFileDownloadActivity activity;

    public DownloadFailedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        KFFileDownloadActivity.getProgressBar(activity).setVisibility(View.GONE);
        KFFileDownloadActivity.getStateView(activity).setText("文件下载失败，请检查网络");
        KFFileDownloadActivity.getButton(activity).setEnabled(true);
        KFFileDownloadActivity.getButton(activity).setText("重新下载");
    }
}
