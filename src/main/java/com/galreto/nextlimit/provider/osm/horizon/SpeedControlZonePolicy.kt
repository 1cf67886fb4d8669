/*
 * Gives the length of a speed control zone for a segment ending in speed control, scaled by road
 * class.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.provider.osm.road.RoadSegment

private const val FRANCE_COUNTRY_CODE = "FR"

private const val URBAN_ZONE_LENGTH_METERS = 300.0

private const val ROAD_ZONE_LENGTH_METERS = 2_000.0

private const val MOTORWAY_ZONE_LENGTH_METERS = 4_000.0

class SpeedControlZonePolicy {
    /**
     * Returns null unless the segment has speed control at its end and its country code equals
     * "FR"; e.g. "trunk" gives 4,000 m, "service" 300 m, any other highway value 2,000 m.
     */
    fun zoneLengthMeters(segment: RoadSegment): Double? =
        if (segment.hasSpeedControlAtEnd && segment.countryCode == FRANCE_COUNTRY_CODE) {
            when (segment.highway) {
                "motorway", "motorway_link", "trunk", "trunk_link" -> MOTORWAY_ZONE_LENGTH_METERS
                "residential", "living_street", "service" -> URBAN_ZONE_LENGTH_METERS
                else -> ROAD_ZONE_LENGTH_METERS
            }
        } else {
            null
        }
}
