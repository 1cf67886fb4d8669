/*
 * Runs the whole installation of one region: it downloads or resumes the package file, checks it
 * with the validator, and imports it into a staging database. The staging file is then moved into
 * the region's folder, and every region database is merged into the file the provider opens. Each
 * step is passed to the caller's report function as a transform of the region's status, so the
 * caller decides where the status lives. activationMutex makes the final move and merge of one
 * install or uninstall finish before another begins. install() turns failures into a FAILED status
 * and a false result, but it rethrows cancellation.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.OfflineDatasetActivationNotifier
import com.galreto.nextlimit.core.domain.OfflineDatasetImporter
import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.core.model.OfflineMapError
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.OfflinePackage
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Duration
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private const val TAG = "OfflineInstaller"

/**
 * Name of each region's own database, and with ".new" appended the staging file that the import
 * writes.
 */
private const val REGION_DATABASE = "road-segments.db"

/**
 * Installs a region: downloads its package (resuming a partial download), validates it against the
 * catalog, imports it into the region's own road database, then merges every installed region into
 * the database the provider reads and tells the provider through OfflineDatasetActivationNotifier.
 * Each step is reported as a change of the region's status.
 */
@Singleton
class OfflineDatasetInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
    private val packageSource: HttpDatasetPackageSource,
    private val importer: OfflineDatasetImporter,
    private val drivingAssistService: OfflineDrivingAssistService,
    private val validator: OfflineDatasetValidator,
    private val dispatcherProvider: DispatcherProvider,
    private val clock: Clock,
) {
    private val activationNotifier: OfflineDatasetActivationNotifier = drivingAssistService
    private val regionsDir = File(context.filesDir, "offline/regions")
    private val downloadsDir = File(context.filesDir, "offline/downloads")
    /**
     * Held around moving a region database into place and rebuilding the merged database, so an
     * install and an uninstall never rebuild it at the same time.
     */
    private val activationMutex = Mutex()

    /**
     * True once the region is installed; false when it failed, with the failure in its status.
     */
    suspend fun install(
        offlinePackage: OfflinePackage,
        report: ((OfflineMapStatus) -> OfflineMapStatus) -> Unit,
    ): Boolean {
        val regionId = offlinePackage.id
        // The release id is part of the file name, so a partial file of an older release is never
        // taken as part of this one.
        val download = File(File(downloadsDir, regionId), "${offlinePackage.releaseId}.osm.pbf")
        val startedAt = clock.now()
        try {
            // A partial download of another release cannot be resumed.
            withContext(dispatcherProvider.io) {
                // Deletes every other file in this region's download folder, such as a package of
                // another release.
                download.parentFile?.listFiles()?.filter { it != download }?.forEach { it.delete() }
            }
            // Clears the progress and the error of any earlier attempt; a resumed download shows
            // its held bytes right away.
            report {
                it.copy(
                    lifecycle = OfflineMapLifecycle.DOWNLOADING, downloadedBytes = download.length(), totalBytes = offlinePackage.size,
                    installationProgressPercent = null, indexingProgressPercent = null, indexingStage = null, error = null,
                )
            }
            // A file that already has the catalog size skips the download; its content is still
            // checked by the validator below.
            if (download.length() != offlinePackage.size) {
                // Free space is compared with the bytes still missing, e.g. a 500 MB package with
                // 200 MB held needs 300 MB; mkdirs runs first so usableSpace is measured on a
                // folder that exists.
                if (withContext(dispatcherProvider.io) { downloadsDir.mkdirs(); downloadsDir.usableSpace } < offlinePackage.size - download.length()) {
                    report { it.copy(lifecycle = OfflineMapLifecycle.FAILED, error = OfflineMapError.INSUFFICIENT_STORAGE) }
                    return false
                }
                packageSource.download(regionId, download) { downloaded, total ->
                    report { it.copy(downloadedBytes = downloaded, totalBytes = total ?: offlinePackage.size) }
                }
            }
            report { it.copy(lifecycle = OfflineMapLifecycle.VERIFYING) }
            if (!withContext(dispatcherProvider.io) { validator.isValid(offlinePackage, download) }) {
                // The bad file is deleted and the byte count reset, so the next attempt downloads
                // from the start.
                download.delete()
                report { it.copy(lifecycle = OfflineMapLifecycle.FAILED, downloadedBytes = 0L, error = OfflineMapError.CHECKSUM_MISMATCH) }
                return false
            }
            val regionDir = File(regionsDir, regionId)
            // The import writes to this staging file; the region's database is replaced only after
            // the import has finished, so a failed import leaves the previous one in place.
            val staging = File(regionDir, "$REGION_DATABASE.new")
            withContext(dispatcherProvider.io) { regionDir.mkdirs() }
            report { it.copy(lifecycle = OfflineMapLifecycle.INDEXING, indexingStage = OfflineIndexingStage.PREPARING_NODES, indexingProgressPercent = 0) }
            // A country code is passed only when the package lists exactly one; none or several
            // give null.
            importer.import(regionId, download, staging, offlinePackage.iso3166_1.singleOrNull()) { stage, percent ->
                report { it.copy(indexingStage = stage, indexingProgressPercent = percent) }
            }
            report { it.copy(lifecycle = OfflineMapLifecycle.INSTALLING, indexingStage = null, indexingProgressPercent = null, installationProgressPercent = 0) }
            activationMutex.withLock {
                // A failed rename throws IllegalStateException, which the generic catch below
                // turns into FAILED.
                withContext(dispatcherProvider.io) { check(staging.renameTo(File(regionDir, REGION_DATABASE))) { "Cannot move $staging" } }
                activate { percent -> report { it.copy(installationProgressPercent = percent) } }
            }
            // The package is removed once the region is active; installing the same release again
            // downloads it again.
            withContext(dispatcherProvider.io) { download.delete() }
            report {
                // A fresh status drops every progress field and error of this run and keeps only
                // the installed release.
                OfflineMapStatus(regionId, installedVersion = offlinePackage.releaseId, lifecycle = OfflineMapLifecycle.INSTALLED)
            }
            Log.i(TAG, "$regionId ${offlinePackage.releaseId} installed in ${Duration.between(startedAt, clock.now()).seconds} s")
            return true
        } catch (cancelled: CancellationException) {
            // Rethrown so that a stopped worker is not recorded as a failed install.
            throw cancelled
        } catch (failure: Exception) {
            Log.w(TAG, "Installing $regionId failed", failure)
            // A null error marks a failure with no more specific OfflineMapError.
            report { it.copy(lifecycle = OfflineMapLifecycle.FAILED, error = null) }
            return false
        }
    }

    /**
     * Drops a partial download, so the next download starts over.
     */
    suspend fun discardDownload(regionId: String) = withContext(dispatcherProvider.io) {
        // Deletes the whole download folder of the region, whatever release it held.
        File(downloadsDir, regionId).deleteRecursively()
        Unit
    }

    /**
     * Removes the region's road data and package, and activates the remaining regions.
     */
    suspend fun uninstall(regionId: String) {
        discardDownload(regionId)
        activationMutex.withLock {
            // The region's folder is deleted under the mutex, so it cannot vanish in the middle of
            // another merge.
            withContext(dispatcherProvider.io) { File(regionsDir, regionId).deleteRecursively() }
            activate { }
        }
    }

    /**
     * Builds the provider's database from every installed region (a region imported later wins
     * where two share a segment), swaps it in, and tells the provider to reopen it.
     */
    private suspend fun activate(onProgress: (Int) -> Unit) {
        withContext(dispatcherProvider.io) {
            // Sorted by the database files' modification times, oldest first, so the newest region
            // is merged last and its rows replace those of earlier regions.
            val regionDatabases = regionsDir.listFiles().orEmpty()
                .map { File(it, REGION_DATABASE) }
                .filter { it.isFile }
                .sortedBy { it.lastModified() }
            // Path of the database the provider reads; the merge is built beside it in a ".new"
            // file.
            val active = AndroidRoadSegmentStore(context).databaseFile
            val next = File(active.path + ".new")
            if (regionDatabases.isEmpty()) {
                // With no regions left, the provider's database is removed and the provider is
                // still told below.
                active.delete()
            } else {
                // The oldest region database is copied whole as the base, so its tables and schema
                // come along; the others only add to its segments table.
                regionDatabases.first().copyTo(next, overwrite = true)
                SQLiteDatabase.openDatabase(next.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                    regionDatabases.drop(1).forEachIndexed { index, regionDatabase ->
                        db.execSQL("ATTACH DATABASE ? AS region", arrayOf(regionDatabase.path))
                        // SELECT * relies on every region's segments table having the same columns
                        // in the same order.
                        db.execSQL("INSERT OR REPLACE INTO segments SELECT * FROM region.segments")
                        db.execSQL("DETACH DATABASE region")
                        // The copied base is not counted, e.g. three databases report 33 and 66
                        // here, and 100 below.
                        onProgress((index + 1) * 100 / regionDatabases.size)
                    }
                }
                // The active file is replaced only after every region has been merged into the new
                // one.
                check(next.renameTo(active)) { "Cannot move $next" }
            }
            onProgress(100)
        }
        // Runs after the new file is in place and outside the IO context, so the provider reopens
        // the finished database.
        activationNotifier.datasetsChanged()
    }
}
