/*
 * Failure causes an OfflineMapStatus can carry in its error field.
 */
package com.galreto.nextlimit.core.model

/**
 * Failure causes with a dedicated message; any other failure leaves the error null.
 */
enum class OfflineMapError {
    CHECKSUM_MISMATCH,
    INSUFFICIENT_STORAGE,
}
