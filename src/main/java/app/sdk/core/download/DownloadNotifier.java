package app.sdk.core.download;

public class DownloadNotifier {

    /**
     * Hears how one download goes; it is called on the download's thread.
     */
    public interface DownloadListener {
        /**
         * Called after each chunk, only when the response gave a positive length. percent runs 0
         * to 100.
         */
        void onProgress(int percent, long length);

        /**
         * The file is saved at path.
         */
        void onPathReceived(String path);

        /**
         * The download ended without a file.
         */
        void onDownloadFailed();
    }
}
