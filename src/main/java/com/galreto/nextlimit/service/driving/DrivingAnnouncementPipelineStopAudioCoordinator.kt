package com.galreto.nextlimit.service.driving

private suspend fun DrivingAnnouncementPipeline.stopAudioCoordinator() {
    // This only halts audio; no playback task is cancelled or joined here.
    audioAnnouncementCoordinator.stop()
}
