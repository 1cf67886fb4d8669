/*
 * Captures one region's offline map install at a moment: lifecycle step, bytes downloaded against
 * an optional total, install and indexing progress with stage, and an optional failure cause.
 */
package com.galreto.nextlimit.core.model

/**
 * Install state of one region. Only regionId is required: a fresh status is NOT_INSTALLED with
 * nothing downloaded. Byte counts and percents are not range-checked; the UI clamps them.
 */
data class OfflineMapStatus(
    val regionId: String,
    val installedVersion: String? = null,
    val lifecycle: OfflineMapLifecycle = OfflineMapLifecycle.NOT_INSTALLED,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long? = null,
    val installationProgressPercent: Int? = null,
    val indexingProgressPercent: Int? = null,
    val indexingStage: OfflineIndexingStage? = null,
    val error: OfflineMapError? = null,
) {
    init {
        // An empty or whitespace-only id throws IllegalArgumentException, so every status names a
        // real region.
        require(regionId.isNotBlank()) { "regionId must not be blank" }
    }
}
