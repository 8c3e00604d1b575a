/*
 * Posts a reminder when its alarm fires and then sets up the next one. The Notification arrives
 * already built in the broadcast extras, keyed by the companion fields that
 * NotificationManager.scheduleNotification also uses, and the request code serves as its
 * notification ID.
 */
package com.syvitra

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import com.syvitra.locale.LocaleManager

class LocalNotificationPublisher : BroadcastReceiver() {

    companion object {
        var NOTIFICATION_ID = "notificatonMessageId"
        var NOTIFICATION = "notification"
    }

    override fun onReceive(context: Context?, intent: Intent) {
        val notification: Notification? = intent.getParcelableExtra(NOTIFICATION)
        // A missing ID reads as 0, which equals no request code, so the notification is posted but
        // nothing is rescheduled.
        val notificatonMessageId: Int = intent.getIntExtra(NOTIFICATION_ID, 0)

        notification?.also {
            // With a null context nothing is posted or rescheduled.
            context?.let { NotificationManagerCompat.from(it) }
                ?.notify(notificatonMessageId, notification)

            // Shown reminders schedule the next one
            context?.also { receiverContext ->
                if (notificatonMessageId == NotificationManager.longTimeWithoutEnterRequestCode) {
                    // The stored counter is passed on, and the callee saves counter + 1, so each
                    // firing moves to the next, shorter period.
                    NotificationManager.resetLongTimeWithoutEnterRequestCode(
                        receiverContext,
                        LocaleManager.shared().getNotifiactionPeriod(receiverContext)
                    )
                } else if (notificatonMessageId == NotificationManager.enterButNotLoginedRequestCode) {
                    NotificationManager.enterButNotLogined(receiverContext)
                }
            }
        }
    }
}
