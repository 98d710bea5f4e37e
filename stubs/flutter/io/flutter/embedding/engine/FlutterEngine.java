// Stand-in for the Flutter embedding, which no registry here serves: only the members that the app
// calls, so that MainAct and FlutterPluginJumpToAct compile and run under Robolectric.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Ignores context and starts no native engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
