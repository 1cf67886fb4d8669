/*
 * Holds the road-data server's base URL and sends single HTTP requests to it through exchange.
 * Callers check isConfigured before scheduling work, and url() throws when no base URL is set.
 */
package com.galreto.nextlimit.core.data.road

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base URL of the road-data server (dynamic road data, community reports and votes). It is a
 * setting: a null or blank base URL means no server is configured for this installation.
 */
class RoadDataEndpoint(val baseUrl: String?) {
    val isConfigured: Boolean
        get() = !baseUrl.isNullOrBlank()

    /**
     * trimEnd removes trailing slashes, so a base ending in a slash joined with a path that starts
     * with one gives a single slash.
     */
    fun url(path: String): URL =
        URL(requireNotNull(baseUrl?.takeIf { it.isNotBlank() }) { "No road-data server configured" }.trimEnd('/') + path)

    companion object {
        /** System property that sets the base URL; without it the local stub server is used. */
        const val BASE_URL_PROPERTY = "nextlimit.roadData.baseUrl"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8787"

        // The default base URL is not blank, so an endpoint built here is configured unless the
        // property is set to a blank string.
        fun fromSystemProperties(): RoadDataEndpoint =
            RoadDataEndpoint(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
    }
}

/**
 * The header that carries the installation id on every request.
 */
internal const val INSTALLATION_ID_HEADER = "X-Installation-Id"

/**
 * Used for both the connect timeout and the read timeout, 15 seconds each.
 */
private const val TIMEOUT_MILLIS = 15_000

/**
 * Sends one request to the road-data server with the installation id and returns the response
 * body; an answer outside 2xx throws IOException.
 */
@Throws(IOException::class)
internal fun RoadDataEndpoint.exchange(
    method: String,
    path: String,
    installationId: String,
    jsonBody: String? = null,
): String {
    // Without a base URL, url() throws IllegalArgumentException before any connection is opened.
    val connection = url(path).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = method
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        connection.setRequestProperty(INSTALLATION_ID_HEADER, installationId)
        connection.setRequestProperty("Accept", "application/json")
        if (jsonBody != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The body is written as UTF-8 bytes, and closing the stream ends the upload before
            // the status is read.
            connection.outputStream.use { it.write(jsonBody.toByteArray(Charsets.UTF_8)) }
        }
        // Reading responseCode sends the request and waits for the answer.
        val status = connection.responseCode
        // For example, a 404 throws here with the status code, the method and the path in its
        // message.
        if (status !in 200..299) throw IOException("Road-data server answered $status for $method $path")
        return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    } finally {
        // Runs on every path, including after a timeout or the IOException above.
        connection.disconnect()
    }
}
