/*
 * When the dialog it is attached to is cancelled by back press or outside touch, resets the chat
 * activity's upload callbacks, as the chooser's failure paths also do.
 */
package sdk.kf.core.ui;

import android.content.DialogInterface;

import com.example.weblibrary.Activity.KFChatActivity;

public class ChatCancelListener implements DialogInterface.OnCancelListener {

    private final KFChatActivity activity;

    public ChatCancelListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.resetUploadCallbacks();
    }
}
