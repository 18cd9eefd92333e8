/*
 * A callback that takes an R.r_2; CallbacksTest shows PreferencesFileProvider mode 1 invoking it.
 */
package y2

fun interface a_2 {
    fun b(update: R.r_2)
}
