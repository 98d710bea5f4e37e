package sdk.kf.core.ui;

import android.content.SharedPreferences;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.CallBack.OnTalkCreateCallback;

public class ChatTalkCreateListener implements OnTalkCreateCallback {

    private final KFChatActivity activity;

    public ChatTalkCreateListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTalkCreate(String agentName) {
        // Stores the agent's name under the key from getArg; apply writes in the background.
        SharedPreferences.Editor editor = KFChatActivity.getPrefs(activity).edit();
        editor.putString(KFChatActivity.getArg(activity), agentName);
        editor.apply();
        // A null or empty title field falls back to showing the agent's name.
        String title = KFChatActivity.getTitleField(activity) == null || KFChatActivity.getTitleField(activity).isEmpty() ? agentName : KFChatActivity.getTitleField(activity);
        activity.showTitle(title);
    }
}
