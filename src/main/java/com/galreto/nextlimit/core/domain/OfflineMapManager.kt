/*
 * Manages offline map regions: the catalog and per-region statuses are observed as StateFlows, and
 * they change through suspend actions keyed by region id.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Offline map regions: the catalog, each region's status by region id, and the region actions.
 */
interface OfflineMapManager {
    val catalog: StateFlow<OfflineCatalog>
    /**
     * Keys are region ids; a region absent from the map has no status entry.
     */
    val statuses: StateFlow<Map<String, OfflineMapStatus>>

    suspend fun refreshCatalog()

    suspend fun download(regionId: String)

    suspend fun pause(regionId: String)

    suspend fun resume(regionId: String)

    suspend fun cancel(regionId: String)

    suspend fun delete(regionId: String)
}
