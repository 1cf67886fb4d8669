/*
 * Eight reasons a horizon analysis ends; HorizonResult.stopReason holds one.
 */
package com.galreto.nextlimit.provider.osm.horizon

enum class HorizonStopReason {
    END_OF_GRAPH,
    DIRECTION_UNKNOWN,
    AMBIGUOUS_BRANCH,
    IMPROBABLE_TURN,
    CYCLE,
    MAXIMUM_DISTANCE,
    MAXIMUM_CHANGES,
    MAXIMUM_SEGMENTS
}
