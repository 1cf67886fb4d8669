/*
 * Accepts a package file only when its length equals the catalog size and, if the catalog gives a
 * SHA-256, when its digest matches ignoring case; the hash is computed only after the size
 * matches.
 */
package com.galreto.nextlimit.core.data.offline

import com.galreto.nextlimit.core.model.OfflinePackage
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject

/**
 * Checks a downloaded package against the catalog entry before it is imported: the size, and the
 * SHA-256 where the catalog gives one.
 */
class OfflineDatasetValidator @Inject constructor() {
    fun isValid(offlinePackage: OfflinePackage, file: File): Boolean =
        file.isFile && file.length() == offlinePackage.size &&
            (offlinePackage.sha256 == null || sha256(file).equals(offlinePackage.sha256, ignoreCase = true))

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters for SHA-256.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
