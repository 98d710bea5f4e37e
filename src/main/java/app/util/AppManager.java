package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open activities in the order they were created.
 */
public class AppManager {

    /**
     * The list is used without locks.
     */
    private final List<Activity> activities = new ArrayList<>();

    private static class AppManagerHolder {
        static final AppManager instance = new AppManager();
    }

    public static AppManager getInstance() {
        return AppManagerHolder.instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry. An activity that is not listed is ignored.
        activities.remove(activity);
    }

    /**
     * The newest activity still open, or null when none is.
     */
    public static Activity getCurrentActivity() {
        List<Activity> open = getInstance().activities;
        // The last one added counts as current.
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }
}
