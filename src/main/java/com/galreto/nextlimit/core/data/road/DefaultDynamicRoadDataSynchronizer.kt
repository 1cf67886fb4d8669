/*
 * Fetches a region's bundle from the remote source, removes entries already expired at the clock's
 * current time, and stores the result in FileDynamicRoadDataRepository. Any exception from the
 * fetch or the store comes back as a failed Result instead of being thrown.
 */
package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DynamicRoadDataSynchronizer
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fetches a region's bundle, keeps what has not expired at the clock's time, stores it and
 * returns it as the outcome of the sync.
 */
@Singleton
class DefaultDynamicRoadDataSynchronizer @Inject constructor(
    private val remoteSource: DynamicRoadDataRemoteSource,
    private val repository: FileDynamicRoadDataRepository,
    private val clock: Clock,
) : DynamicRoadDataSynchronizer {
    override suspend fun synchronize(regionId: String): Result<DynamicRoadDataBundle> = runCatching {
        val fetched = remoteSource.fetch(regionId)
        // Read once, so every list is filtered against the same instant.
        val now = clock.now()
        // Entries that start later stay: they become active on their own at validFrom.
        val valid = fetched.copy(
            restrictions = fetched.restrictions.filter { now.isBefore(it.validUntil) },
            roadWorks = fetched.roadWorks.filter { now.isBefore(it.validUntil) },
            communityReports = fetched.communityReports.filter { report ->
                report.validUntil?.let(now::isBefore) ?: true
            },
        )
        // The repository stores only the filtered bundle, and the same bundle is returned as the
        // result.
        repository.store(valid)
        valid
    }
}
