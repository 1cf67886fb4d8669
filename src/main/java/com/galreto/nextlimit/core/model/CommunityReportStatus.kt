/*
 * Lifecycle of a community report: pending, confirmed or expired.
 */
package com.galreto.nextlimit.core.model

enum class CommunityReportStatus {
    PENDING,
    CONFIRMED,
    EXPIRED,
}
