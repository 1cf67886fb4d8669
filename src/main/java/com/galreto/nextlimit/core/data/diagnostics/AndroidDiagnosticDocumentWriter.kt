/*
 * Runs the write on the IO dispatcher. Every failure, including a missing stream, comes back as a
 * failed Result instead of being thrown.
 */
package com.galreto.nextlimit.core.data.diagnostics

import android.content.Context
import android.net.Uri
import com.galreto.nextlimit.core.domain.DiagnosticDocumentWriter
import com.galreto.nextlimit.core.domain.DispatcherProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Writes the diagnostic text as UTF-8 to the document the user picked, replacing its content.
 */
class AndroidDiagnosticDocumentWriter @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val dispatchers: DispatcherProvider,
) : DiagnosticDocumentWriter {
    override suspend fun write(documentUri: String, content: String): Result<Unit> =
        withContext(dispatchers.io) {
            runCatching {
                // Mode wt opens the document for writing with truncation. If the resolver returns
                // no stream, an IOException is thrown so that it lands in the failed Result.
                val stream = context.contentResolver.openOutputStream(Uri.parse(documentUri), "wt")
                    ?: throw IOException("Cannot open $documentUri")
                // use closes the writer and the stream beneath it, even when write throws.
                stream.bufferedWriter(Charsets.UTF_8).use { writer -> writer.write(content) }
            }
        }
}
