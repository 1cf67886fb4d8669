/*
 * Reported in OfflineMapStatus.indexingStage while a region's road index is built.
 */
package com.galreto.nextlimit.core.model

/**
 * Phases of building the road index, in the order they run.
 */
enum class OfflineIndexingStage {
    PREPARING_NODES,
    BUILDING_ROADS,
    FINALIZING,
}
