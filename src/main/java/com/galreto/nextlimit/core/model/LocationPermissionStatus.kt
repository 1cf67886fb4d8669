/*
 * Location permission outcomes, separating precise from approximate grants and ordinary from
 * permanent denial.
 */
package com.galreto.nextlimit.core.model

enum class LocationPermissionStatus {
    NOT_REQUESTED,
    PRECISE,
    APPROXIMATE,
    DENIED,
    PERMANENTLY_DENIED,
}
