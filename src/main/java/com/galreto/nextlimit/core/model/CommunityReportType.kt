/*
 * Kinds of community report, from road works to speed-limit corrections, with OTHER for the rest.
 */
package com.galreto.nextlimit.core.model

enum class CommunityReportType {
    ROAD_WORKS,
    ROAD_WORKS_ENDED,
    NEW_SPEED_LIMIT,
    INCORRECT_SPEED_LIMIT,
    SIGN_REMOVED,
    OTHER,
}
