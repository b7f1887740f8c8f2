package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.platform.m_2

/**
 * A stand-in for the Flutter engine (obfuscated name of FlutterEngine), because the Flutter
 * engine is a whole native engine that is not rebuilt here. It holds only what the app's bridge
 * uses: the Dart executor [c] that the bridge starts and sends its channel messages through.
 */
class a_2(
    context: Context,
    dartVmArgs: Array<String>?,
    val platformViews: m_2,
    val automaticallyRegisterPlugins: Boolean,
    val waitForRestorationData: Boolean
) {
    /** The engine's Dart executor. */
    @JvmField
    val c: DartExecutor = DartExecutor(context.applicationContext.assets, FlutterJNI())
}
