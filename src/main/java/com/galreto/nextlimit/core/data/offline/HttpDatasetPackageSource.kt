/*
 * Streams a region package over HTTP into a file on the IO dispatcher, resuming from the bytes
 * already on disk when the server honours a Range request. Progress is reported after every buffer
 * with the running byte count and, when the server sends a length, the expected total.
 */
package com.galreto.nextlimit.core.data.offline

import com.galreto.nextlimit.core.domain.DispatcherProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

private const val TIMEOUT_MILLIS = 30_000

/**
 * Downloads a region package from the offline-data server into a file. A partly downloaded file
 * is resumed with a Range request; a server that ignores the range sends the whole package again.
 */
@Singleton
class HttpDatasetPackageSource @Inject constructor(
    private val endpoint: OfflineDataEndpoint,
    private val dispatcherProvider: DispatcherProvider,
) {
    suspend fun download(regionId: String, target: File, onProgress: (downloadedBytes: Long, totalBytes: Long?) -> Unit) =
        withContext(dispatcherProvider.io) {
            // Bytes already held from an earlier attempt; a missing file counts as 0.
            val existing = if (target.isFile) target.length() else 0L
            val connection = endpoint.packageUrl(regionId).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                // Asks only for the bytes from offset existing to the end, e.g. "bytes=4000-".
                if (existing > 0) connection.setRequestProperty("Range", "bytes=$existing-")
                val status = connection.responseCode
                // Only 200 (whole package) and 206 (the requested rest) are accepted; any other
                // status, such as 416 for a range past the end, throws.
                if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                    throw IOException("Offline-data server answered $status for package $regionId")
                }
                // 206 continues from the bytes held; 200 starts counting again from 0.
                var downloaded = if (status == HttpURLConnection.HTTP_PARTIAL) existing else 0L
                // The length of this response plus the bytes already counted, e.g. 4000 held +
                // 6000 sent = 10000; an unknown length (−1) gives null.
                val total = connection.contentLengthLong.takeIf { it >= 0 }?.plus(downloaded)
                target.parentFile?.mkdirs()
                // Appends only on 206; on 200 the file is truncated and rewritten.
                FileOutputStream(target, status == HttpURLConnection.HTTP_PARTIAL).use { output ->
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
                        while (true) {
                            // Checks for cancellation between reads, so a stopped download keeps
                            // the bytes written so far for the next resume.
                            coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            downloaded += read
                            // Called on the IO dispatcher, once per buffer read.
                            onProgress(downloaded, total)
                        }
                    }
                }
            } finally {
                // Runs on every exit, including an error status or a failed read.
                connection.disconnect()
            }
        }
}
