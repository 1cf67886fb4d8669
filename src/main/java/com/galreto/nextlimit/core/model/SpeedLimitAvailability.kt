/*
 * Reports whether speed-limit data is ready, absent or invalid.
 */
package com.galreto.nextlimit.core.model

enum class SpeedLimitAvailability {
    READY,
    NO_DATASET,
    INVALID_DATASET,
}
