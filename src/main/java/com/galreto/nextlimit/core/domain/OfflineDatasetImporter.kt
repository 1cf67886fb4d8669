/*
 * Builds the road database file from a region package file, reporting indexing progress through a
 * callback as it goes.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.OfflineIndexingStage
import java.io.File

/**
 * Turns a downloaded region package into the road database the provider reads. [countryCode] is
 * the country of the region's roads where the package covers a single one; [onProgress] receives
 * each indexing stage with its percent.
 */
interface OfflineDatasetImporter {
    suspend fun import(
        regionId: String,
        packageFile: File,
        databaseFile: File,
        countryCode: String?,
        onProgress: (OfflineIndexingStage, Int) -> Unit,
    )
}
