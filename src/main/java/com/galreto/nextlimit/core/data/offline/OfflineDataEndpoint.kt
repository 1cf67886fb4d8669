/*
 * Builds the catalog and package URLs of the offline-data server from one base URL, failing fast
 * when none is set.
 */
package com.galreto.nextlimit.core.data.offline

import java.net.URL
import java.net.URLEncoder

/**
 * Base URL of the offline-data server (region catalog and packages). It is a setting: a null or
 * blank base URL means no server is configured for this installation.
 */
class OfflineDataEndpoint(val baseUrl: String?) {
    val isConfigured: Boolean
        get() = !baseUrl.isNullOrBlank()

    val catalogUrl: URL
        get() = url("/offline/catalog.json")

    /**
     * The region id is URL-encoded, so characters such as "/" or spaces stay inside a single path
     * segment.
     */
    fun packageUrl(regionId: String): URL = url("/offline/packages/" + URLEncoder.encode(regionId, "UTF-8"))

    private fun url(path: String): URL =
        URL(requireNotNull(baseUrl?.takeIf { it.isNotBlank() }) { "No offline-data server configured" }.trimEnd('/') + path)

    companion object {
        /** System property that sets the base URL; without it the local stub server is used. */
        const val BASE_URL_PROPERTY = "nextlimit.offlineData.baseUrl"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8787"

        // The default applies only when the property is absent; a property set to blank gives an
        // endpoint that is not configured.
        fun fromSystemProperties(): OfflineDataEndpoint =
            OfflineDataEndpoint(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
    }
}
