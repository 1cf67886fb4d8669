/*
 * Each step a region's offline map can be in, from absent to installed or failed.
 */
package com.galreto.nextlimit.core.model

enum class OfflineMapLifecycle {
    NOT_INSTALLED,
    QUEUED,
    DOWNLOADING,
    VERIFYING,
    INSTALLING,
    INDEXING,
    PAUSED,
    UPDATE_AVAILABLE,
    INSTALLED,
    FAILED,
}
