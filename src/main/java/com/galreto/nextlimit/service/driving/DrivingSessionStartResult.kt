package com.galreto.nextlimit.service.driving

/**
 * Result of trying to start a driving session.
 */
enum class DrivingSessionStartResult {
    /**
     * A start was requested; the session need not be running yet.
     */
    REQUESTED,
    ALREADY_RUNNING,
    PRECISE_LOCATION_REQUIRED,
    NOT_ALLOWED,
}
