/*
 * Supplies a region's dynamic road data bundle; synchronize calls fetch and stores the result.
 */
package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.model.DynamicRoadDataBundle

/**
 * Where the dynamic road data of a region comes from.
 */
interface DynamicRoadDataRemoteSource {
    suspend fun fetch(regionId: String): DynamicRoadDataBundle
}
