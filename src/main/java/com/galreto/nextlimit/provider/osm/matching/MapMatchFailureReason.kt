/*
 * Lists why a map match attempt can yield no segment.
 */
package com.galreto.nextlimit.provider.osm.matching

enum class MapMatchFailureReason {
    LOCATION_UNAVAILABLE,
    OUTLIER,
    NO_CANDIDATE,
    LOW_CONFIDENCE
}
