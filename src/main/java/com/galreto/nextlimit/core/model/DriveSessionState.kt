/*
 * Session lifecycle states; DriveSessionStateMachine decides which moves between them are allowed.
 */
package com.galreto.nextlimit.core.model

enum class DriveSessionState {
    IDLE,
    STARTING,
    ACTIVE,
    DEGRADED,
    STOPPING,
    ERROR;

    /**
     * True from STARTING through STOPPING; only IDLE and ERROR count as no session running.
     */
    val isRunning: Boolean
        get() = this != IDLE && this != ERROR
}
