/*
 * Describes one entry of the offline catalog. Construction rejects a blank id or releaseId and a
 * negative size with IllegalArgumentException; zero size, an empty country list and a missing
 * checksum all pass.
 */
package com.galreto.nextlimit.core.model

/**
 * One downloadable region of the offline catalog. iso3166_1 lists the ISO 3166-1 alpha-2 codes of
 * the countries it covers; size is in bytes and sha256 the hex SHA-256 of the package file.
 */
data class OfflinePackage(
    val id: String,
    val name: String,
    val iso3166_1: List<String>,
    val releaseId: String,
    val size: Long,
    val sha256: String? = null,
) {
    init {
        require(id.isNotBlank()) { "id must not be blank" }
        require(releaseId.isNotBlank()) { "releaseId must not be blank" }
        require(size >= 0L) { "size must not be negative" }
    }
}
