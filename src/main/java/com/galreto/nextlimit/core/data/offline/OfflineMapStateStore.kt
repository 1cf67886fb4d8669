/*
 * Keeps each offline region's OfflineMapStatus in a StateFlow map that is loaded from disk when
 * the store is built and rewritten as one whole JSON file on every save. publish changes only
 * memory, while update and remove change memory and then call save. save takes a snapshot of the
 * current map under a mutex on the IO dispatcher, so concurrent saves run one after another and
 * each writes the latest full map. Frequent progress changes can use publish and reach disk with
 * the next update or remove.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.core.model.OfflineMapError
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Status of each offline region (lifecycle, installed version, progress, error), kept in a JSON
 * file of the app's files. Progress is published at once and written with the next update.
 */
@Singleton
class OfflineMapStateStore @Inject constructor(
    @ApplicationContext context: Context,
    private val dispatcherProvider: DispatcherProvider,
    private val clock: Clock,
) {
    /**
     * Declared before mutableStatuses because read() in that initializer uses file, and Kotlin
     * runs property initializers in order.
     */
    private val file = File(context.filesDir, "offline/state.json")
    /**
     * Serializes saves so two writers never fill the same .tmp file at the same time.
     */
    private val writeMutex = Mutex()
    private val mutableStatuses = MutableStateFlow(read())

    val statuses: StateFlow<Map<String, OfflineMapStatus>> = mutableStatuses.asStateFlow()

    /**
     * A region with no entry gets a fresh status holding only its id, and that status is not added
     * to the map.
     */
    fun status(regionId: String): OfflineMapStatus = statuses.value[regionId] ?: OfflineMapStatus(regionId)

    /**
     * MutableStateFlow.update retries when another thread changed the map in between, so transform
     * can run more than once and must not have side effects.
     */
    fun publish(regionId: String, transform: (OfflineMapStatus) -> OfflineMapStatus) =
        mutableStatuses.update { it + (regionId to transform(it[regionId] ?: OfflineMapStatus(regionId))) }

    suspend fun update(regionId: String, transform: (OfflineMapStatus) -> OfflineMapStatus) {
        publish(regionId, transform)
        save()
    }

    suspend fun remove(regionId: String) {
        mutableStatuses.update { it - regionId }
        save()
    }

    suspend fun save() = withContext(dispatcherProvider.io) {
        writeMutex.withLock {
            val json = JSONObject()
            // Takes the map as it is once the lock is held, so a save started late still writes
            // every change published before it.
            mutableStatuses.value.values.forEach { json.put(it.regionId, it.toJson()) }
            file.parentFile?.mkdirs()
            val temp = File(file.path + ".tmp")
            // The file holds an object with savedAt and regions, and regions maps each region id
            // to that region's fields; read() ignores savedAt.
            temp.writeText(JSONObject().put("savedAt", clock.now().toString()).put("regions", json).toString())
            // The full document is written to the .tmp file before it is renamed over state.json,
            // so state.json does not hold a partial write.
            temp.renameTo(file)
        }
    }

    private fun read(): Map<String, OfflineMapStatus> {
        // On first launch there is no file, and the store starts empty.
        if (!file.isFile) return emptyMap()
        // A file without a regions object makes getJSONObject throw here, while the store is being
        // built.
        val regions = JSONObject(file.readText()).getJSONObject("regions")
        return regions.keys().asSequence().associateWith { regions.getJSONObject(it).toStatus(it) }
    }

    /**
     * org.json drops a key that is put with a null value, so null fields are absent from the file;
     * for example, error = null writes no "error" key.
     */
    private fun OfflineMapStatus.toJson() = JSONObject()
        .put("installedVersion", installedVersion)
        .put("lifecycle", lifecycle.name)
        .put("downloadedBytes", downloadedBytes)
        .put("totalBytes", totalBytes)
        .put("installationProgressPercent", installationProgressPercent)
        .put("indexingProgressPercent", indexingProgressPercent)
        .put("indexingStage", indexingStage?.name)
        .put("error", error?.name)

    /**
     * An absent key becomes null through has(), and downloadedBytes falls back to 0 through
     * optLong. lifecycle is required, and each enum value must match a current constant name, or
     * valueOf throws.
     */
    private fun JSONObject.toStatus(regionId: String) = OfflineMapStatus(
        regionId = regionId,
        installedVersion = optString("installedVersion").takeIf { has("installedVersion") },
        lifecycle = OfflineMapLifecycle.valueOf(getString("lifecycle")),
        downloadedBytes = optLong("downloadedBytes"),
        totalBytes = if (has("totalBytes")) getLong("totalBytes") else null,
        installationProgressPercent = if (has("installationProgressPercent")) getInt("installationProgressPercent") else null,
        indexingProgressPercent = if (has("indexingProgressPercent")) getInt("indexingProgressPercent") else null,
        indexingStage = if (has("indexingStage")) OfflineIndexingStage.valueOf(getString("indexingStage")) else null,
        error = if (has("error")) OfflineMapError.valueOf(getString("error")) else null,
    )
}
