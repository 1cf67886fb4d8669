package com.galreto.nextlimit.provider.osm.road

/**
 * This is a segment's orientation along its way, and it maps one-to-one onto TravelDirection.
 */
enum class OsmWayDirection {
    FORWARD,
    BACKWARD,
}
