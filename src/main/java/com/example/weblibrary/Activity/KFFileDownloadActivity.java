/*
 * Shows one remote file, described by intent extras, as an icon, a name and a readable size, and
 * lets the user download it or open it. initData needs fileName and fileSize from initViews and
 * the views from initVariables, so it must run after both. It picks a local path under the
 * external cache's FileReceive folder and compares that file's length with the expected size to
 * label the button. A download starts in onRequestPermissionsResult once request 257 is granted,
 * with this activity as the DownloadTaskManager listener. Progress, finish and failure callbacks
 * are posted to the UI thread as runnables that receive this activity, and openFile hands the
 * local file to another app by MIME type.
 */
package com.example.weblibrary.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import app.config.SdkConfig;
import app.sdk.core.download.DownloadNotifier;
import sdk.kf.core.ui.BaseActivity;
import sdk.kf.core.ui.DownloadFailedRunnable;
import sdk.kf.core.ui.DownloadFinishedRunnable;
import sdk.kf.core.ui.DownloadProgressRunnable;
import sdk.kf.core.ui.FileDownloadClickListener;
import app.sdk.core.util.DownloadTaskManager;
import app.sdk.core.util.FileUtils;
import app.util.LogUtils;

public class KFFileDownloadActivity extends BaseActivity implements DownloadNotifier.DownloadListener {

    /**
     * Set from the intent in initViews; fileUrl is also the key checked in DownloadTaskManager's
     * downloadingTasks map.
     */
    public String fileUrl = "";
    public String fileName = "";
    public long fileSize;
    /**
     * Filled by initData from resolveLocalPath and replaced by the path reported in
     * onPathReceived; the download target and openFile both read it.
     */
    public String localPath = "";

    public ImageView fileIcon;
    public TextView fileNameView;
    public TextView stateView;
    public TextView fileSizeView;
    public ProgressBar progressBar;
    public Button btn;

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and initData calls toLowerCase on
        // fileName, so the file_name extra must be present.
        fileUrl = intent.getStringExtra("file_url");
        LogUtils.debug("intent file_url: " + fileUrl);
        fileName = intent.getStringExtra("file_name");
        LogUtils.debug("intent file_name: " + fileName);
        // Defaults to 0 when the extra is absent, which initData then shows as "0.0B".
        fileSize = intent.getLongExtra("file_size",0);
        LogUtils.debug("intent file_size: " + fileSize);
    }

    @Override
    public void initListeners() {
        btn.setOnClickListener(new FileDownloadClickListener(this));
    }

    @Override
    public void initVariables() {
        // Views are found by resource name through getIdentifier, which returns 0 when this
        // package has no id of that name.
        fileIcon = findViewById(getResources().getIdentifier("iv_icon", "id", getPackageName()));
        fileNameView = findViewById(getResources().getIdentifier("tv_file_name", "id", getPackageName()));
        stateView = findViewById(getResources().getIdentifier("tv_state", "id", getPackageName()));
        fileSizeView = findViewById(getResources().getIdentifier("tv_file_size", "id", getPackageName()));
        progressBar = findViewById(getResources().getIdentifier("progress_bar", "id", getPackageName()));
        btn = findViewById(getResources().getIdentifier("btn", "id", getPackageName()));
    }

    public final void openFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, SdkConfig.fileProviderAuthority, new File(localPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the path's extension, so the viewer offered depends on the
            // local file name.
            intent.setDataAndType(uri, FileUtils.getMimeType(FileUtils.getExtension(localPath)));
        } else {
            Uri uri = Uri.fromFile(new File(localPath));
            intent.setDataAndType(uri, FileUtils.getMimeType(FileUtils.getExtension(localPath)));
        }
        // If no installed app handles this MIME type, startActivity throws
        // ActivityNotFoundException, which is told to the user.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 257 is handled.
            case 257:
                // Starts true, so an empty grantResults array also counts as granted; any single
                // denial clears it.
                boolean hasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }

                if (hasPermission) {
                    // Disabling the button before starting keeps a second tap from starting the
                    // same download again while it runs.
                    btn.setEnabled(false);
                    // The activity itself is passed as the DownloadListener for this download.
                    DownloadTaskManager.Holder.instance.download(fileUrl, localPath, this);
                    //显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                    stateView.setText("正在下载");
                    btn.setText("正在下载");
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(final int percent, final long length) {
        // runOnUiThread posts to the main thread, or runs at once if already there, so the
        // runnable may touch views; only percent is handed on.
        runOnUiThread(new DownloadProgressRunnable(this, percent));
    }

    @Override
    public int getFullscreenLayoutRes() {
        // Layouts are also resolved by name at runtime, giving 0 if this package has no layout of
        // that name.
        return getResources().getIdentifier("activity_kf_file_download_black","layout", getPackageName());
    }

    @Override
    public int getLayoutRes() {
        return getResources().getIdentifier("activity_kf_file_download_white","layout", getPackageName());
    }

    @Override
    public void initData() {

        //设置文件信息
        String path = fileName;
        LogUtils.debug("path: " + path);
        // Lower-casing makes the extension checks case-insensitive, so "Report.PDF" gets the pdf
        // icon.
        path = path.toLowerCase();
        // Default icon, kept when no extension below matches.
        int iconId = getResources().getIdentifier("fileunknown", "mipmap", getPackageName());
        if (path.endsWith(".txt")) {
            iconId = getResources().getIdentifier("type_txt", "mipmap", getPackageName());
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            iconId = getResources().getIdentifier("type_doc", "mipmap", getPackageName());
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            iconId = getResources().getIdentifier("type_xls", "mipmap", getPackageName());
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            iconId = getResources().getIdentifier("type_ppt", "mipmap", getPackageName());
        } else if (path.endsWith(".pdf") || path.endsWith(".pdfx")) {
            iconId = getResources().getIdentifier("type_pdf", "mipmap", getPackageName());
        } else if (path.endsWith(".zip") || path.endsWith(".zipx")) {
            iconId = getResources().getIdentifier("compressed", "mipmap", getPackageName());
        } else if (path.endsWith(".amr") || path.endsWith(".mp3") || path.endsWith(".wav")) {
            iconId = getResources().getIdentifier("type_voice", "mipmap", getPackageName());
        } else if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".rmvb") || path.endsWith(".asf") || path.endsWith(".wmv")) {
            iconId = getResources().getIdentifier("type_video", "mipmap", getPackageName());
        }
        LogUtils.debug("iconId: " + iconId);
        fileIcon.setImageResource(iconId);
        fileNameView.setText(fileName);
        // Divides by 1024 step by step and stops at the first unit whose next step would fall
        // below 1: 1536 bytes gives f_size 1.5 and M about 0.0015, so "1.50K"; 500 bytes stays
        // below 1 K and prints as the double "500.0B".
        double d = 1024;
        double f_size = fileSize/d;
        String size = "";
        if(f_size < 1){
            size = (double) fileSize + "B";
        }else{
            double M = f_size / d;
            if(M < 1){
                // Going through Double.toString rounds the shortest decimal form of the value,
                // half up to two places.
                size = new BigDecimal(Double.toString(f_size)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"K";
            }else{
                double G = M / d;
                if(G < 1){
                    size = new BigDecimal(Double.toString(M)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"M";
                }else{
                    double T = G / d;
                    if(T < 1){
                        size = new BigDecimal(Double.toString(G)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+"G";
                    }else{
                        size = new BigDecimal(T).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
                    }
                }
            }
        }
        fileSizeView.setText(size);
        localPath = resolveLocalPath(fileName);
        LogUtils.debug("localPath: " + localPath);
        File file = new File(localPath);
        if (file.exists()) {
            LogUtils.debug("文件存在: " + localPath);
            long download_file_size = file.length();
            LogUtils.debug("download file_size: " + download_file_size);
            // Counts as downloaded when the local file equals the expected size or is exactly 2
            // bytes longer.
            if (fileSize == download_file_size || fileSize == (download_file_size - 2)) {
                btn.setText("打开");
                stateView.setText("已下载");
            } else if (fileSize > download_file_size) {
                boolean contain = DownloadTaskManager.Holder.instance.downloadingTasks.containsKey(fileUrl);
                if (contain) {
                    btn.setEnabled(false);
                    btn.setText("正在下载");
                    stateView.setText("下载中");
                } else {
                    btn.setText("下载");
                    stateView.setText("未下载");
                }
            } else {
                btn.setText("下载");
                stateView.setText("未下载");
            }
        } else {
            LogUtils.debug("文件不存在: " + localPath);
            btn.setText("下载");
            stateView.setText("未下载");
        }
    }

    /**
     * Joins the name to the external cache's FileReceive folder and keeps it only if its canonical
     * path stays inside that folder; "../../x.txt" resolves outside, so the fallback keeps just
     * the last segment, giving FileReceive/x.txt. The same fallback is used when canonicalisation
     * throws.
     */
    private String resolveLocalPath(String name) {
        String baseDir = getExternalCacheDir() + "/FileReceive";
        String candidate = baseDir + File.separator + name;
        try {
            // The trailing separator stops a sibling folder such as FileReceiveOld from passing
            // the prefix test.
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            if (new File(candidate).getCanonicalPath().startsWith(basePath)) {
                return candidate;
            }
        } catch (IOException e) {
            LogUtils.error(e.getLocalizedMessage());
        }
        return baseDir + File.separator + new File(name).getName();
    }

    @Override
    public void onPathReceived(String path) {
        // The reported path replaces the computed one before the finished runnable runs, so a
        // later openFile opens the file that was actually written.
        localPath = path;
        runOnUiThread(new DownloadFinishedRunnable(this));
    }

    @Override
    public void onDownloadFailed() {
        // Failure handling is likewise moved onto the UI thread.
        runOnUiThread(new DownloadFailedRunnable(this));
    }

    @Override
    public int getNavIconRes() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return "文件";
    }
}
