/*
 * Schedules the app's local reminders with AlarmManager and works out their delays. Each entry
 * point first cancels alarms for the request codes it affects. scheduleNotification then builds
 * the complete Notification with localized text, wraps it in a broadcast to
 * LocalNotificationPublisher and sets a wakeup alarm. The request code is the alarm's
 * PendingIntent identity, the content intent's code and the notification ID, so each kind has at
 * most one pending alarm. CHANNEL_ID is shared state that createDefaultChannel sets, so that call
 * must come before any notification is built.
 */
package com.syvitra

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import com.chat.ruletka.MainActivity
import com.chat.ruletka.R
import com.syvitra.locale.LocaleManager

import java.util.Calendar

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlin.random.nextInt

object NotificationManager {

    /**
     * When true, all three delay functions return seconds instead of days.
     */
    val debugMode: Boolean = false

    val TAG = NotificationManager::class.java.simpleName
    /**
     * Read by scheduleNotification when building; it only gets its real value from
     * createDefaultChannel.
     */
    var CHANNEL_ID: String = ""

    /**
     * These codes also pick the text in scheduleNotification and the follow-up in
     * LocalNotificationPublisher.
     */
    val enterButNotLoginedRequestCode = 10001
    val longTimeWithoutEnterRequestCode = 10002
    val pendingPurchaseRequestCode = 10003

    fun schedulePendingPurchase(context: Context) {
        cancelScheduledNotification(context, pendingPurchaseRequestCode)
        scheduleNotification(context, timeForPendingPurchase(), pendingPurchaseRequestCode)
    }

    fun enterButNotLogined(context: Context) {
        // Entering without logging in also drops a pending long-absence reminder, so only this
        // kind stays scheduled.
        cancelScheduledNotification(context, longTimeWithoutEnterRequestCode)
        cancelScheduledNotification(context, enterButNotLoginedRequestCode)
        scheduleNotification(context, timeForEnterButNotLogined(), enterButNotLoginedRequestCode)
    }

    fun resetLongTimeWithoutEnterRequestCode(context: Context, counter: Int) {
        cancelScheduledNotification(context, longTimeWithoutEnterRequestCode)
        cancelScheduledNotification(context, enterButNotLoginedRequestCode)
        // The stored counter + 1 is what the publisher reads back next time: counter 0 waits 7
        // days, the next firing passes 1 for 5 days, then 3 days from then on.
        LocaleManager.shared().setNotifiactionPeriod(context, counter + 1)
        scheduleNotification(context, timeForLongTimeWithoutEnter(counter), longTimeWithoutEnterRequestCode)
    }

    /**
     * requestCode must be the one used when scheduling, or the cancel matches no alarm.
     */
    fun cancelScheduledNotification(context: Context, requestCode: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notificationIntent = Intent(context, LocalNotificationPublisher::class.java)
        // Matches the alarm set in scheduleNotification because PendingIntent matching compares
        // target, request code and the immutable flag but ignores extras.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
    }

    fun scheduleNotification(context: Context, delayInMillis: Long, requestCode: Int) {
        // Index of the localized title/subtitle pair, bounds inclusive
        val number = Random.nextInt(0..3)

        var title = ""
        var text = ""

        if (requestCode == enterButNotLoginedRequestCode) {
            // Keys are resolved to string resource IDs at runtime in the app package, so each of
            // the four key lists needs at least four entries, and each entry must name an existing
            // string.
            title = context.getString(context.resources.getIdentifier(LocaleManager.shared().keysForPushWhenNotLoginedTitles[number], "string", context.applicationContext.packageName))
            text = context.getString(context.resources.getIdentifier(LocaleManager.shared().keysForPushWhenNotLoginedSubtitles[number], "string", context.applicationContext.packageName))
        } else if (requestCode == longTimeWithoutEnterRequestCode) {
            title = context.getString(context.resources.getIdentifier(LocaleManager.shared().keysForPushWhenNotToLongEnteredTitles[number ], "string", context.applicationContext.packageName))
            text = context.getString(context.resources.getIdentifier(LocaleManager.shared().keysForPushWhenNotToLongEnteredSubtitles[number], "string", context.applicationContext.packageName))
        } else {
            // Any other code, including pendingPurchaseRequestCode, gets this fixed text.
            title = context.getString(R.string.almost_there)
            text = context.getString(R.string.vsie_chto_ostalos_sdielat_eto_zaviershit_oplatu)
        }

        // Uses CHANNEL_ID as it is at this moment; auto-cancel removes the notification once it is
        // tapped.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.status_icon)
            .setLargeIcon(
                (context.resources.getDrawable(R.drawable.avatar_ometv) as BitmapDrawable).bitmap
            )
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        val notificationIntent = Intent(context, MainActivity::class.java)
        // Tapping brings an existing MainActivity to the top and reuses it instead of stacking a
        // new instance.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
         val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        builder.setContentIntent(pendingIntent)
        val notification = builder.build()

        val publisherIntent = Intent(context, LocalNotificationPublisher::class.java)
        publisherIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ID, requestCode)
        // The text is fixed now, at scheduling time, and is not chosen again when the alarm fires.
        publisherIntent.putExtra(LocalNotificationPublisher.NOTIFICATION, notification)
        // FLAG_UPDATE_CURRENT puts the new extras into a handle that still exists for this code.
        val alarmIntent = PendingIntent.getBroadcast(context, requestCode, publisherIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // elapsedRealtime counts time since boot, including sleep, so clock changes don't move the
        // alarm. The WAKEUP type wakes the device to deliver the alarm.
        val futureInMillis = SystemClock.elapsedRealtime() + delayInMillis
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis] = alarmIntent
    }

    fun createDefaultChannel(context: Context) {
        // The ID is set even below API 26, where no channel object exists, because the builder
        // still needs it.
        CHANNEL_ID = context.getString(R.string.app_name) + context.packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager  = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, android.app.NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setShowBadge(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Creating a channel again with the same ID doesn't add a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns the delay to the same minute tomorrow, with the hour clamped into 12..21. At 08:30
     * the target is 12:30 the next day, about 28 hours away. At 23:10 it is 21:10 the next day,
     * about 22 hours away.
     */
    fun timeForPendingPurchase(): Long {

        val nowDate = System.currentTimeMillis()
        val notificationDate = Calendar.getInstance()
        if (debugMode) {
            notificationDate.add(Calendar.SECOND, 3)
        } else {
            notificationDate.add(Calendar.DAY_OF_MONTH, 1)
            var hour = notificationDate.get(Calendar.HOUR_OF_DAY)
            hour = min(max(hour, 12), 21)
            notificationDate[Calendar.HOUR_OF_DAY] = hour
        }
        return notificationDate.timeInMillis - nowDate
    }

    fun timeForEnterButNotLogined(): Long {
        // Both ranges include their ends: the hour is 19 to 22 and the days are 1 to 3.
        val hour = Random.nextInt(19..22)
        var days = Random.nextInt(1..3)

        val nowDate = System.currentTimeMillis()

        val notificationDate = Calendar.getInstance()
        if (debugMode) {
            notificationDate.add(Calendar.SECOND, days * 3)
        } else {
            notificationDate.add(Calendar.DATE, days)
            // Only the hour is replaced, and minutes and seconds stay as they are now. From 14:05
            // with days = 2 and hour = 20, the target is 20:05 two days later, a delay of 54
            // hours.
            notificationDate[Calendar.HOUR_OF_DAY] = hour
        }

        // This is a wall-clock difference that scheduleNotification adds to elapsedRealtime.
        return notificationDate.timeInMillis - nowDate
    }

    fun timeForLongTimeWithoutEnter(counter: Int): Long {
        val hour = Random.nextInt(19..22)
        // Each repeated reminder comes sooner: 7, 5, then 3 days
        var days: Int
        // The else branch covers counters of 2 and above as well as negative values.
        when (counter) {
            0 -> days = 7
            1 -> days = 5
            else -> days = 3
        }

        val nowDate = System.currentTimeMillis()

        val notificationDate = Calendar.getInstance()
        if (debugMode) {
            notificationDate.add(Calendar.SECOND, days * 3)
        } else {
            notificationDate.add(Calendar.DATE, days)
            // At 10:15 on a Monday, counter 1 with hour 21 gives Saturday at 21:15.
            notificationDate[Calendar.HOUR_OF_DAY] = hour
        }

        return notificationDate.timeInMillis - nowDate
    }
}
