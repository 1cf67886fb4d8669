/*
 * Defines the fixed set of scripted test drives for the simulator. Each scenario is an id, a label
 * and a list of frames keyed by elapsedMs. A frame carries vehicle speed, the current limit,
 * upcoming limit changes, and location and provider status. The private frame and change helpers
 * fill in good location, a ready provider and confidence 0.95, so each scenario spells out only
 * what it varies. DriveSimulationScenarios builds every scenario once, in a fixed order, and looks
 * them up by id.
 */
package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderHealth

/**
 * Used for both frame-level and per-change confidence unless a caller passes another value, as
 * providerLoss does with null and 0.45.
 */
private const val DEFAULT_CONFIDENCE = 0.95

/**
 * The distance to the 30 limit falls from 180 to 125 to 100 m while speed stays at 45–48 km/h. The
 * 5000 ms frame has limit 30 and no pending change. The route id is left to frame's "urban"
 * default.
 */
internal fun urban50To30() = DriveSimulationScenario(
    SimulationScenarioId.URBAN_50_TO_30,
    "Urban 50 → 30",
    listOf(
        frame(0, 45.0, 50, changes = listOf(change(30, 180.0, "urban", 1_200.0))),
        frame(2_000, 47.0, 50, changes = listOf(change(30, 125.0, "urban", 1_200.0))),
        frame(3_000, 48.0, 50, changes = listOf(change(30, 100.0, "urban", 1_200.0))),
        frame(5_000, 30.0, 30),
    ),
)

/**
 * Here "country-80" is passed as frame's fourth positional argument, routeId, and the change list
 * as its fifth.
 */
internal fun country80To50() = DriveSimulationScenario(
    SimulationScenarioId.COUNTRY_80_TO_50,
    "Country 80 → 50",
    listOf(
        frame(0, 76.0, 80, "country-80", listOf(change(50, 320.0, "country-80", 2_400.0))),
        frame(3_000, 77.0, 80, "country-80", listOf(change(50, 230.0, "country-80", 2_400.0))),
        frame(4_000, 76.0, 80, "country-80", listOf(change(50, 205.0, "country-80", 2_400.0))),
        frame(7_000, 49.0, 50, "country-80"),
    ),
)

internal fun country90To70() = DriveSimulationScenario(
    SimulationScenarioId.COUNTRY_90_TO_70,
    "Country 90 → 70",
    listOf(
        frame(0, 86.0, 90, "country-90", listOf(change(70, 270.0, "country-90", 3_500.0))),
        frame(2_000, 87.0, 90, "country-90", listOf(change(70, 215.0, "country-90", 3_500.0))),
        frame(3_000, 86.0, 90, "country-90", listOf(change(70, 185.0, "country-90", 3_500.0))),
        frame(6_000, 68.0, 70, "country-90"),
    ),
)

/**
 * Two stages run in sequence. The change to 110 is anchored at 6000 m route progress. From 9000 ms
 * the current limit is 110 and a new change to 90 is anchored at 6900 m, with its distance
 * shrinking from 520 to 190 m before the 90 limit applies at 25000 ms.
 */
internal fun motorway130To110To90() = DriveSimulationScenario(
    SimulationScenarioId.MOTORWAY_130_TO_110_TO_90,
    "Motorway 130 → 110 → 90",
    listOf(
        frame(0, 126.0, 130, "motorway", listOf(change(110, 420.0, "motorway", 6_000.0))),
        motorwayFrame(3_000, 126.0, 130, 110, 310.0, 6_000.0),
        motorwayFrame(5_000, 126.0, 130, 110, 275.0, 6_000.0),
        motorwayFrame(9_000, 108.0, 110, 90, 520.0, 6_900.0),
        motorwayFrame(17_000, 105.0, 110, 90, 270.0, 6_900.0),
        motorwayFrame(18_000, 104.0, 110, 90, 225.0, 6_900.0),
        motorwayFrame(21_000, 104.0, 110, 90, 210.0, 6_900.0),
        motorwayFrame(22_000, 103.0, 110, 90, 190.0, 6_900.0),
        frame(25_000, 88.0, 90, "motorway"),
    ),
)

/**
 * The first two frames queue two changes at once, 70 at 310 m and 50 at 800 m. By 4000 ms only the
 * 50 change is left (520 m), and it closes to 150 m before the 50 limit applies at 21000 ms.
 */
internal fun multipleChanges() = DriveSimulationScenario(
    SimulationScenarioId.MULTIPLE_CHANGES,
    "Multiple changes",
    listOf(
        frame(
            0,
            108.0,
            100,
            "multiple",
            listOf(
                change(70, 310.0, "multiple", 8_000.0),
                change(50, 800.0, "multiple", 8_500.0),
            ),
        ),
        frame(
            1_000,
            108.0,
            100,
            "multiple",
            listOf(
                change(70, 295.0, "multiple", 8_000.0),
                change(50, 780.0, "multiple", 8_500.0),
            ),
        ),
        frame(4_000, 68.0, 70, "multiple", listOf(change(50, 520.0, "multiple", 8_500.0))),
        frame(17_000, 70.0, 70, "multiple", listOf(change(50, 230.0, "multiple", 8_500.0))),
        frame(18_000, 70.0, 70, "multiple", listOf(change(50, 150.0, "multiple", 8_500.0))),
        frame(21_000, 48.0, 50, "multiple"),
    ),
)

/**
 * The 2000 and 4000 ms frames are marked UNAVAILABLE. The 4000 ms frame also reports 0.0 km/h, and
 * both hold the distance at 190 m. Good quality returns at 6000 ms with 185 m.
 */
internal fun gpsLoss() = DriveSimulationScenario(
    SimulationScenarioId.GPS_LOSS,
    "GPS loss",
    listOf(
        frame(0, 88.0, 90, "gps-loss", listOf(change(70, 300.0, "gps-loss", 10_000.0))),
        frame(
            2_000,
            87.0,
            90,
            "gps-loss",
            listOf(change(70, 190.0, "gps-loss", 10_000.0)),
            LocationQuality.UNAVAILABLE,
        ),
        frame(
            4_000,
            0.0,
            90,
            "gps-loss",
            listOf(change(70, 190.0, "gps-loss", 10_000.0)),
            LocationQuality.UNAVAILABLE,
        ),
        frame(6_000, 86.0, 90, "gps-loss", listOf(change(70, 185.0, "gps-loss", 10_000.0))),
        frame(7_000, 85.0, 90, "gps-loss", listOf(change(70, 165.0, "gps-loss", 10_000.0))),
    ),
)

/**
 * The provider goes UNAVAILABLE with null confidence, then DEGRADED at 0.45, then back to READY
 * with 0.95. Per-change confidence stays at the 0.95 default throughout, because change() is never
 * given another value here.
 */
internal fun providerLoss() = DriveSimulationScenario(
    SimulationScenarioId.PROVIDER_LOSS,
    "Provider loss",
    listOf(
        frame(0, 86.0, 90, "provider-loss", listOf(change(70, 280.0, "provider-loss", 11_000.0))),
        frame(
            2_000,
            86.0,
            90,
            "provider-loss",
            listOf(change(70, 185.0, "provider-loss", 11_000.0)),
            providerHealth = ProviderHealth.UNAVAILABLE,
            providerConfidence = null,
        ),
        frame(
            4_000,
            85.0,
            90,
            "provider-loss",
            listOf(change(70, 180.0, "provider-loss", 11_000.0)),
            providerHealth = ProviderHealth.DEGRADED,
            providerConfidence = 0.45,
        ),
        frame(6_000, 85.0, 90, "provider-loss", listOf(change(70, 175.0, "provider-loss", 11_000.0))),
        frame(7_000, 84.0, 90, "provider-loss", listOf(change(70, 155.0, "provider-loss", 11_000.0))),
    ),
)

/**
 * At 2000 ms the route id switches from route-a to route-b and the limit drops to 50 with no
 * changes. The pending change to 70 on route-a is dropped. Route-b later gains its own change to
 * 30, anchored at 3000 m.
 */
internal fun wrongWayRouteChange() = DriveSimulationScenario(
    SimulationScenarioId.WRONG_WAY_ROUTE_CHANGE,
    "Wrong-way / route change",
    listOf(
        frame(0, 82.0, 90, "route-a", listOf(change(70, 340.0, "route-a", 12_000.0))),
        frame(2_000, 46.0, 50, "route-b"),
        frame(4_000, 46.0, 50, "route-b", listOf(change(30, 160.0, "route-b", 3_000.0))),
        frame(6_000, 44.0, 50, "route-b", listOf(change(30, 95.0, "route-b", 3_000.0))),
    ),
)

/**
 * The first frame has no current limit but a known upcoming 50. The next has a current 80 but an
 * upcoming change whose target is null.
 */
internal fun unknownSpeedLimit() = DriveSimulationScenario(
    SimulationScenarioId.UNKNOWN_SPEED_LIMIT,
    "Unknown speed limit",
    listOf(
        frame(0, 72.0, null, "unknown", listOf(change(50, 220.0, "unknown", 4_000.0))),
        frame(2_000, 71.0, 80, "unknown", listOf(change(null, 170.0, "unknown", 4_000.0))),
        frame(4_000, 70.0, 80, "unknown"),
    ),
)

/**
 * Frames come every 200 ms at a steady 90 km/h. Distance jumps back and forth (210, 195, 212, 193,
 * 208 m) and the anchor shifts (5000, 5000, 5018, 4982, 5010 m) instead of moving steadily.
 */
internal fun rapidMapMatchingOscillation() = DriveSimulationScenario(
    SimulationScenarioId.RAPID_MAP_MATCHING_OSCILLATION,
    "Rapid map-matching oscillation",
    listOf(
        oscillationFrame(0, 210.0, 5_000.0),
        oscillationFrame(200, 195.0, 5_000.0),
        oscillationFrame(400, 212.0, 5_018.0),
        oscillationFrame(600, 193.0, 4_982.0),
        oscillationFrame(800, 208.0, 5_010.0),
    ),
)

/**
 * Keeps the route fixed at "motorway" with exactly one pending change, so the motorway frames
 * differ only in timing, speeds, limits and distances.
 */
private fun motorwayFrame(
    elapsedMs: Long,
    vehicleSpeedKph: Double,
    currentLimitKph: Int,
    targetLimitKph: Int,
    distanceMeters: Double,
    anchorMeters: Double,
) = frame(
    elapsedMs,
    vehicleSpeedKph,
    currentLimitKph,
    "motorway",
    listOf(change(targetLimitKph, distanceMeters, "motorway", anchorMeters)),
)

/**
 * Speed 90, current limit 90 and a single change to 70 on route "oscillation" are fixed; only the
 * time, distance and anchor vary.
 */
private fun oscillationFrame(
    elapsedMs: Long,
    distanceMeters: Double,
    anchorMeters: Double,
) = frame(
    elapsedMs,
    90.0,
    90,
    "oscillation",
    listOf(change(70, distanceMeters, "oscillation", anchorMeters)),
)

/**
 * The parameter named changes is passed on as upcomingChanges. The defaults describe a healthy
 * drive, and scenarios override them only for the fault they test.
 */
private fun frame(
    elapsedMs: Long,
    vehicleSpeedKph: Double,
    currentLimitKph: Int?,
    routeId: String = "urban",
    changes: List<SimulationUpcomingChange> = emptyList(),
    locationQuality: LocationQuality = LocationQuality.GOOD,
    providerHealth: ProviderHealth = ProviderHealth.READY,
    providerConfidence: Double? = DEFAULT_CONFIDENCE,
) = SimulationFrame(
    elapsedMs = elapsedMs,
    vehicleSpeedKph = vehicleSpeedKph,
    currentLimitKph = currentLimitKph,
    upcomingChanges = changes,
    locationQuality = locationQuality,
    providerHealth = providerHealth,
    providerConfidence = providerConfidence,
    routeId = routeId,
)

/**
 * anchorMeters becomes routeProgressMeters, routeId becomes sourceRouteId and confidence becomes
 * providerConfidence.
 */
private fun change(
    targetLimitKph: Int?,
    distanceMeters: Double,
    routeId: String,
    anchorMeters: Double,
    confidence: Double? = DEFAULT_CONFIDENCE,
) = SimulationUpcomingChange(
    targetLimitKph = targetLimitKph,
    distanceMeters = distanceMeters,
    providerConfidence = confidence,
    sourceRouteId = routeId,
    routeProgressMeters = anchorMeters,
)

/** The debug scenarios in the order the selector lists them. */
public object DriveSimulationScenarios {
    // Each builder runs once, when the object is first accessed, so later reads share the same
    // scenario instances.
    val all: List<DriveSimulationScenario> = listOf(
        urban50To30(),
        country80To50(),
        country90To70(),
        motorway130To110To90(),
        multipleChanges(),
        gpsLoss(),
        providerLoss(),
        wrongWayRouteChange(),
        unknownSpeedLimit(),
        rapidMapMatchingOscillation(),
    )

    // first throws NoSuchElementException if no entry in all carries the given id.
    fun scenario(id: SimulationScenarioId): DriveSimulationScenario = all.first { it.id == id }
}
