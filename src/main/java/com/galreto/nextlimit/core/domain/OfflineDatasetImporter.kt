package com.galreto.nextlimit.core.domain

import java.io.File

/**
 * Turns a downloaded region package into the road database the provider reads.
 */
interface OfflineDatasetImporter {
    suspend fun import(regionId: String, packageFile: File, databaseFile: File)
}
