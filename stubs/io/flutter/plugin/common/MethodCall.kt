// Stands in for Flutter's embedding (not served): a call's method name and its named arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}
