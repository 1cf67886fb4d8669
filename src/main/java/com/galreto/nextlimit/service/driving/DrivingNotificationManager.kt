/*
 * Builds and posts the single ongoing notification of a driving session. Text resources are read
 * once, at construction, into a DrivingNotificationCopy, and contentText picks one of its patterns
 * from which of the current limit, the next limit and the distance are known. build only
 * constructs the notification; update posts it under NOTIFICATION_ID, so each call replaces the
 * previous one. Mute and Stop are PendingIntents that start DrivingForegroundService with the
 * matching action.
 */
package com.galreto.nextlimit.service.driving

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galreto.nextlimit.core.model.DrivingSessionUiState
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The driving session's ongoing notification: current and upcoming limit, with Mute and Stop.
 */
@Singleton
class DrivingNotificationManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * Resolved once, at construction, so later resource changes are not picked up by this
     * instance.
     */
    private val copy = DrivingNotificationCopy(
        searching = context.getString(R.string.driving_notification_searching),
        unavailable = context.getString(R.string.driving_notification_unavailable),
        currentOnlyPattern = context.getString(R.string.driving_notification_current_only_pattern),
        currentAndUpcomingPattern = context.getString(R.string.driving_notification_current_and_upcoming_pattern),
        unknownCurrentAndUpcomingPattern =
            context.getString(R.string.driving_notification_unknown_current_and_upcoming_pattern),
        currentAndUnknownUpcomingPattern =
            context.getString(R.string.driving_notification_current_and_unknown_upcoming_pattern),
    )

    fun createChannel() {
        // Low importance: the channel shows without sound. Calling this again with the same id
        // does not reset an importance the user has chosen.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.driving_notification_channel_name))
                .setDescription(context.getString(R.string.driving_notification_channel_description))
                .build(),
        )
    }

    fun build(state: DrivingSessionUiState): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_nextlimit_notification)
            .setContentTitle(context.getString(R.string.driving_notification_title))
            .setContentText(contentText(state))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, context.getString(R.string.driving_notification_action_mute), serviceAction(DrivingForegroundService.ACTION_MUTE))
            .addAction(0, context.getString(R.string.driving_notification_action_stop), serviceAction(DrivingForegroundService.ACTION_STOP))
            .build()

    /** Without the notification permission the update is skipped; the service keeps running. */
    @SuppressLint("MissingPermission")
    fun update(state: DrivingSessionUiState) {
        if (notificationManager.areNotificationsEnabled()) notificationManager.notify(NOTIFICATION_ID, build(state))
    }

    private fun contentText(state: DrivingSessionUiState): String {
        val current = state.currentLimit
        val next = state.nextLimit
        return when {
            // Worked order: current 50 km/h with next 30 km/h fills both placeholders; a current
            // limit plus a distance but no next limit uses the unknown-upcoming pattern; with
            // neither limit, provider health decides between unavailable and searching.
            current != null && next != null -> copy.currentAndUpcomingPattern.format(current.label(), next.label())
            current != null && state.distanceToNextLimit != null ->
                copy.currentAndUnknownUpcomingPattern.format(current.label())
            current != null -> copy.currentOnlyPattern.format(current.label())
            next != null -> copy.unknownCurrentAndUpcomingPattern.format(next.label())
            state.providerHealth == ProviderHealth.UNAVAILABLE -> copy.unavailable
            else -> copy.searching
        }
    }

    /**
     * Any unit other than miles per hour is shown as km/h; a value of 30 in MILES_PER_HOUR reads
     * "30 mph".
     */
    private fun SpeedLimit.label(): String =
        "$value ${if (unit == SpeedUnit.MILES_PER_HOUR) "mph" else "km/h"}"

    /**
     * The request code is the action string's hash code, one per action; FLAG_UPDATE_CURRENT
     * refreshes an existing intent with the same action, and FLAG_IMMUTABLE keeps it fixed once
     * handed to the system.
     */
    private fun serviceAction(action: String): PendingIntent = PendingIntent.getService(
        context,
        action.hashCode(),
        Intent(context, DrivingForegroundService::class.java).setAction(action),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    companion object {
        const val CHANNEL_ID = "driving_session"
        // Shared by every update, so posting again replaces the notification rather than adding a
        // second one.
        const val NOTIFICATION_ID = 1001
    }
}
