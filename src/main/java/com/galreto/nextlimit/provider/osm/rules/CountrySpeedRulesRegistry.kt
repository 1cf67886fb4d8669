/*
 * Maps OSM zone values and highway classes to speed limits from a fixed table of per-country
 * default rules. zoneLimit parses a "country:zone" string and picks the matching field of that
 * country's rules, or a numeric zone. defaultLimit picks a field by highway class and falls back
 * to the generic rules for a missing or unlisted country. Both give the limit in the country's
 * unit, so British values come out in mph.
 */
package com.galreto.nextlimit.provider.osm.rules

import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit
import java.util.Locale
import javax.inject.Inject

/**
 * Default limits of one country by zone, used where OSM gives no explicit maxspeed. A null
 * motorway or trunk limit means the country sets no general limit there.
 */
private data class CountrySpeedRules(
    val urban: Int,
    val rural: Int,
    val trunk: Int?,
    val motorway: Int?,
    val livingStreet: Int = 20,
    val unit: SpeedUnit = SpeedUnit.KILOMETERS_PER_HOUR,
)

private val FRANCE = CountrySpeedRules(urban = 50, rural = 80, trunk = 110, motorway = 130)

/**
 * Keys are upper-case country codes, and both lookups upper-case their input before reading the
 * map.
 */
private val COUNTRY_RULES = mapOf(
    "FR" to FRANCE,
    // French overseas departments follow the mainland rules.
    "GF" to FRANCE,
    "GP" to FRANCE,
    "MQ" to FRANCE,
    "RE" to FRANCE,
    "YT" to FRANCE,
    "BE" to CountrySpeedRules(urban = 50, rural = 90, trunk = 120, motorway = 120),
    "CH" to CountrySpeedRules(urban = 50, rural = 80, trunk = 100, motorway = 120),
    "DE" to CountrySpeedRules(urban = 50, rural = 100, trunk = null, motorway = null, livingStreet = 7),
    "ES" to CountrySpeedRules(urban = 50, rural = 90, trunk = 120, motorway = 120),
    "IT" to CountrySpeedRules(urban = 50, rural = 90, trunk = 110, motorway = 130),
    "GB" to CountrySpeedRules(urban = 30, rural = 60, trunk = 70, motorway = 70, livingStreet = 10, unit = SpeedUnit.MILES_PER_HOUR),
)

/**
 * Used for countries without rules of their own.
 */
private val GENERIC_RULES = CountrySpeedRules(urban = 50, rural = 80, trunk = 100, motorway = 120)

/**
 * Accepts an optional "zone" prefix before the digits, so "zone30" and "30" both give 30.
 */
private val ZONE_NUMBER = Regex("""(?:zone)?(\d+)""")

class CountrySpeedRulesRegistry @Inject constructor() {
    /**
     * The limit of an OSM zone value such as "FR:urban", "FR:rural", "FR:motorway", "FR:zone30" or
     * "GB:nsl_dual"; null for an unknown country or zone.
     */
    fun zoneLimit(zone: String): SpeedLimit? {
        val parts = zone.trim().split(':', limit = 2)
        // A value with no colon, such as "none", has one part and gives no limit.
        if (parts.size != 2) return null
        val rules = COUNTRY_RULES[parts[0].uppercase(Locale.ROOT)] ?: return null
        val name = parts[1].lowercase(Locale.ROOT)
        // A null here, such as the German motorway field, ends in no limit; "GB:nsl_single" gives
        // 60 mph.
        val value = when (name) {
            "urban" -> rules.urban
            "rural", "nsl_single" -> rules.rural
            "trunk", "nsl_dual" -> rules.trunk
            "motorway" -> rules.motorway
            "living_street" -> rules.livingStreet
            else -> ZONE_NUMBER.matchEntire(name)?.groupValues?.get(1)?.toInt()
        }
        // A zero zone number, as in "zone0", gives null rather than a zero limit.
        return value?.takeIf { it > 0 }?.let { SpeedLimit(it, rules.unit) }
    }

    /**
     * The default limit of an OSM highway class in a country: motorways and trunks by their own
     * limit, residential roads as urban, every other road as rural.
     */
    fun defaultLimit(countryCode: String?, highway: String): SpeedLimit? {
        // Unlike zoneLimit, an unknown country does not give null: "XX" or a null code fall back
        // to the generic rules.
        val rules = countryCode?.let { COUNTRY_RULES[it.uppercase(Locale.ROOT)] } ?: GENERIC_RULES
        val value = when (highway.trim().lowercase(Locale.ROOT)) {
            "motorway", "motorway_link" -> rules.motorway
            "trunk", "trunk_link" -> rules.trunk
            "living_street" -> rules.livingStreet
            "residential", "service" -> rules.urban
            else -> rules.rural
        }
        // Still null where the chosen field is null, e.g. country "DE" with highway "motorway".
        return value?.let { SpeedLimit(it, rules.unit) }
    }
}
