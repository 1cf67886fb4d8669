package com.galreto.nextlimit.service.driving

private suspend fun DrivingAnnouncementPipeline.StoppedPipeline.joinSessionJob() {
    // With no session job there is nothing to wait for, so this returns at once.
    sessionJob?.join()
}
