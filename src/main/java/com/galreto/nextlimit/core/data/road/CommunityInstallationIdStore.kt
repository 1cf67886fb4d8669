/*
 * Supplies a per-installation identifier kept under the app's files directory. A stored value is
 * reused when its trimmed text passes the pattern. Otherwise a random UUID is created and saved.
 * Reading and creating share one lock, so concurrent callers in this process get the same value.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

internal const val INSTALLATION_ID_FILE = "road-data/community/installation-id"

/**
 * Checks only length and allowed characters, not where the hyphens sit.
 */
internal val INSTALLATION_ID_PATTERN =
    Regex("^[0-9a-fA-F-]{36}$")

@Singleton
class CommunityInstallationIdStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val file = File(context.filesDir, INSTALLATION_ID_FILE)
    private val lock = Any()

    @Throws(IOException::class)
    fun get(): String = synchronized(lock) {
        val current = file.takeIf { candidate -> candidate.isFile }
            ?.readText()
            ?.trim()
            ?.takeIf { it.matches(INSTALLATION_ID_PATTERN) }
        // A missing file or text that fails the pattern leads to a new identifier. A read error
        // propagates as IOException.
        current ?: create()
    }

    // Writes to a staging file first, then moves it into place.
    private fun create(): String {
        val identifier = UUID.randomUUID().toString()
        file.parentFile?.mkdirs()
        val staging = File(file.parentFile, "${file.name}.staging")
        staging.writeText(identifier)
        // If the rename fails, the file is overwritten by copying. That fallback counts as
        // published only when deleting the staging file also succeeds.
        val published = staging.renameTo(file) || run {
            staging.copyTo(file, overwrite = true)
            staging.delete()
        }
        check(published) { "Unable to persist community installation id" }
        return identifier
    }
}
