/*
 * Maps named presets to base lead times. The reverse lookup needs an exact Double match and
 * otherwise falls back to BALANCED, which is 8 s.
 */
package com.galreto.nextlimit.core.model

enum class AnnouncementTiming(val baseLeadTimeSeconds: Double) {
    EARLY(baseLeadTimeSeconds = 10.0),
    BALANCED(baseLeadTimeSeconds = 8.0),
    LATE(baseLeadTimeSeconds = 6.0);

    companion object {
        fun fromBaseLeadTimeSeconds(baseLeadTimeSeconds: Double): AnnouncementTiming =
            entries.firstOrNull { it.baseLeadTimeSeconds == baseLeadTimeSeconds } ?: BALANCED
    }
}
