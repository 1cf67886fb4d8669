package com.galreto.nextlimit.core.domain

/**
 * Spoken text with the rounded distance it names, or the seconds estimate for the time form.
 */
data class FormattedAnnouncementText(
    val text: String,
    val distanceMeters: Int?,
    val estimatedSeconds: Long? = null,
)
