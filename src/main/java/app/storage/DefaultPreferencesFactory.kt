package app.storage

import android.content.Context

// Default supplier for the preferences store: ignores the context and always returns the same shared value.
object DefaultPreferencesFactory : (Context) -> Any {
    /**
     * The context is never read, so every caller gets the same empty list.
     */
    override fun invoke(context: Context): Any = emptyList<Any>()
}
