/*
 * Carries one fixed progress value and applies it to the download activity's progress bar when
 * run; it touches a view, so it must run on the main thread.
 */
package sdk.kf.core.ui;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

public class DownloadProgressRunnable implements Runnable {
    private final KFFileDownloadActivity activity;
    private final int progress;

    public DownloadProgressRunnable(KFFileDownloadActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(progress);
    }
}
