package com.galreto.nextlimit.core.model

/**
 * Where the vehicle sits on the road network. Both fields may be missing.
 */
data class RoadPosition(
    val segmentId: String? = null,
    val roadName: String? = null,
)
