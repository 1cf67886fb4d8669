/*
 * Reports the location permission state and whether precise location is granted.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.LocationPermissionStatus

interface PermissionManager {
    fun getLocationPermissionStatus(
        hasRequestedBefore: Boolean,
        shouldShowRationale: Boolean
    ): LocationPermissionStatus

    fun hasPreciseLocationPermission(): Boolean
}
