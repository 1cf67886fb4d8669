/*
 * Outcomes of choosing how a road continues at a segment's end node: it ends, it is ambiguous with
 * a stop reason, or one next segment follows with a confidence.
 */
package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.provider.osm.road.RoadSegment

/**
 * The outcome of choosing how the road continues at a segment's end node.
 */
internal sealed interface BranchSelection {
    data object End : BranchSelection

    data class Ambiguous(val reason: HorizonStopReason, val confidence: ProviderConfidence) : BranchSelection

    data class Next(val segment: RoadSegment, val confidence: ProviderConfidence) : BranchSelection
}
