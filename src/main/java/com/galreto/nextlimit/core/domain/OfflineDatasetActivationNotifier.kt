/*
 * Declares a suspending callback that is invoked to signal that offline datasets have changed.
 */
package com.galreto.nextlimit.core.domain

interface OfflineDatasetActivationNotifier {
    suspend fun datasetsChanged()
}
