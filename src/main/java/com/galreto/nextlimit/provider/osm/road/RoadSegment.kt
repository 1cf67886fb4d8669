package com.galreto.nextlimit.provider.osm.road

/**
 * One directed edge of the road graph, between two OSM nodes of one way. A two-way street is
 * stored as two segments, one per direction, whose geometry runs in the direction of travel.
 * [tags] keeps the speed-related OSM tags of the way (maxspeed, maxspeed:forward, zone:maxspeed…).
 */
data class RoadSegment(
    val segmentId: String,
    val wayId: Long,
    val fromNodeId: Long,
    val toNodeId: Long,
    val direction: OsmWayDirection,
    val lengthMeters: Double,
    val name: String?,
    val reference: String?,
    val geometry: List<GeoPoint>,
    val highway: String,
    val countryCode: String?,
    val hasSpeedControlAtEnd: Boolean = false,
    val tags: Map<String, String> = emptyMap(),
)
