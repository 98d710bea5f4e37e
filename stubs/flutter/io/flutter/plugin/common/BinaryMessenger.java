// Stand-in for the Flutter embedding, which no registry here serves: only the members that the app
// calls, so that MainAct and FlutterPluginJumpToAct compile and run under Robolectric.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each channel's handler under the channel's name; invokeMethod plays the Dart side's call.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
        return handlers.get(channel);
    }

    /**
     * Delivers call to the handler of channel, which must have one.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        // Throws NullPointerException when the channel has no handler.
        getMethodCallHandler(channel).onMethodCall(call, result);
    }
}
