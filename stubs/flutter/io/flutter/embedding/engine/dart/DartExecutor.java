// Stand-in for the Flutter embedding, which no registry here serves: only the members that the app
// calls, so that MainAct and FlutterPluginJumpToAct compile and run under Robolectric.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
