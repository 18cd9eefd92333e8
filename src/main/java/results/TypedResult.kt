package results

import io.flutter.plugin.common.MethodChannel

// A channel reply picked by code: 1 = success with value, 2 = not implemented, 3 = error with the
// message of value, a Throwable.
class TypedResult(val value: Any?, val code: Int) : (MethodChannel.Result) -> Unit {
    override fun invoke(result: MethodChannel.Result) {
        when (code) {
            1 -> result.success(value)
            2 -> result.notImplemented()
            else -> result.error("CRYPTO_ERROR", (value as Throwable).message, null)
        }
    }
}
