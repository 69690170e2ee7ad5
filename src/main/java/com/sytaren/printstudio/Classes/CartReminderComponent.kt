/*
 * Schedules a single local notification reminding the user about their cart one day after it is
 * scheduled, using an elapsed-realtime alarm that fires CartReminderReceiver. Calls to schedule,
 * cancel or delay share the pending alarm and the time it was last scheduled. If a scheduling call
 * comes a full day or more after the previous one, the reminder is counted as seen: an analytics
 * event is sent and the component stops acting for good. The receiver then builds a notification
 * that opens the cart on top of the home screen.
 */
package com.sytaren.printstudio.Classes

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.support.v4.app.NotificationCompat

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.sytaren.printstudio.Activities.HomeActivity
import com.sytaren.printstudio.Activities.ShoppingCartActivity
import com.sytaren.printstudio.R

class CartReminderComponent(private val context: Context, val tracker: Tracker) {
    companion object {
        val CONTAINER_ID = "GTM-MDBZL9"
    }

    // delay reminder
    private var remind: PendingIntent? = null
    /**
     * Holds the elapsedRealtime value of the most recent scheduling and stays null until the first
     * one.
     */
    private var lastRemindTime: Long? = null
    val delay: Long = AlarmManager.INTERVAL_DAY


    /**
     * Once this is true, every public method returns at once, so this instance never reminds
     * again.
     */
    private var seenReminder = false

    fun scheduleReminder() {
        if (seenReminder) return

        val now = SystemClock.elapsedRealtime()
        val lastNow = lastRemindTime
        // For example, if the reminder was scheduled at t = 0, a call at t ≥ 86,400,000 ms
        // (INTERVAL_DAY) logs the event instead of scheduling again.
        if (lastNow != null && now - lastNow >= delay) {
            tracker.send(HitBuilders.EventBuilder()
                    .setCategory("cart")
                    .setAction("seenReminder")
                    .build())
            seenReminder = true
            return
        }

        // remind once after delay
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, CartReminderReceiver::class.java)
        // The same context, request code 0 and receiver intent give a matching PendingIntent on
        // each call, so setting the alarm again replaces the earlier one rather than adding
        // another.
        remind = PendingIntent.getBroadcast(context, 0, intent, 0)
        // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device;
        // the alarm is delivered once the device wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                now + delay, remind)

        lastRemindTime = now
    }


    fun cancelReminder() {
        if (seenReminder) return

        if (remind != null) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(remind)
            remind = null
        }
    }

    fun delayReminder() {
        if (seenReminder) return

        // Only a reminder that is already pending is pushed back; because scheduleReminder runs
        // again, a call made a day or more later marks the reminder as seen instead.
        if (remind != null) {
            cancelReminder()
            scheduleReminder()
        }
    }

    class CartReminderReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // create our own notification
            val builder = NotificationCompat.Builder(context)

            // Creates an explicit intent for an Activity in your app
            val resultIntent = Intent(context, ShoppingCartActivity::class.java)
            // Tells ShoppingCartActivity that it was opened from this notification.
            resultIntent.putExtra("FROM_REMINDER", true)

            val stackBuilder = TaskStackBuilder.create(context)
            // The home screen goes first on the synthetic back stack, so pressing back from the
            // cart lands there.
            stackBuilder.addNextIntent(Intent(context, HomeActivity::class.java))
            stackBuilder.addNextIntent(resultIntent)
            val resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    )

            builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("Complete your Print Studio order? :-)").setTicker("Complete your Print Studio order? :-)")
                    .setContentText("You still have some prints in your cart!")
                    // Set the intent that will fire when the user taps the notification
                    // Dismiss notification once the user touches it.
                    .setContentIntent(resultPendingIntent).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setVibrate(longArrayOf(1000, 2000))
                    .setOnlyAlertOnce(true)

            // Get an instance of the NotificationManager service
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Build the notification and issues it with notification manager.
            nm.notify(1, builder.build())
        }
    }



    }
