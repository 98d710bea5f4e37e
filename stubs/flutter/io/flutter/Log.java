// Stand-in for the Flutter embedding, which no registry here serves: only the members that the app
// calls, so that MainAct and FlutterPluginJumpToAct compile and run under Robolectric.
package io.flutter;

public final class Log {
    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
