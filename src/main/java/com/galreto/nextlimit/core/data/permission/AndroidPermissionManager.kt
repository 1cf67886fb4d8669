/*
 * Answers location permission questions from the system's grant state. A fine grant outranks a
 * coarse one, and only when neither is granted do the caller's flags choose the kind of refusal.
 */
package com.galreto.nextlimit.core.data.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.galreto.nextlimit.core.domain.PermissionManager
import com.galreto.nextlimit.core.model.LocationPermissionStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Reads the location grants from the system. Without a grant, the caller's two flags tell a
 * first request, a refusal that can be asked again, and a permanent refusal apart.
 */
class AndroidPermissionManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : PermissionManager {
    /**
     * For example, no grant, asked before and no rationale gives PERMANENTLY_DENIED. A coarse
     * grant alone gives APPROXIMATE, whatever the flags say.
     */
    override fun getLocationPermissionStatus(
        hasRequestedBefore: Boolean,
        shouldShowRationale: Boolean
    ): LocationPermissionStatus = when {
        isGranted(Manifest.permission.ACCESS_FINE_LOCATION) -> LocationPermissionStatus.PRECISE
        isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) -> LocationPermissionStatus.APPROXIMATE
        !hasRequestedBefore -> LocationPermissionStatus.NOT_REQUESTED
        shouldShowRationale -> LocationPermissionStatus.DENIED
        else -> LocationPermissionStatus.PERMANENTLY_DENIED
    }

    /**
     * Checks only the fine location grant; a coarse grant alone returns false.
     */
    override fun hasPreciseLocationPermission(): Boolean = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
