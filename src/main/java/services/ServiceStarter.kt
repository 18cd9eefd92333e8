/*
 * Starts an intent as a foreground service; Context.startForegroundService needs API 26.
 */
package services

import android.content.Context
import android.content.Intent

object ServiceStarter {
    fun startForegroundService(context: Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
