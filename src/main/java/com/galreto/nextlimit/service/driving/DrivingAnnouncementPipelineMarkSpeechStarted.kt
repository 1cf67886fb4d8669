package com.galreto.nextlimit.service.driving

private suspend fun DrivingAnnouncementPipeline.ActivePlayback.markSpeechStarted() {
    // The flag is only ever set to true here, never cleared.
    speechStarted.set(true)
}
