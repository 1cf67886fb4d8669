/*
 * Exposes the session state, the latest snapshot and the last announcement as StateFlows that
 * readers observe, while writers change them only through the three suspend methods.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the drive session's state, its latest snapshot and the last announcement spoken.
 */
interface DriveSessionRepository {
    val sessionState: StateFlow<DriveSessionState>
    val latestSnapshot: StateFlow<SpeedLimitSnapshot?>
    val lastAnnouncement: StateFlow<Announcement?>

    suspend fun transitionTo(state: DriveSessionState)

    /**
     * A null snapshot is accepted, matching the nullable latestSnapshot.
     */
    suspend fun updateSnapshot(snapshot: SpeedLimitSnapshot?)

    suspend fun recordAnnouncement(announcement: Announcement?)
}
