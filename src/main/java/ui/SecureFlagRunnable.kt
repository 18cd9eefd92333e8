package ui

import android.app.Activity
import android.view.WindowManager

// Adds FLAG_SECURE to the activity's window when enabled and clears it otherwise.
class SecureFlagRunnable(val enabled: Boolean, val activity: Activity) : Runnable {
    override fun run() {
        if (enabled) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
