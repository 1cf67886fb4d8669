/*
 * A user's vote on a community report: confirm or dispute.
 */
package com.galreto.nextlimit.core.model

enum class CommunityReportVote {
    CONFIRM,
    DISPUTE,
}
