/*
 * Routes Flutter method-channel calls to one of five native behaviours, chosen by the mode passed
 * at construction: reading the Android id, toggling the window's secure flag, saving image bytes
 * to Downloads, starting an extraction thread, and starting or stopping the transfer foreground
 * service. Each mode accepts only its own method names and replies notImplemented to any other.
 * The class holds no state besides the activity and mode, so the same activity can back one
 * handler per channel.
 */
package app.platform

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import com.chitafy.MainActivity
import com.chitafy.TransferForegroundService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import services.ServiceStarter
import ui.SecureFlagRunnable

// Native channel handlers picked by mode: 0 = Android id, 1 = FLAG_SECURE, 2 = save image to
// Downloads, 3 = extract, any other = transfer foreground service.
class PlatformMethodHandler(val activity: MainActivity, val mode: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            0 -> {
                handleOsAuthChannel(call, result)
            }
            1 -> {
                if (call.method != "setFlagSecure") { result.notImplemented(); return }
                // A missing "enabled" argument is passed on as false.
                val enabled = call.argument<Boolean>("enabled") ?: false
                handleWindowChannel(enabled, result)
            }
            2 -> {
                handleGalleryChannel(call, result)
            }
            3 -> {
                if (call.method != "extract") { result.notImplemented(); return }
                val filePath = call.argument<String>("path")
                // A null or blank path is answered with success(null) and starts no thread.
                if (filePath == null || filePath.isBlank()) {
                    result.success(null)
                    return
                }
                // This branch sends no reply itself; the result object goes to the runnable, which
                // runs on a new plain thread so the channel call does not wait for the extraction.
                Thread(ExtractionRunnable(activity, filePath, result, 0)).start()
            }
            else -> {
                when (call.method) {
                    "start" -> {
                        try {
                            val svc = Intent(activity, TransferForegroundService::class.java).apply {
                                putExtra("title", call.argument<String>("title") ?: "Example App")
                                putExtra("body", call.argument<String>("body") ?: "")
                            }
                            // From Android O the service is started through the foreground-service
                            // path; older versions use a plain startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ServiceStarter.startForegroundService(activity, svc)
                            } else {
                                activity.startService(svc)
                            }
                            // Any exception while building or starting the intent is answered with
                            // false rather than an error, so Dart receives a boolean either way.
                            result.success(true)
                        } catch (e: Exception) { result.success(false) }
                    }
                    "stop" -> {
                        try {
                            // Stopping sends an intent with the stop action through startService,
                            // so the service receives it through its normal start handling instead
                            // of being stopped from outside.
                            activity.startService(
                                Intent(
                                    activity,
                                    TransferForegroundService::class.java
                                ).apply { action = "com.chitafy.transfer.STOP" }
                            )
                            result.success(true)
                        } catch (e: Exception) { result.success(false) }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    private fun handleOsAuthChannel(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getAndroidId") {
            val androidId = Settings.Secure.getString(
                activity.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            result.success(androidId)
        } else {
            result.notImplemented()
        }
    }

    private fun handleWindowChannel(enabled: Boolean, result: MethodChannel.Result) {
        // The reply of true is sent right after posting the runnable, before it has run on the UI
        // thread, so it means the change was queued, not applied.
        activity.runOnUiThread(SecureFlagRunnable(enabled, activity))
        result.success(true)
    }

    private fun handleGalleryChannel(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "saveImageToDownloads") {
            result.notImplemented()
            return
        }
        val bytes = call.argument<ByteArray>("bytes")
        val fileName = call.argument<String>("fileName")
        val mimeType = call.argument<String>("mimeType") ?: "image/jpeg"

        // Missing bytes or a blank name are the only input problems reported as a channel error;
        // write failures further down reply false instead.
        if (bytes == null || fileName == null || fileName.isBlank()) {
            result.error("invalid_args", "Missing bytes or filename", null)
            return
        }

        // Below Q, writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The permission prompt is only started here; this call still fails with
                // permission_denied, and the caller has to try again once it is granted.
                activity.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    activity.writePermissionRequestCode
                )
                result.error("permission_denied", "WRITE_EXTERNAL_STORAGE not granted", null)
                return
            }
        }

        var ok = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = activity.applicationContext.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                    put(MediaStore.Downloads.MIME_TYPE, mimeType)
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    // IS_PENDING set to 1 keeps the new Downloads entry hidden from other apps
                    // until the bytes are written; it is cleared to 0 after the stream closes.
                    put(MediaStore.Downloads.IS_PENDING, 1)
                }

                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                // If the insert or openOutputStream returns null, ok stays false and the reply is
                // false.
                if (uri != null) {
                    val stream = resolver.openOutputStream(uri)
                    if (stream != null) {
                        stream.use { out ->
                            out.write(bytes)
                            out.flush()
                        }

                        values.clear()
                        values.put(MediaStore.Downloads.IS_PENDING, 0)
                        resolver.update(uri, values, null, null)
                        ok = true
                    }
                }
            } else {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // The public Downloads directory is created if needed; if that fails, nothing is
                // written and the reply is false.
                if (dir.exists() || dir.mkdirs()) {
                    val outFile = File(dir, fileName)
                    FileOutputStream(outFile).use { fos ->
                        fos.write(bytes)
                        fos.flush()
                    }

                    // Notify media scanner so the file appears in gallery immediately
                    MediaScannerConnection.scanFile(
                        activity.applicationContext,
                        arrayOf(outFile.absolutePath),
                        arrayOf(mimeType),
                        null
                    )
                    ok = true
                }
            }
        } catch (e: Exception) {
            // Any exception from MediaStore or file I/O turns into a false reply rather than a
            // channel error.
            ok = false
        }

        result.success(ok)
    }
}
