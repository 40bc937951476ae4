// Stand-in for the Flutter engine's v2 FlutterPlugin (the engine is not served).
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Flutter's binding, a class, also gives the application context.
     */
    interface FlutterPluginBinding {
        BinaryMessenger getBinaryMessenger();
    }
}
