@file:JvmName("RoadContinuationPolicyKt")

package com.galreto.nextlimit.provider.osm.road

import java.util.Locale

internal val CONTROLLED_ACCESS_MAINLINE_CLASSES =
    setOf("motorway", "trunk")

/**
 * ROOT keeps lowercasing independent of device locale, so " Trunk " becomes "trunk".
 */
internal fun normalizedRoadClass(value: String): String =
    value.trim().lowercase(Locale.ROOT)
