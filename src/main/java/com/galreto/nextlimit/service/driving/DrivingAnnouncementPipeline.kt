package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementPreferences
import com.galreto.nextlimit.core.model.PromotionalAnnouncementDefaults
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Duration
import java.time.Instant

/**
 * Only policy, style and language carry over; rate and voice id are not copied.
 */
private fun UserPreferences.toAnnouncementPreferences(): AnnouncementPreferences = AnnouncementPreferences(
    announcementPolicy = announcementPolicy,
    speechStyle = speechStyle,
    speechLanguage = speechLanguage,
)

/**
 * Only the fields listed here count as a change; other preference fields never trigger one.
 */
private fun UserPreferences.announcementInputsDifferFrom(other: UserPreferences): Boolean =
    voiceAnnouncementsEnabled != other.voiceAnnouncementsEnabled ||
        developerMessagesEnabled != other.developerMessagesEnabled ||
        announcementPolicy != other.announcementPolicy ||
        audioBehavior != other.audioBehavior ||
        speechStyle != other.speechStyle ||
        speechConfigurationDiffersFrom(other)

private fun UserPreferences.speechConfigurationDiffersFrom(other: UserPreferences): Boolean =
    speechRate != other.speechRate ||
        speechLanguage != other.speechLanguage ||
        speechVoiceId != other.speechVoiceId

// A timestamp is fresh when it is not in the future and not older than the maximum state age.
private fun Instant.isFreshAt(now: Instant): Boolean {
    // E.g. a timestamp one second after now gives a negative age, so it is not fresh.
    val age = Duration.between(this, now)
    return !age.isNegative && age <= PromotionalAnnouncementDefaults.MAXIMUM_STATE_AGE
}
