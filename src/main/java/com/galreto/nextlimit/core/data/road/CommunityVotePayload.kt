package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.model.CommunityReportVote
import java.time.Instant

/**
 * Carries one vote with its timestamp: the body of a vote upload.
 */
internal data class CommunityVotePayload(
    val vote: CommunityReportVote,
    val timestamp: Instant,
)
