/*
 * Groups temporary restrictions, road works and community reports for one region and version, and
 * each list defaults to empty.
 */
package com.galreto.nextlimit.core.model

import java.time.Instant

data class DynamicRoadDataBundle(
    val regionId: String,
    val version: String,
    val generatedAt: Instant,
    val restrictions: List<TemporarySpeedRestriction> = emptyList(),
    val roadWorks: List<RoadWorkZone> = emptyList(),
    val communityReports: List<CommunityRoadReport> = emptyList()
) {
    /**
     * Construction throws IllegalArgumentException for a blank region or version, including
     * whitespace-only strings.
     */
    init {
        require(regionId.isNotBlank())
        require(version.isNotBlank())
    }

    companion object {
        /**
         * EMPTY has no entries in any list and uses the literal "none" for both identifiers, so it
         * passes the blank checks.
         */
        val EMPTY = DynamicRoadDataBundle(
            regionId = "none",
            version = "none",
            generatedAt = Instant.EPOCH
        )
    }
}
