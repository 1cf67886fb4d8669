/*
 * Keeps the drive session state, the latest speed-limit snapshot and the last announcement in
 * private state flows, exposing them as read-only views. Every write goes through a suspend method
 * that holds one shared mutex. State changes are not set directly: the state machine works out the
 * next state from the current one and the requested one. A new repository starts IDLE with no
 * snapshot and no announcement.
 */
package com.galreto.nextlimit.core.data.repository

import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.DriveSessionStateMachine
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultDriveSessionRepository : DriveSessionRepository {
    private val stateMachine = DriveSessionStateMachine()
    /**
     * One lock guards all three flows, so writes never interleave.
     */
    private val mutex = Mutex()
    private val mutableSessionState = MutableStateFlow(DriveSessionState.IDLE)
    private val mutableLatestSnapshot = MutableStateFlow<SpeedLimitSnapshot?>(null)
    private val mutableLastAnnouncement = MutableStateFlow<Announcement?>(null)

    override val sessionState: StateFlow<DriveSessionState> = mutableSessionState.asStateFlow()
    override val latestSnapshot: StateFlow<SpeedLimitSnapshot?> = mutableLatestSnapshot.asStateFlow()
    override val lastAnnouncement: StateFlow<Announcement?> = mutableLastAnnouncement.asStateFlow()

    override suspend fun transitionTo(state: DriveSessionState) {
        mutex.withLock {
            // The current state is read and replaced under the lock, so two concurrent transitions
            // cannot both start from the same old state.
            mutableSessionState.value = stateMachine.transition(mutableSessionState.value, state)
        }
    }

    override suspend fun updateSnapshot(snapshot: SpeedLimitSnapshot?) {
        mutex.withLock {
            // Passing null clears the snapshot.
            mutableLatestSnapshot.value = snapshot
        }
    }

    override suspend fun recordAnnouncement(announcement: Announcement?) {
        mutex.withLock {
            mutableLastAnnouncement.value = announcement
        }
    }
}
