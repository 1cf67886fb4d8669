/*
 * Builds a fixed replay trip from a list of coordinates and turns each point into one position
 * event with constant speed, accuracy and quality. An event's offset is the haversine distance
 * travelled from the first point up to that point, divided by the constant speed and rounded to
 * milliseconds, so the replay moves at that speed along the route. Its bearing aims at the next
 * point, and the last point reuses the direction of the final segment. Every value depends only on
 * the point list, so the events are the same on each run.
 */
package com.galreto.nextlimit.core.data.location

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.VehicleLocation
import java.time.Instant
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Scénario GPS fictif embarqué pour tester l'application sans déplacement réel.
 *
 * Le tracé, les distances et la vitesse sont volontairement simples et
 * déterministes.
 */
internal object BuiltInGpsReplayScenario {
    const val NAME = "Trajet fictif Guyane · 80 → 50 km/h"

    private const val ACCURACY_METERS = 5.0
    /**
     * This single constant is both the speed reported in every location and the divisor that
     * spaces event offsets, so the reported speed and the replay timing always agree.
     */
    private const val VEHICLE_SPEED_METERS_PER_SECOND = 5.0
    private const val EARTH_RADIUS_METERS = 6_371_000.0
    private const val MILLIS_PER_SECOND = 1_000.0
    private const val HALF_CIRCLE_DEGREES = 180.0
    private const val FULL_CIRCLE_DEGREES = 360.0

    /** Évènements fixes, arrondis à la milliseconde près et ordonnés par décalage strictement croissant. */
    val events: List<FakeLocationEvent> by lazy {
        // The lazy delegate defers this mapping until first access. Because events is declared
        // before POINTS, an eager initializer would run while POINTS is still unassigned during
        // object initialization. Each index is passed on so that offset and bearing come from the
        // point's position in the route.
        POINTS.mapIndexed { index, point ->
            FakeLocationEvent.Position(
                offsetMillis = offsetMillisAt(index),
                location = VehicleLocation(
                    latitude = point.latitude,
                    longitude = point.longitude,
                    speedMetersPerSecond = VEHICLE_SPEED_METERS_PER_SECOND,
                    accuracyMeters = ACCURACY_METERS,
                    bearingDegrees = bearingAt(index),
                    // Horodatage fixe.
                    timestamp = Instant.EPOCH,
                    quality = LocationQuality.GOOD,
                ),
            )
        }
    }

    /**
     * Coordinates are in decimal degrees, in driving order. The 41 entries give 40 segments, and
     * their order alone determines every offset and bearing.
     */
    private val POINTS = listOf(
        Point(latitude = 5.1457107, longitude = -52.931831),
        Point(latitude = 5.1460674, longitude = -52.9308538),
        Point(latitude = 5.1463931, longitude = -52.9301141),
        Point(latitude = 5.1468587, longitude = -52.9294467),
        Point(latitude = 5.1477385, longitude = -52.9286737),
        Point(latitude = 5.1485605, longitude = -52.9282026),
        Point(latitude = 5.1495492, longitude = -52.9278328),
        Point(latitude = 5.1499602, longitude = -52.9275798),
        Point(latitude = 5.1502604, longitude = -52.927252),
        Point(latitude = 5.1504022, longitude = -52.926988),
        Point(latitude = 5.1504869, longitude = -52.9266904),
        Point(latitude = 5.1505379, longitude = -52.9263534),
        Point(latitude = 5.1505341, longitude = -52.9259914),
        Point(latitude = 5.1504410, longitude = -52.9256254),
        Point(latitude = 5.1503053, longitude = -52.9253101),
        Point(latitude = 5.1494407, longitude = -52.9238074),
        Point(latitude = 5.1490490, longitude = -52.9231222),
        Point(latitude = 5.1489017, longitude = -52.9227407),
        Point(latitude = 5.1488280, longitude = -52.9223397),
        Point(latitude = 5.1488629, longitude = -52.9218881),
        Point(latitude = 5.1489637, longitude = -52.9215027),
        Point(latitude = 5.1490994, longitude = -52.9211796),
        Point(latitude = 5.1491460, longitude = -52.9209772),
        Point(latitude = 5.1491316, longitude = -52.9208060),
        Point(latitude = 5.1490994, longitude = -52.9205528),
        Point(latitude = 5.1489444, longitude = -52.9203698),
        Point(latitude = 5.1487931, longitude = -52.9202180),
        Point(latitude = 5.1486109, longitude = -52.9200818),
        Point(latitude = 5.1484636, longitude = -52.9199144),
        Point(latitude = 5.1483162, longitude = -52.9197041),
        Point(latitude = 5.1482387, longitude = -52.9194822),
        Point(latitude = 5.1482104, longitude = -52.9192544),
        Point(latitude = 5.1482193, longitude = -52.9190384),
        Point(latitude = 5.1482930, longitude = -52.9188048),
        Point(latitude = 5.1484791, longitude = -52.9185129),
        Point(latitude = 5.1487117, longitude = -52.9181781),
        Point(latitude = 5.1487931, longitude = -52.9179717),
        Point(latitude = 5.1488122, longitude = -52.9177644),
        Point(latitude = 5.1487854, longitude = -52.9175513),
        Point(latitude = 5.1487001, longitude = -52.9173294),
        Point(latitude = 5.1484907, longitude = -52.9169595),
    )

    /**
     * Sums the first index segments. Index 0 takes none and gets offset 0, while index 2 adds the
     * first two segments. For example, a 100 m total at 5 m/s gives 20 s, which is 20000 ms after
     * rounding. Each call rescans the route from the start.
     */
    private fun offsetMillisAt(index: Int): Long =
        (POINTS
            .asSequence()
            .zipWithNext()
            .take(index)
            .sumOf { (from, to) -> haversineMeters(from, to) } / VEHICLE_SPEED_METERS_PER_SECOND * MILLIS_PER_SECOND)
            .roundToLong()

    private fun bearingAt(index: Int): Double {
        // The last point has no successor, so it takes the bearing of the segment that ends on it,
        // which keeps its heading equal to the previous direction of travel.
        val from = if (index == POINTS.lastIndex) POINTS[index - 1] else POINTS[index]
        val to = if (index == POINTS.lastIndex) POINTS[index] else POINTS[index + 1]
        return bearingDegrees(from, to)
    }

    private fun haversineMeters(first: Point, second: Point): Double {
        val firstLatitude = first.latitude.toRadians()
        val secondLatitude = second.latitude.toRadians()
        val latitudeDelta = (second.latitude - first.latitude).toRadians()
        val longitudeDelta = (second.longitude - first.longitude).toRadians()
        // half is the haversine term of the great-circle formula and lies between 0 and 1. The
        // return below turns it into the central angle and scales that angle by the mean Earth
        // radius to get meters.
        val half = sin(latitudeDelta / 2) * sin(latitudeDelta / 2) +
            cos(firstLatitude) * cos(secondLatitude) *
            (sin(longitudeDelta / 2) * sin(longitudeDelta / 2))
        return EARTH_RADIUS_METERS * 2 * atan2(sqrt(half), sqrt(1 - half))
    }

    private fun bearingDegrees(from: Point, to: Point): Double {
        val firstLatitude = from.latitude.toRadians()
        val secondLatitude = to.latitude.toRadians()
        val longitudeDelta = (to.longitude - from.longitude).toRadians()
        val horizontal = sin(longitudeDelta) * cos(secondLatitude)
        val vertical = cos(firstLatitude) * sin(secondLatitude) -
            sin(firstLatitude) * cos(secondLatitude) * cos(longitudeDelta)
        // atan2 of the east and north components gives an angle in (-180, 180] degrees, measured
        // clockwise from north. Adding 360 and taking the remainder maps it into [0, 360), so -90
        // becomes 270, which is due west.
        return (atan2(horizontal, vertical).toDegrees() + FULL_CIRCLE_DEGREES) % FULL_CIRCLE_DEGREES
    }

    private fun Double.toRadians(): Double = this * kotlin.math.PI / HALF_CIRCLE_DEGREES

    private fun Double.toDegrees(): Double = this * HALF_CIRCLE_DEGREES / kotlin.math.PI

    private data class Point(
        val latitude: Double,
        val longitude: Double,
    )
}
