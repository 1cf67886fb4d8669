/*
 * Holds the current dynamic road data bundle in memory and in a JSON file under the app's files.
 * It loads the file when the repository is built, and store writes the file before publishing the
 * new bundle.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Keeps the current dynamic road data bundle in the app's files as JSON and publishes it.
 */
@Singleton
class FileDynamicRoadDataRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val dispatchers: DispatcherProvider,
) : DynamicRoadDataSource {
    private val bundleFile = File(context.filesDir, "road-data/dynamic/current.json")
    /**
     * Loaded from disk during construction, so collectors see a bundle read from disk from the
     * first value on.
     */
    private val state = MutableStateFlow(read())

    override val current: StateFlow<DynamicRoadDataBundle> = state.asStateFlow()

    /**
     * Runs on the IO dispatcher, because it writes files.
     */
    suspend fun store(bundle: DynamicRoadDataBundle) = withContext(dispatchers.io) {
        bundleFile.parentFile?.mkdirs()
        // Writes to a staging file first, then moves or copies it over the target.
        val staging = File(bundleFile.parentFile, "${bundleFile.name}.staging")
        staging.writeText(dynamicRoadDataGson.toJson(bundle))
        // If rename fails, the staging file is copied over the target and then deleted, and the
        // check passes when that delete succeeds. When the check fails it throws
        // IllegalStateException, and state is left unchanged.
        check(staging.renameTo(bundleFile) || staging.copyTo(bundleFile, overwrite = true).let { staging.delete() }) {
            "Unable to persist dynamic road data"
        }
        // The bundle is published only after the file has been written.
        state.value = bundle
    }

    // A missing, unreadable or malformed file counts as no dynamic data.
    private fun read(): DynamicRoadDataBundle = runCatching {
        // The copy() call runs inside runCatching, so an exception it throws also gives EMPTY.
        dynamicRoadDataGson.fromJson(bundleFile.readText(), DynamicRoadDataBundle::class.java).copy()
    }.getOrDefault(DynamicRoadDataBundle.EMPTY)
}
