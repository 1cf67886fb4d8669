/*
 * Names four UI states of a community report: idle, submitting, submitted and error.
 */
package com.galreto.nextlimit.feature.driving

enum class CommunityReportUiStatus {
    IDLE,
    SUBMITTING,
    SUBMITTED,
    ERROR,
}
