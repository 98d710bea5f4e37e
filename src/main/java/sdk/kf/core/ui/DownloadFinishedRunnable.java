package sdk.kf.core.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

/**
 * Shows the completed state on the UI thread and turns the button into the open action.
 */
public class DownloadFinishedRunnable implements Runnable {
    private final KFFileDownloadActivity activity;

    public DownloadFinishedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        KFFileDownloadActivity.getProgressBar(activity).setVisibility(View.GONE);
        KFFileDownloadActivity.getStateView(activity).setText("已下载");
        KFFileDownloadActivity.getButton(activity).setEnabled(true);
        KFFileDownloadActivity.getButton(activity).setText("打开");
    }
}
