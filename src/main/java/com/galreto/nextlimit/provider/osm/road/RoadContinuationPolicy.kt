/*
 * Picks the next road segments to prefer when following a road forward. Segments on the same way
 * come first. Failing that, on motorway or trunk, the preferred segments are those with the same
 * class that start at the current end node. If neither applies, every candidate is kept. Exit
 * detection uses the same class normalization.
 */
package com.galreto.nextlimit.provider.osm.road

import java.util.Locale

object RoadContinuationPolicy {
    fun preferredForwardCandidates(
        current: RoadSegment,
        candidates: List<RoadSegment>,
    ): List<RoadSegment> {
        val sameWay =
            candidates.filter { candidate ->
                candidate.wayId == current.wayId
            }

        // An empty fork result falls back to the full list, so the result is empty only when
        // candidates is empty.
        return sameWay.ifEmpty {
            val mainline = mainlineCandidatesAtFork(current, candidates)

            mainline.ifEmpty { candidates }
        }
    }

    fun mainlineCandidatesAtFork(
        current: RoadSegment,
        candidates: List<RoadSegment>,
    ): List<RoadSegment> {
        val currentClass = normalizedRoadClass(current.highway)

        if (currentClass !in CONTROLLED_ACCESS_MAINLINE_CLASSES) {
            return emptyList()
        }

        return candidates.filter { candidate ->
            candidate.fromNodeId == current.toNodeId &&
                normalizedRoadClass(candidate.highway) == currentClass
        }
    }

    fun isExitTransition(
        current: RoadSegment,
        candidate: RoadSegment,
    ): Boolean {
        val currentClass = normalizedRoadClass(current.highway)

        return currentClass in CONTROLLED_ACCESS_MAINLINE_CLASSES &&
            candidate.fromNodeId == current.toNodeId &&
            normalizedRoadClass(candidate.highway) == "${currentClass}_link"
    }
}

internal val CONTROLLED_ACCESS_MAINLINE_CLASSES =
    setOf("motorway", "trunk")

internal fun normalizedRoadClass(value: String): String =
    value.trim().lowercase(Locale.ROOT)
