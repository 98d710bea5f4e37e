/*
 * Puts KFFileDownloadActivity's views into the finished state, setting the button label that
 * FileDownloadClickListener maps to openFile; it touches views, so it must run on the main thread.
 */
package sdk.kf.core.ui;

import android.view.View;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

public class DownloadFinishedRunnable implements Runnable {
    private final KFFileDownloadActivity activity;

    public DownloadFinishedRunnable(KFFileDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.stateView.setText("已下载");
        activity.btn.setEnabled(true);
        activity.btn.setText("打开");
    }
}
