/*
 * Holds a safety zone id, its start offset from the segment start, and path confidence.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence

internal data class PlannedSafetyZone(
    val id: String,
    val zoneStartDistanceFromSegmentStart: Double,
    val pathConfidence: ProviderConfidence
)
