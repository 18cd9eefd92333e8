/*
 * Wires the app's method channels each time the Flutter engine is configured. Five channels share
 * PlatformMethodHandler, and each handler is told apart by the mode number it gets. app/crypto
 * instead queues one CryptoTask per call on AesGcmFiles.executor, and that task replies through
 * result.
 */
package com.chitafy

import app.platform.AesGcmFiles
import app.platform.CryptoTask
import app.platform.PlatformMethodHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    val writePermissionRequestCode = 1001

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // The list index is the PlatformMethodHandler mode.
        listOf("app/os_auth", "app/window", "app/gallery", "app/extract", "app/transfer").forEachIndexed { mode, name ->
            MethodChannel(messenger, name).setMethodCallHandler(PlatformMethodHandler(this, mode))
        }
        // argument<T> gives null for an absent key, so CryptoTask can receive null paths, key or
        // bytes; CryptoChannelTest expects CRYPTO_ERROR then.
        MethodChannel(messenger, "app/crypto").setMethodCallHandler { call, result ->
            AesGcmFiles.executor.execute(
                CryptoTask(
                    call.method, call.argument<String>("inPath"), call.argument<String>("outPath"),
                    call.argument<ByteArray>("key"), call.argument<ByteArray>("bytes"), result, 0
                )
            )
        }
    }
}
