package app.platform

import android.app.Activity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.apache.tika.Tika

// Runs off the UI thread; mode 0 (the only one used) extracts the file's text with Tika and replies
// on the UI thread.
class ExtractionRunnable(
    val activity: Activity,
    val filePath: String,
    val result: MethodChannel.Result,
    val mode: Int,
) : Runnable {
    override fun run() {
        val text = try {
            Tika().parseToString(File(filePath))
        } catch (e: Exception) {
            activity.runOnUiThread { result.error("extract_failed", e.message, null) }
            return
        }
        activity.runOnUiThread { result.success(text) }
    }
}
