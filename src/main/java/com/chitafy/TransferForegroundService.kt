/*
 * Runs a started, unbound service that puts itself in the foreground with an ongoing,
 * low-importance notification, taking its title and body from the extras of each start intent. A
 * STOP action takes it out of the foreground and stops it. Both paths return START_NOT_STICKY, so
 * the system does not recreate the service after killing it.
 */
package com.chitafy

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

// Keeps a transfer running in the foreground with an ongoing notification until a STOP intent.
class TransferForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other action, or an intent with no action, counts as a start.
        if (intent?.action == "com.chitafy.transfer.STOP") {
            // Passing true also removes the ongoing notification, which DartSide reads back as
            // foreground left.
            @Suppress("DEPRECATION")
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        // From Android 8 a notification needs a channel; creating a channel whose id already
        // exists leaves it as it is.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("transfer", "Transfers", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, "transfer")
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder
            .setContentTitle(intent?.getStringExtra("title"))
            .setContentText(intent?.getStringExtra("body"))
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()
        // The fixed id 1 means each later start replaces the same notification rather than adding
        // one.
        startForeground(1, notification)
        return START_NOT_STICKY
    }
}
