package com.galreto.nextlimit.provider.osm.storage

import com.galreto.nextlimit.provider.osm.road.RoadSegment

/**
 * Read side of the offline road graph, as the matcher and the horizon use it.
 */
interface RoadSegmentStore {
    /**
     * Segments whose geometry passes within [radiusMeters] of the position, nearest first, at
     * most [limit] of them.
     */
    fun nearbySegments(latitude: Double, longitude: Double, radiusMeters: Double, limit: Int): List<RoadSegment>

    /**
     * Segments that start at [nodeId].
     */
    fun outgoingSegments(nodeId: Long): List<RoadSegment>
}
