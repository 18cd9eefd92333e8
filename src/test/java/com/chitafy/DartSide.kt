package com.chitafy

import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

// Plays the app's Dart side (and Android's part where Android itself acts) under Robolectric:
// starts MainActivity and sends calls to the channels it registers.
class DartSide {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    var service: ServiceController<TransferForegroundService>? = null

    class Reply : MethodChannel.Result {
        var text: String? = null
        var value: Any? = null
        var code: String? = null

        override fun success(result: Any?) {
            value = result
            text = "success " + if (result is ByteArray) result.toHex() else result.toString().replace("\n", "\\n")
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            code = errorCode
            text = "error $errorCode $errorMessage"
        }

        override fun notImplemented() {
            text = "notImplemented"
        }
    }

    // Sends the call and idles the main looper until the reply comes (30 s at most).
    fun call(channel: String, method: String, args: Map<String, Any?> = emptyMap()): Reply {
        val reply = Reply()
        activity.flutterEngine.dartExecutor.binaryMessenger.send(channel, MethodCall(method, args), reply)
        val deadline = System.currentTimeMillis() + 30_000
        while (reply.text == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return reply
    }

    // Plays Android's part after a call, where it has one, and says what came of it.
    fun hostPart(channel: String, method: String, reply: Reply): String? = when {
        method == "setFlagSecure" ->
            "FLAG_SECURE " + (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        method == "saveImageToDownloads" && reply.value == true ->
            lastDownload().let { (name, file) -> "saved $name at ${file.path} (${file.length()} bytes)" }
        channel == "app/transfer" -> shadowOf(activity.application).nextStartedService?.let { intent ->
            val controller = (service ?: Robolectric.buildService(TransferForegroundService::class.java).create())
                .withIntent(intent).startCommand(0, 1)
            val shadow = shadowOf(controller.get())
            service = if (shadow.isStoppedBySelf) null else controller
            if (service == null) {
                "service stopped, foreground left: ${shadow.isForegroundStopped}"
            } else {
                val extras = shadow.lastForegroundNotification.extras
                "foreground notification: ${extras.getCharSequence("android.title")} / ${extras.getCharSequence("android.text")}"
            }
        }
        else -> null
    }

    // The newest row of Downloads: its display name and its file.
    fun lastDownload(): Pair<String, java.io.File> =
        activity.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf("_display_name", "_data"), null, null, null)!!
            .use { it.moveToLast(); it.getString(0) to java.io.File(it.getString(1)) }
}

fun ByteArray.toHex(): String = java.util.HexFormat.of().formatHex(this)

fun String.hexToBytes() = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
