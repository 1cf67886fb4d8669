/*
 * Reports failure through Result rather than by throwing, and on success returns the bundle it
 * produced.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DynamicRoadDataBundle

/**
 * Fetches the dynamic road data of a region and stores it as the current bundle.
 */
interface DynamicRoadDataSynchronizer {
    suspend fun synchronize(regionId: String): Result<DynamicRoadDataBundle>
}
