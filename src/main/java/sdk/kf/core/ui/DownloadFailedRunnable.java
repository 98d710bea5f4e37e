/*
 * Puts KFFileDownloadActivity's views into the failed state: hides the progress bar, shows the
 * failure message and re-enables the button with the retry label, which FileDownloadClickListener
 * treats as a new download.
 */
package sdk.kf.core.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

public class DownloadFailedRunnable implements Runnable {
    private final KFFileDownloadActivity activity;

    public DownloadFailedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateView.setText("文件下载失败，请检查网络");
        activity.btn.setEnabled(true);
        activity.btn.setText("重新下载");
    }
}
