package com.galreto.nextlimit.service.driving

import kotlinx.coroutines.cancelAndJoin

private suspend fun DrivingAnnouncementPipeline.cancelPlayback(playback: DrivingAnnouncementPipeline.ActivePlayback) {
    // Audio stops first; cancelAndJoin then suspends until the playback task has fully finished.
    audioAnnouncementCoordinator.stop()
    playback.task.cancelAndJoin()
}
