package com.galreto.nextlimit.core.domain

/**
 * Each write's outcome comes back as a Result.
 */
interface DiagnosticDocumentWriter {
    /**
     * Writes textual diagnostic content to the document at `documentUri`.
     */
    suspend fun write(documentUri: String, content: String): Result<Unit>
}
