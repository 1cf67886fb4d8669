/*
 * Keeps the offline-data server's region catalog as a StateFlow, filled from a cache file in the
 * app's files or from a network refresh. cached() loads the file lazily, and refresh() downloads
 * and parses the JSON, then rewrites the file and updates the flow. Both switch to the IO
 * dispatcher and share parse(), which turns the JSON into OfflinePackage entries.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflinePackage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Applied to the connect and the read separately, so a slow catalog fetch can take longer than
 * this in all.
 */
private const val TIMEOUT_MILLIS = 15_000

/**
 * The region catalog of the offline-data server. The last catalog fetched is kept in the app's
 * files and read from there until the next refresh.
 */
@Singleton
class OfflineCatalogRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val endpoint: OfflineDataEndpoint,
    private val dispatcherProvider: DispatcherProvider,
) {
    private val cacheFile = File(context.filesDir, "offline/catalog.json")
    /**
     * An empty package list also means "not loaded yet" to cached().
     */
    private val mutableCatalog = MutableStateFlow(OfflineCatalog())

    val catalog: StateFlow<OfflineCatalog> = mutableCatalog.asStateFlow()

    /**
     * The catalog held, read from the cache file when nothing is held yet.
     */
    suspend fun cached(): OfflineCatalog = withContext(dispatcherProvider.io) {
        // A held catalog with packages is never read from the file again; an empty one is, on
        // every call while the file exists.
        if (mutableCatalog.value.packages.isEmpty() && cacheFile.isFile) {
            // An unreadable or malformed cache file makes this throw, and the held catalog stays
            // as it was.
            mutableCatalog.value = parse(cacheFile.readText())
        }
        mutableCatalog.value
    }

    suspend fun refresh(): OfflineCatalog = withContext(dispatcherProvider.io) {
        val connection = endpoint.catalogUrl.openConnection() as HttpURLConnection
        val json = try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            val status = connection.responseCode
            // Redirects and other non-200 answers throw before anything is read.
            if (status != HttpURLConnection.HTTP_OK) throw IOException("Offline-data server answered $status for the catalog")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        // Parsing comes first, so a malformed answer leaves both the cache file and the held
        // catalog unchanged.
        val catalog = parse(json)
        cacheFile.parentFile?.mkdirs()
        // The raw JSON is stored, so cached() parses it again the same way.
        cacheFile.writeText(json)
        mutableCatalog.value = catalog
        catalog
    }

    private fun parse(json: String): OfflineCatalog {
        // "packages", and each entry's id, name, releaseId and size, are required, and a missing
        // one throws JSONException; iso3166_1 may be absent and becomes an empty list.
        val packages = JSONObject(json).getJSONArray("packages")
        return OfflineCatalog(
            (0 until packages.length()).map { index ->
                val entry = packages.getJSONObject(index)
                OfflinePackage(
                    id = entry.getString("id"),
                    name = entry.getString("name"),
                    iso3166_1 = entry.optJSONArray("iso3166_1").strings(),
                    releaseId = entry.getString("releaseId"),
                    size = entry.getLong("size"),
                    sha256 = entry.optString("sha256").takeIf { it.isNotEmpty() },
                )
            },
        )
    }

    /**
     * Reads the entries with getString, so a non-string entry throws.
     */
    private fun JSONArray?.strings(): List<String> =
        if (this == null) emptyList() else (0 until length()).map { getString(it) }
}
