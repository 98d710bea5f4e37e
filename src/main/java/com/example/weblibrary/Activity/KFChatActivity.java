/*
 * Shows a chat page inside a WebView shared through SdkConfig and connects that page's file
 * uploads to the Android pickers and the camera. initViews tells JsBridge which talk page to open
 * and opens the KF_WebLibrary preferences used for the title. initVariables moves the shared
 * WebView into this layout and installs a ChatWebChromeClient built around this activity. A
 * chooser request stores the page's ValueCallback, may first go through a runtime permission
 * request, then launches a picker or the camera with a request code, and onActivityResult hands
 * the chosen Uri to that callback. Back and home tell JsBridge the page is left, and onDestroy
 * detaches this activity from CallbackDispatcher.
 */
package com.example.weblibrary.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.example.weblibrary.Manager.VP53Manager;

import java.io.File;

import sdk.kf.core.ui.BaseActivity;
import sdk.kf.core.ui.ChatCancelListener;
import sdk.kf.core.ui.ChatDialogClickListener;
import sdk.kf.core.ui.ChatTalkCreateListener;
import app.chat.bridge.CallbackDispatcher;
import app.chat.bridge.JsBridge;
import app.config.SdkConfig;
import app.chat.sdk.ui.ChatWebChromeClient;
import app.util.LogUtils;
import app.util.PermissionUtils;

public class KFChatActivity extends BaseActivity implements ChatWebChromeClient.ChatView {
    /**
     * Read from the launch Intent in initViews; it becomes the first field sent to the page and
     * the preferences key for the fallback title.
     */
    public String arg;
    /**
     * Permission request codes that are matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSIONS_ALBUM = 257;
    public static final int REQUEST_PERMISSIONS_CAMERA = 258;
    private static final int REQUEST_PERMISSIONS_FILE = 259;
    /**
     * Activity request codes matched in onActivityResult: 1 is the gallery pick started after the
     * album permission, 2 is the camera capture, and 3 is the any-file pick from onShowFileChooser
     * or the file permission path.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int CAMERA_REQUEST_CODE = 2;
    private static final int FILE_CHOOSER_RESULT_CODE_ANDROID5 = 3;
    /**
     * Pending page callbacks: onActivityResult serves uploadMessageAndroid5 first and clears
     * whichever one it answered, so each receives at most one value.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAndroid5;
    /**
     * Picker Intent from the album path, kept so onActivityResult can fall back to its data Uri
     * when the result carries none.
     */
    public Intent sourceIntent;
    /**
     * Output location given to the camera; it is set before launch and delivered on
     * CAMERA_REQUEST_CODE.
     */
    public Uri cameraImageUri;
    public String title;
    public SharedPreferences sharedPreferences;

    @Override
    public int getFullscreenLayoutRes() {
        // Layouts are looked up by name at runtime from the host app's resources; getIdentifier
        // returns 0 when the name is absent.
        return getResources().getIdentifier("activity_kf_chat_black", "layout", getPackageName());
    }

    @Override
    public int getLayoutRes() {
             return getResources().getIdentifier("activity_kf_chat_white", "layout", getPackageName());
    }

    @Override
    public String getTitleText() {
        // A non-empty title extra wins; otherwise the string stored under arg in KF_WebLibrary is
        // used, and otherwise the literal default. For example, a null title with nothing stored
        // gives 客服.
        return title != null && !title.isEmpty() ? title : sharedPreferences.getString(arg, "客服");
    }
    @Override
    public void initVariables() {
        // 找到你的 LinearLayout 容器
        LinearLayout llWv = findViewById(getResources().getIdentifier("ll_wv", "id", getPackageName()));

        // 设置 LinearLayout 的布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // Replaces any chrome client on the shared WebView with one bound to this activity.
        ChatWebChromeClient mWebChromeClient = new ChatWebChromeClient(this);
        SdkConfig.webView.setWebChromeClient(mWebChromeClient);
        SdkConfig.webView.setVisibility(View.VISIBLE);
        // The single SdkConfig WebView may still sit in an earlier layout, and a View can have
        // only one parent, so it is removed from the old parent before addView, which would
        // otherwise throw IllegalStateException.
        if (SdkConfig.webView.getParent() != null) {
            LinearLayout parentView = (LinearLayout) SdkConfig.webView.getParent();
            parentView.removeView(SdkConfig.webView);
        }
        llWv.addView(SdkConfig.webView, layoutParams);
    }
    public final void resetUploadCallbacks() {
        // Answering with null tells WebView the chooser was cancelled, so the page can open
        // another one; clearing the field keeps a later result from reaching a spent callback.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageAndroid5 != null) {
            uploadMessageAndroid5.onReceiveValue(null);
            uploadMessageAndroid5 = null;
        }
    }
    public void showFileChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(KFChatActivity.this);
        builder.setTitle("请选择操作");
        builder.setItems(new String[]{"相册", "拍照"}, new ChatDialogClickListener(this));
        builder.setOnCancelListener(new ChatCancelListener(this));
        builder.show();
    }
    @Override
    public void initViews() {
        LogUtils.info("KFChatActivity initIntent");
        Intent intent = getIntent();
        arg = intent.getStringExtra("arg");
        title = intent.getStringExtra("title");
        String style = intent.getStringExtra("style");
        String chatMessagesStr = intent.getStringExtra("chatMessagesStr");

        // The payload is a comma-joined arg,style,messages string: arg a and style s with no
        // messages give a,s,'' while messages m give a,s,m. A null extra is written as the text
        // null.
        if (chatMessagesStr != null && !chatMessagesStr.isEmpty()) {
            JsBridge.getInstance().sendInTalkPage(arg + "," + style + "," + chatMessagesStr);
        } else {
            JsBridge.getInstance().sendInTalkPage(arg + "," + style + ",''");
        }
        // Opened after the bridge call; getTitleText reads from it.
        sharedPreferences = getSharedPreferences("KF_WebLibrary", Context.MODE_PRIVATE);
    }

    @Override
    public int getNavIconRes() {
        return 0;
    }

    @Override
    public void initListeners() {
        // The singleton dispatcher holds this listener until onDestroy clears it.
        CallbackDispatcher.getInstance().talkCreateCallback = new ChatTalkCreateListener(this);
    }



    @Override
    public void initData() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.info("onActivityResult: " + requestCode + "x" + resultCode);
        // Any non-OK result, cancellation included, answers the pending callbacks with null
        // whatever the request code; an OK result under any other code leaves them pending.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE:
                    Uri result = null;
                    if (data != null) {
                        result = data.getData();
                        if (result != null) {
                            LogUtils.info("dataIntent Uri: " + result.getPath());
                        }
                    }
                    // sourceIntent is set only on the album permission path, so this fallback
                    // serves gallery picks.
                    if (result == null && sourceIntent != null) {
                        // 返回的data中没有Uri时，取发起选择时的Intent中的Uri
                        result = sourceIntent.getData();
                        LogUtils.info("sourceIntent Uri: " + result.getPath());
                    }
                    // A Uri that was found goes to the array callback if one is pending, otherwise
                    // to the single one; when neither is pending, it is dropped.
                    if (result != null) {
                        if (uploadMessageAndroid5 != null) {
                            LogUtils.info("mUploadMsgForAndroid5.onReceiveValue");
                            uploadMessageAndroid5.onReceiveValue(new Uri[]{result});
                            uploadMessageAndroid5 = null;
                        } else if (uploadMessage != null) {
                            LogUtils.info("mUploadMsg.onReceiveValue");
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }
                    } else {
                        Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                        resetUploadCallbacks();
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // The array callback always gets cameraImageUri, because the photo was written
                    // there; the single-Uri callback prefers a Uri in the returned data and falls
                    // back to cameraImageUri.
                    if (uploadMessageAndroid5 != null) {
                        Uri[] results = new Uri[]{cameraImageUri};
                        LogUtils.info("mUploadMsgForAndroid5.onReceiveValue");
                        uploadMessageAndroid5.onReceiveValue(results);
                        uploadMessageAndroid5 = null;
                    } else if (uploadMessage != null) {
                        LogUtils.info("mUploadMsg.onReceiveValue");
                        Uri uri = data == null || data.getData() == null ? cameraImageUri : data.getData();
                        uploadMessage.onReceiveValue(uri);
                        uploadMessage = null;
                    }
                    break;

                case FILE_CHOOSER_RESULT_CODE_ANDROID5:
                    // A missing Intent and an Intent without data both count as failure: a toast
                    // is shown and the callbacks are cancelled.
                    if (data != null) {
                        Uri result2 = data.getData();
                        if (result2 != null) {
                            LogUtils.info("Uri path: " + result2.getPath());

                            if (uploadMessageAndroid5 != null) {
                                LogUtils.info("mUploadMsgForAndroid5.onReceiveValue");
                                uploadMessageAndroid5.onReceiveValue(new Uri[]{result2});
                                uploadMessageAndroid5 = null;
                            } else if (uploadMessage != null) {
                                LogUtils.info("mUploadMsg.onReceiveValue");
                                uploadMessage.onReceiveValue(result2);
                                uploadMessage = null;
                            }
                        } else {
                            Toast.makeText(this, "获取文件失败", Toast.LENGTH_SHORT).show();
                            resetUploadCallbacks();
                        }
                    } else {
                        Toast.makeText(this, "获取文件失败", Toast.LENGTH_SHORT).show();
                        resetUploadCallbacks();
                    }
                    break;
            }
        } else {
            resetUploadCallbacks();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        LogUtils.info("openFileChooserCallBackAndroid5");
        uploadMessageAndroid5 = filePathCallback;
        if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {
            showFileChooserDialog();
        } else if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            // 多文件选择模式，弹出文件选择
            // From Android 13 the legacy read permission is never granted; the content picker
            // needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_ANDROID5);
            } else {
                // The picker then starts from onRequestPermissionsResult under
                // REQUEST_PERMISSIONS_FILE.
                PermissionUtils.requestPermissions(this, REQUEST_PERMISSIONS_FILE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Tells the page it is leaving the talk page before the activity closes;
        // onOptionsItemSelected does the same for the home button.
        JsBridge.getInstance().sendOutTalkPage();
        super.onBackPressed();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;
        switch (requestCode) {
            case REQUEST_PERMISSIONS_ALBUM:
                LogUtils.info("requestPermissions REQUEST_PERMISSIONS_ALBUM");
                // granted starts true, and any entry other than PERMISSION_GRANTED clears it and
                // ends the scan; the same check repeats under each request code.
                granted = true;
                for (int res : grantResults) {
                    LogUtils.info("requestPermissions grantResults: " + res);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    // Launches only while a page callback still waits; otherwise the grant is just
                    // logged and nothing opens.
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        try {
                            // Stored so that the FILE_CHOOSER_RESULT_CODE branch can use its Uri
                            // when the result has none; a launch failure cancels the callbacks, so
                            // the page is not left waiting.
                            sourceIntent = PermissionUtils.getPickImageIntent();
                            startActivityForResult(sourceIntent, FILE_CHOOSER_RESULT_CODE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.error(ex.getLocalizedMessage());
                            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            resetUploadCallbacks();
                        }
                    } else {
                        LogUtils.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读取权限", Toast.LENGTH_SHORT).show();
                    resetUploadCallbacks();
                }
                break;
            case REQUEST_PERMISSIONS_CAMERA:
                LogUtils.info("requestPermissions REQUEST_PERMISSIONS_CAMERA");
                granted = true;
                for (int res : grantResults) {
                    LogUtils.info("requestPermissions grantResults: " + res);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        try {
                            // Photos go to an images folder under the external cache directory; if
                            // getExternalCacheDir returns null, the resulting exception lands in
                            // the catch below.
                            String path = getExternalCacheDir().getPath() + File.separator + "images";
                            File fileRoot = new File(path);
                            // 如果目录不存在，创建目录
                            if (!fileRoot.exists() && !fileRoot.mkdirs()) {
                                Toast.makeText(this, "拍照失败，无法创建根目录", Toast.LENGTH_SHORT).show();
                                resetUploadCallbacks();
                                return;
                            }
                            // Named by the current time in milliseconds plus .jpg, so captures
                            // taken in different milliseconds do not overwrite each other.
                            File captureImageFile = new File(path, System.currentTimeMillis() + ".jpg");
                            LogUtils.info("captureImageFile path: " + captureImageFile.getAbsolutePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // 通过FileProvider创建一个content类型的Uri，进行封装
                                cameraImageUri = FileProvider.getUriForFile(this, SdkConfig.fileProviderAuthority, captureImageFile);
                            } else {
                                cameraImageUri = Uri.fromFile(captureImageFile);
                            }
                            PermissionUtils.openCamera(this, cameraImageUri, CAMERA_REQUEST_CODE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.error(ex.getLocalizedMessage());
                            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            resetUploadCallbacks();
                        }
                    } else {
                        LogUtils.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限和相机权限", Toast.LENGTH_SHORT).show();
                    resetUploadCallbacks();
                }
                break;
            case REQUEST_PERMISSIONS_FILE:
                LogUtils.info("requestPermissions REQUEST_PERMISSIONS_FILE");
                granted = true;
                for (int res : grantResults) {
                    LogUtils.info("requestPermissions grantResults: " + res);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // 根据MIME类型过滤，这里选择任意文件
                        intent.setType("*/*");
                        // 只显示可以打开的文件
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Same picker as the multi-file path in onShowFileChooser, so its result
                        // returns under FILE_CHOOSER_RESULT_CODE_ANDROID5.
                        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_ANDROID5);
                    } else {
                        LogUtils.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读取权限", Toast.LENGTH_SHORT).show();
                    resetUploadCallbacks();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Notifies the dispatcher first, then drops the listener, so the singleton no longer
        // references this finished activity.
        CallbackDispatcher.getInstance().onChatActivityFinished();
        CallbackDispatcher.getInstance().talkCreateCallback = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button sends the same bridge notice as back and then finishes.
        if (item.getItemId() == android.R.id.home) {
            JsBridge.getInstance().sendOutTalkPage();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever the chat returns to the foreground while SdkConfig reports not initialized, it
        // logs in again with the stored visitorId.
        if (!SdkConfig.initialized) {
            LogUtils.info("未登录服务");
            VP53Manager.VP53ManagerInner.instance.loginService(SdkConfig.visitorId, null);
        }
    }
}
