/*
 * Decides a segment's speed limit by checking live temporary restrictions on every call, then
 * falling back to a static answer built from the segment's OSM tags and the country rules
 * registry. The static answer is cached by segment id until clearCache runs, so a changed tag
 * under the same id shows only after clearing. Restrictions are never cached, so they appear and
 * expire with the dynamic data and the clock.
 */
package com.galreto.nextlimit.provider.osm.rules

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitInfo
import com.galreto.nextlimit.core.model.SpeedLimitSource
import com.galreto.nextlimit.core.model.SpeedUnit
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Confidence for a numeric or zone maxspeed tag, directional or plain; the zone-tag and
 * country-default tiers below rank lower.
 */
private val EXPLICIT_CONFIDENCE = ProviderConfidence(0.95)

private val IMPLICIT_ZONE_CONFIDENCE = ProviderConfidence(0.8)

private val COUNTRY_DEFAULT_CONFIDENCE = ProviderConfidence(0.7)

/**
 * Tags that name the zone a way lies in when it carries no numeric maxspeed, e.g. "FR:urban".
 */
private val IMPLICIT_ZONE_TAGS = listOf("maxspeed:type", "zone:maxspeed", "source:maxspeed")

/**
 * Digits with an optional unit after optional spaces, matched whole, so "50 km/h" and "30 mph"
 * pass but "50;30" does not.
 */
private val NUMERIC_MAXSPEED = Regex("""(\d+)\s*(mph|km/h|kmh|kph)?""")

/**
 * Resolves the limit of a segment: an active temporary restriction from the dynamic road data
 * first, then the OSM maxspeed tags (directional, then plain), then the implicit zone tags, then the
 * country default for the road class. The static part is cached per segment.
 */
class SpeedLimitResolver @Inject constructor(
    private val registry: CountrySpeedRulesRegistry,
    private val dynamicRoadData: DynamicRoadDataSource,
    private val clock: Clock,
) {
    private val cache = ConcurrentHashMap<String, SpeedLimitInfo>()

    // An applying restriction wins without touching the cache; otherwise the first static answer
    // for this id is reused.
    fun resolve(segment: RoadSegment): SpeedLimitInfo =
        temporaryRestriction(segment)
            ?: cache.getOrPut(segment.segmentId) { resolveStatic(segment) }

    fun clearCache() = cache.clear()

    private fun temporaryRestriction(segment: RoadSegment): SpeedLimitInfo? {
        // Time and direction are read once, so every restriction is tested against the same
        // values.
        val now = clock.now()
        val direction = segment.direction.toTravelDirection()
        // Where several restrictions overlap, the lowest limit holds.
        return dynamicRoadData.current.value.restrictions
            .filter { it.appliesTo(segment.segmentId, direction, now) }
            .minByOrNull { it.speedLimit.kilometersPerHour }
            ?.let { SpeedLimitInfo(it.speedLimit, it.confidence, SpeedLimitSource.TEMPORARY_RESTRICTION) }
    }

    private fun resolveStatic(segment: RoadSegment): SpeedLimitInfo {
        val directionalTag = when (segment.direction) {
            OsmWayDirection.FORWARD -> "maxspeed:forward"
            OsmWayDirection.BACKWARD -> "maxspeed:backward"
        }
        // A FORWARD segment reads only maxspeed:forward and a BACKWARD one only maxspeed:backward;
        // an unparsable value falls through to the next tier.
        segment.tags[directionalTag]?.let(::parseMaxspeed)?.let {
            return SpeedLimitInfo(it, EXPLICIT_CONFIDENCE, SpeedLimitSource.OSM_DIRECTIONAL)
        }
        segment.tags["maxspeed"]?.let(::parseMaxspeed)?.let {
            return SpeedLimitInfo(it, EXPLICIT_CONFIDENCE, SpeedLimitSource.OSM_EXPLICIT)
        }
        // Tags are tried in list order and the first that yields a zone limit wins, e.g.
        // maxspeed:type "FR:urban" gives 50 km/h at 0.8.
        IMPLICIT_ZONE_TAGS.firstNotNullOfOrNull { tag -> segment.tags[tag]?.let(registry::zoneLimit) }?.let {
            return SpeedLimitInfo(it, IMPLICIT_ZONE_CONFIDENCE, SpeedLimitSource.OSM_IMPLICIT)
        }
        registry.defaultLimit(segment.countryCode, segment.highway)?.let {
            return SpeedLimitInfo(it, COUNTRY_DEFAULT_CONFIDENCE, SpeedLimitSource.COUNTRY_DEFAULT)
        }
        // Reached only when the default has no general limit, such as an untagged German motorway.
        return SpeedLimitInfo.UNKNOWN
    }

    /**
     * "50", "30 mph" or a zone value such as "FR:urban"; null for "none", "signals" and the like.
     */
    private fun parseMaxspeed(value: String): SpeedLimit? {
        val trimmed = value.trim()
        NUMERIC_MAXSPEED.matchEntire(trimmed)?.let { match ->
            val number = match.groupValues[1].toInt().takeIf { it > 0 } ?: return null
            val unit = if (match.groupValues[2] == "mph") SpeedUnit.MILES_PER_HOUR else SpeedUnit.KILOMETERS_PER_HOUR
            return SpeedLimit(number, unit)
        }
        // Non-numeric values go to the zone parser: "FR:urban" gives 50 km/h, while "none" has no
        // colon and gives null.
        return registry.zoneLimit(trimmed)
    }
}
