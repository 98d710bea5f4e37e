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
        // Stores the agent's name under arg; apply writes in the background.
        SharedPreferences.Editor editor = activity.sharedPreferences.edit();
        editor.putString(activity.arg, agentName);
        editor.apply();
        // A null or empty title field falls back to showing the agent's name.
        String title = activity.title == null || activity.title.isEmpty() ? agentName : activity.title;
        activity.showTitle(title);
    }
}
