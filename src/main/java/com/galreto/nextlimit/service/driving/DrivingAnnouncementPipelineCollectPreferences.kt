package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.UserPreferences

private suspend fun DrivingAnnouncementPipeline.collectPreferences(prefs: UserPreferences) {
    // Each collected value is forwarded unchanged to updatePreferences.
    updatePreferences(prefs)
}
