/*
 * Per-region offline map state that pairs catalog and installed versions, sizes and downloaded
 * byte counts with separate installation and indexing percentages, the lifecycle and any error.
 */
package com.galreto.nextlimit.feature.settings

import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.core.model.OfflineMapError
import com.galreto.nextlimit.core.model.OfflineMapLifecycle

/**
 * No field has a default, so every caller supplies all fourteen values, passing null for any
 * nullable one it lacks.
 */
data class OfflineRegionUiState(
    val id: String,
    val name: String,
    val flag: String?,
    val version: String?,
    val installedVersion: String?,
    val sizeBytes: Long?,
    val downloadSizeBytes: Long?,
    val lifecycle: OfflineMapLifecycle,
    val downloadedBytes: Long,
    val totalBytes: Long?,
    val installationProgressPercent: Int?,
    val indexingProgressPercent: Int?,
    val indexingStage: OfflineIndexingStage?,
    val error: OfflineMapError?,
)
