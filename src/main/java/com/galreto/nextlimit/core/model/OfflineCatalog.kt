/*
 * Wraps the offline package list, which is empty when no packages are given.
 */
package com.galreto.nextlimit.core.model

data class OfflineCatalog(
    val packages: List<OfflinePackage> = emptyList(),
)
