/*
 * Two entry points: a recurring sync, and an immediate one for a single region id.
 */
package com.galreto.nextlimit.core.domain

/**
 * Schedules background syncs of dynamic road data for the installed regions.
 */
interface DynamicRoadDataSyncScheduler {
    fun schedulePeriodicSync()

    fun syncNow(regionId: String)
}
