package app.storage

import android.content.Context
import java.io.File

// Merged no-argument callbacks picked by mode: 0 resolves the "FlutterSharedPreferences" DataStore file
// under the app's files dir, any other mode hands the update to the holder's consumer.
class PreferencesFileProvider(val mode: Int, val first: Any?, val second: Any?) : () -> Any {
    override fun invoke(): Any =
        when (mode) {
            0 -> {
                val context = first as Context
                File(context.applicationContext.filesDir, "datastore/FlutterSharedPreferences.preferences_pb")
            }
            else -> {
                ((first as x2.b_2).c as y2.a_2).b(second as R.r_2)
                // Unit keeps this branch within the Any return type.
                Unit
            }
        }
}
