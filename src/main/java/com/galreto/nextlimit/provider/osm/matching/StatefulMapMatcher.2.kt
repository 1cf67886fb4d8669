package com.galreto.nextlimit.provider.osm.matching

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.TravelDirection
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment

private const val MAXIMUM_POSITION_HISTORY = 6

private const val MILLIS_PER_SECOND = 1_000.0

private const val MAXIMUM_USABLE_ACCURACY_METERS = 150.0

private const val REDUCED_ACCURACY_THRESHOLD_METERS = 30.0

private const val MINIMUM_SEARCH_RADIUS_METERS = 25.0

private const val MAXIMUM_SEARCH_RADIUS_METERS = 180.0

private const val ACCURACY_SEARCH_MULTIPLIER = 2.5

private const val MAXIMUM_CANDIDATES = 24

private const val MAXIMUM_DIAGNOSTIC_CANDIDATES = 8

/**
 * The four weights sum to 1.0, so a weighted sum of parts that each lie in 0..1 also stays in
 * 0..1.
 */
private const val PROXIMITY_WEIGHT = 0.45

private const val DIRECTION_WEIGHT = 0.30

private const val CONTINUITY_WEIGHT = 0.20

private const val QUALITY_WEIGHT = 0.05

private const val MINIMUM_MATCH_CONFIDENCE = 0.50

private const val NORMAL_SWITCH_ADVANTAGE = 0.16

/**
 * A larger lead is demanded when accuracy is poor (0.28 versus 0.16).
 */
private const val POOR_ACCURACY_SWITCH_ADVANTAGE = 0.28

private const val MINIMUM_SEPARATION_FACTOR = 0.65

private const val FULL_SEPARATION_SCORE_DELTA = 0.20

private const val STATIONARY_ASSOCIATION_SEARCH_RADIUS_METERS = 120.0

private const val MAXIMUM_STATIONARY_ROAD_DISTANCE_METERS = 80.0

private const val MINIMUM_STATIONARY_ROAD_SEPARATION_METERS = 20.0

private const val MAXIMUM_STATIONARY_ASSOCIATION_ACCURACY_METERS = 50.0

private const val STATIONARY_ACCURACY_CONFIDENCE_SCALE_METERS = 60.0

private const val STATIONARY_ACCURACY_SEPARATION_MULTIPLIER = 1.5

private const val STATIONARY_PROXIMITY_CONFIDENCE_RANGE = 0.12

private const val MINIMUM_STATIONARY_ASSOCIATION_CONFIDENCE = 0.70

private const val MINIMUM_BEARING_DISPLACEMENT_METERS = 5.0

private const val MINIMUM_RELIABLE_BEARING_SPEED_METERS_PER_SECOND = 3.0

private const val SAME_SEGMENT_CONTINUITY_SCORE = 1.0

private const val CONNECTED_SEGMENT_CONTINUITY_SCORE = 0.95

private const val SAME_WAY_CONTINUITY_SCORE = 0.80

private const val NEUTRAL_CONTINUITY_SCORE = 0.50

/**
 * Unrelated segments score below regressing ones (0.10 versus 0.20), and both score below neutral
 * (0.50).
 */
private const val UNRELATED_SEGMENT_CONTINUITY_SCORE = 0.10

private const val REGRESSING_SEGMENT_CONTINUITY_SCORE = 0.20

/**
 * 80 m/s is 288 km/h.
 */
private const val MAXIMUM_PLAUSIBLE_GPS_SPEED_METERS_PER_SECOND = 80.0

private const val MAXIMUM_BACKWARD_FRACTION = 0.08

/**
 * 19.45 m/s is about 70 km/h.
 */
private const val HIGH_SPEED_EXIT_THRESHOLD_METERS_PER_SECOND = 19.45

/**
 * Only latitude and longitude carry over into the point.
 */
internal fun VehicleLocation.toGeoPoint(): GeoPoint =
    GeoPoint(
        latitude = latitude,
        longitude = longitude,
    )

// Same way and same node pair, in either orientation.
internal fun RoadSegment.isSamePhysicalEdge(
    other: RoadSegment,
): Boolean =
    wayId == other.wayId &&
        (
            (
                fromNodeId == other.fromNodeId &&
                    toNodeId == other.toNodeId
                ) ||
                (
                    fromNodeId == other.toNodeId &&
                        toNodeId == other.fromNodeId
                    )
            )

/**
 * This when has no else branch, so adding an OsmWayDirection constant fails compilation here until
 * it is mapped.
 */
internal fun RoadSegment.travelDirection(): TravelDirection =
    when (direction) {
        OsmWayDirection.FORWARD -> TravelDirection.FORWARD
        OsmWayDirection.BACKWARD -> TravelDirection.BACKWARD
    }

/**
 * UNAVAILABLE scores zero, so it contributes nothing to any score weighted by quality.
 */
internal fun LocationQuality.score(): Double =
    when (this) {
        LocationQuality.GOOD -> 1.0
        LocationQuality.REDUCED -> 0.80
        LocationQuality.POOR -> 0.40
        LocationQuality.UNAVAILABLE -> 0.0
    }
