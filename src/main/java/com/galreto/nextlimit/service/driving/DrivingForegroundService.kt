/*
 * Runs the driving session as a location-type Android foreground service and decides from terminal
 * events when it may finish. The service scope lives from onCreate to onDestroy. Each start
 * command launches one coroutine on it, so onStartCommand returns at once, and actions from
 * several intents can overlap while they suspend. Two collectors run for the service's lifetime:
 * one mirrors coordinator UI state into the notification. The other stops the service once a
 * terminal event newer than the one seen at creation arrives while the session is idle.
 */
package com.galreto.nextlimit.service.driving

import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.ServiceCompat
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.model.DriveSessionState
import dagger.hilt.android.AndroidEntryPoint
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Both conditions must hold: the event is strictly newer than the sequence seen when the service
 * started, and the session is idle. Example: with start sequence 4, event 5 while IDLE finishes;
 * event 4, or event 5 while active, does not.
 */
internal fun terminalCanFinishService(
    terminal: DrivingSessionTerminalEvent,
    previousSequence: Long,
    sessionState: DriveSessionState,
): Boolean = terminal.sequence > previousSequence && sessionState == DriveSessionState.IDLE

/**
 * Runs the driving session in the foreground: starts the coordinator, keeps the notification up to
 * date, handles its Mute and Stop actions, and finishes when a new terminal event leaves the
 * session idle.
 */
@AndroidEntryPoint
class DrivingForegroundService : Hilt_DrivingForegroundService() {
    @Inject lateinit var coordinator: DrivingSessionCoordinator
    @Inject lateinit var notificationManager: DrivingNotificationManager
    @Inject lateinit var repository: DriveSessionRepository
    @Inject lateinit var dispatcherProvider: DispatcherProvider
    @Inject lateinit var terminalStore: DrivingSessionTerminalStore

    private lateinit var serviceScope: CoroutineScope

    override fun onCreate() {
        super.onCreate()
        serviceScope = CoroutineScope(SupervisorJob() + dispatcherProvider.main)
        notificationManager.createChannel()
        // Goes to the foreground at once, with a notification built from the current UI state,
        // before the collectors start.
        ServiceCompat.startForeground(
            this,
            DrivingNotificationManager.NOTIFICATION_ID,
            notificationManager.build(coordinator.uiState.value),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
        )
        serviceScope.launch { coordinator.uiState.collect(notificationManager::update) }
        // Only events recorded after this start count.
        val startSequence = terminalStore.event.value?.sequence ?: 0L
        serviceScope.launch {
            combine(terminalStore.event, repository.sessionState) { event, state ->
                event != null && terminalCanFinishService(event, startSequence, state)
            }.collect { finished -> if (finished) stopSelf() }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceScope.launch {
            when (intent?.action) {
                ACTION_STOP -> {
                    coordinator.stop()
                    stopSelf()
                }
                ACTION_MUTE -> coordinator.mute(MUTE_DURATION)
                else -> if (intent == null) {
                    // A null intent is the system restarting the service after the process ended.
                    coordinator.recover()
                } else {
                    coordinator.start()
                }
            }
        }
        // START_STICKY lets the system restart the service after the process dies, delivering the
        // null intent handled by recover above.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Ends both collectors and any action coroutine still running; onDestroy makes no call to
        // the coordinator itself.
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_MUTE = "com.galreto.nextlimit.service.driving.action.MUTE"
        const val ACTION_STOP = "com.galreto.nextlimit.service.driving.action.STOP"
        private val MUTE_DURATION: Duration = Duration.ofMinutes(15)
    }
}
