package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks and the intents that the chat's file chooser starts.
 */
public class PermissionUtils {

    public static String getPackageName(Context context) {
        // A null context gives null.
        return context == null ? null : context.getPackageName();
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission is granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Picks one image from the album; its data is the album's Uri.
     */
    public static Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Has the camera app write its photo to output, which it may read and write.
     */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Without these grants, the camera app could not write to output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result arrives in onActivityResult with requestCode. The photo itself is in output.
        activity.startActivityForResult(intent, requestCode);
    }
}
