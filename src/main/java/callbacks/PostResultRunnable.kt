package callbacks

import io.flutter.plugin.common.MethodChannel

// Runs a reply block on the thread it is posted to; mode 5 (the only one used) replies to result.
class PostResultRunnable(
    val mode: Int,
    val block: (MethodChannel.Result) -> Any?,
    val result: MethodChannel.Result,
) : Runnable {
    override fun run() {
        block(result)
    }
}
