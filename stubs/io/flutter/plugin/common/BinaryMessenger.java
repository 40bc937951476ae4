// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): the link between
// the Dart side and the channels' handlers, without the binary codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of a channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a method call to a channel as Dart would; a channel with no handler answers notImplemented. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
