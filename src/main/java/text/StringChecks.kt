/*
 * Gives Java callers a static isBlank; empty and whitespace-only strings count as blank.
 */
package text

object StringChecks {
    @JvmStatic
    fun isBlank(value: String): Boolean = value.isBlank()
}
