/*
 * Names the debug simulation scenarios as plain enum constants that carry no data of their own.
 */
package com.galreto.nextlimit.feature.settings.simulator

/** Identifiers for the debug simulation scenarios. */
public enum class SimulationScenarioId {
    URBAN_50_TO_30,
    COUNTRY_80_TO_50,
    COUNTRY_90_TO_70,
    MOTORWAY_130_TO_110_TO_90,
    MULTIPLE_CHANGES,
    GPS_LOSS,
    PROVIDER_LOSS,
    WRONG_WAY_ROUTE_CHANGE,
    UNKNOWN_SPEED_LIMIT,
    RAPID_MAP_MATCHING_OSCILLATION,
}
