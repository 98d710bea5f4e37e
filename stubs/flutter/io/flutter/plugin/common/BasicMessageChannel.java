// Stand-in for the Flutter embedding, which no registry here serves: only the members that the app
// calls, so that MainAct and FlutterPluginJumpToAct compile and run under Robolectric.
package io.flutter.plugin.common;

/**
 * Only constructed: the app sends nothing through it.
 */
public final class BasicMessageChannel<T> {
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    }
}
