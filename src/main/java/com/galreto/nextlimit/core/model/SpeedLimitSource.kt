/*
 * Labels where a speed limit came from; SpeedLimitInfo uses UNKNOWN when none is given.
 */
package com.galreto.nextlimit.core.model

/**
 * Where a speed limit came from. OSM_EXPLICIT and OSM_DIRECTIONAL are tagged limits; UNKNOWN means
 * no source is known.
 */
enum class SpeedLimitSource {
    UNKNOWN,
    OSM_EXPLICIT,
    OSM_DIRECTIONAL,
    OSM_IMPLICIT,
    COUNTRY_DEFAULT,
    TEMPORARY_RESTRICTION,
}
