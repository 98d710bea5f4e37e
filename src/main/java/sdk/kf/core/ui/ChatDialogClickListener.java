/*
 * Handles the choice made in the chat activity's upload dialog: item 0 opens an image picker, and
 * any other item launches the camera onto a new file. Each path first checks the permissions it
 * needs and, when they are missing, requests them under the activity's album or camera request
 * code instead of launching. Before a launch it stores the picker intent or the photo's URI on the
 * activity, and launches are made for result on that activity. Every failure shows a toast and
 * calls resetUploadCallbacks.
 */
package sdk.kf.core.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.example.weblibrary.Activity.KFChatActivity;

import java.io.File;

import app.config.SdkConfig;
import app.util.LogUtils;
import app.util.PermissionUtils;

public class ChatDialogClickListener implements DialogInterface.OnClickListener {
    private final KFChatActivity activity;

    public ChatDialogClickListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            //相册选择
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From Android 13 the legacy read permission is never granted; the album picker
                // needs none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    try {
                        // The picker intent is stored on the activity before launch; a launch
                        // failure falls into the catch below.
                        activity.sourceIntent = PermissionUtils.getPickImageIntent();
                        activity.startActivityForResult(activity.sourceIntent, KFChatActivity.FILE_CHOOSER_RESULT_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(e.getLocalizedMessage());
                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        activity.resetUploadCallbacks();
                    }
                } else {
                    // Nothing is launched on this click while read permission is missing.
                    PermissionUtils.requestPermissions(activity, KFChatActivity.REQUEST_PERMISSIONS_ALBUM, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                }
            } else {
                // Below Jelly Bean there is no read permission to check, so the picker opens
                // directly.
                try {
                    activity.sourceIntent = PermissionUtils.getPickImageIntent();
                    activity.startActivityForResult(activity.sourceIntent, KFChatActivity.FILE_CHOOSER_RESULT_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e.getLocalizedMessage());
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    activity.resetUploadCallbacks();
                }
            }
        } else {
            //拍照，先检查存储和相机权限
            // From Android 13 the legacy write permission is never granted, and the photo goes to
            // the app's own cache, so only the camera is asked for.
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // Below Marshmallow permissions are granted at install, so the check is skipped and
            // granted stays true.
            boolean granted = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Stops at the first permission not granted; one missing permission is enough
                    // to request the whole set.
                    for (int index = 0; index < permissions.length; index++) {
                        if (ContextCompat.checkSelfPermission(activity, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while checking counts as not granted, which leads to a permission
                // request rather than a camera launch.
                e.printStackTrace();
                LogUtils.error(e.getLocalizedMessage());
                granted = false;
            }
            if (granted) {
                try {
                    File captureImageFile;
                    // getExternalCacheDir returns null when shared storage is unavailable; the
                    // resulting exception is caught below and shown as a toast.
                    String dirPath = activity.getExternalCacheDir().getPath() + File.separator + "images";
                    File fileDir = new File(dirPath);
                    if (!fileDir.exists()) {
                        // If the images folder cannot be created, no photo is attempted.
                        if (!fileDir.mkdirs()) {
                            Toast.makeText(activity, "拍照失败，无法创建根目录", Toast.LENGTH_SHORT).show();
                            activity.resetUploadCallbacks();
                            return;
                        }
                    }
                    // The name is the current time in milliseconds, so each capture gets a new
                    // file unless two start within the same millisecond.
                    String photoFileName = System.currentTimeMillis() + ".jpg";
                    captureImageFile = new File(dirPath, photoFileName);
                    LogUtils.debug("captureImageFile path: " + captureImageFile.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        activity.cameraImageUri = FileProvider.getUriForFile(activity, SdkConfig.fileProviderAuthority, captureImageFile);
                    } else {
                        activity.cameraImageUri = Uri.fromFile(captureImageFile);
                    }
                    // The URI is stored on the activity before the camera opens with it under
                    // CAMERA_REQUEST_CODE.
                    PermissionUtils.openCamera(activity, activity.cameraImageUri, KFChatActivity.CAMERA_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e.getLocalizedMessage());
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    activity.resetUploadCallbacks();
                }
            } else {
                // Request code 258 asks for storage (before Android 13) and camera together.
                PermissionUtils.requestPermissions(activity, KFChatActivity.REQUEST_PERMISSIONS_CAMERA, permissions);
            }
        }
    }
}
