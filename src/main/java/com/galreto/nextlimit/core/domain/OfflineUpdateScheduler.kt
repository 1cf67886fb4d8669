/*
 * A single call both schedules and cancels: enabled false cancels the check, true schedules it
 * under the given network policy.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.OfflineUpdateNetworkPolicy

/**
 * Schedules the periodic offline map update check, or cancels it when disabled.
 */
interface OfflineUpdateScheduler {
    fun schedule(enabled: Boolean, networkPolicy: OfflineUpdateNetworkPolicy)
}
