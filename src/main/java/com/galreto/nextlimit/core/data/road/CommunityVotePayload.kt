package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.model.CommunityReportVote
import java.time.Instant

/**
 * Carries one vote with its timestamp; visible only in this file.
 */
private data class CommunityVotePayload(
    val vote: CommunityReportVote,
    val timestamp: Instant,
)
