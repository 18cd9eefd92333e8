package app.platform

import android.content.res.Resources
import io.flutter.plugin.common.MethodChannel

// Merged one-argument callbacks picked by mode: 0-2 reply to a channel result with a fixed error,
// the others return fixed or narrowed values.
class ChannelErrorReply(val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (mode) {
            // Modes 0-2 reply with an error, so the caller must not reply to this result again.
            0 -> (p1 as MethodChannel.Result).error("AUTH_TAG", "GCM auth tag mismatch", null).let { Unit }
            1 -> (p1 as MethodChannel.Result).error("UNSUPPORTED", "input above native cap", null).let { Unit }
            2 -> (p1 as MethodChannel.Result).error("UNSUPPORTED", "out of memory", null).let { Unit }
            3 -> Unit.also { _ -> (p1 as Void?) }
            // A g_2 that is not a q_2 yields null instead of throwing.
            4 -> (p1 as F3.g_2?) as? X3.q_2
            // The cast only checks the argument type; the returned value ignores it.
            5 -> false.also { (p1 as Resources) }
            else -> true.also { (p1 as Resources) }
        }
}
