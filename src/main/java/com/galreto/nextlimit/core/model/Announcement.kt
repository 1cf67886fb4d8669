/*
 * Holds one announcement with its optional target limit and distance, and checks its fields when
 * constructed. Categories are ranked by an integer priority, from 0 for promotional up to 3 for
 * critical.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

private const val PROMOTIONAL_PRIORITY = 0

private const val INFORMATION_PRIORITY = 1

private const val DRIVING_PRIORITY = 2

private const val CRITICAL_PRIORITY = 3

data class Announcement(
    val id: String,
    val text: String,
    val createdAt: Instant,
    val targetSpeedLimit: SpeedLimit? = null,
    val distanceMeters: Int? = null,
    val category: AnnouncementCategory = AnnouncementCategory.DRIVING
) {
    init {
        require(id.isNotBlank()) { "id must not be blank" }
        require(text.isNotBlank()) { "text must not be blank" }
        // Zero distance is accepted; only a negative value fails, and it throws
        // IllegalArgumentException.
        require(distanceMeters == null || distanceMeters >= 0) {
            "distanceMeters must be null or positive"
        }
    }
}

enum class AnnouncementCategory(val priority: Int) {
    PROMOTIONAL(PROMOTIONAL_PRIORITY),
    INFORMATION(INFORMATION_PRIORITY),
    DRIVING(DRIVING_PRIORITY),
    CRITICAL(CRITICAL_PRIORITY)
}
