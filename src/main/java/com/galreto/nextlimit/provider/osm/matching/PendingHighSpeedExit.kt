/*
 * Wraps the exit segment id of a pending high speed exit.
 */
package com.galreto.nextlimit.provider.osm.matching

internal data class PendingHighSpeedExit(
    val exitSegmentId: String
)
