/*
 * Names the two directions of travel along an OSM way and maps each to the matching core
 * TravelDirection.
 */
package com.galreto.nextlimit.provider.osm.road

import com.galreto.nextlimit.core.model.TravelDirection

enum class OsmWayDirection {
    FORWARD,
    BACKWARD,
    ;

    fun toTravelDirection(): TravelDirection =
        when (this) {
            FORWARD -> TravelDirection.FORWARD
            BACKWARD -> TravelDirection.BACKWARD
        }
}
