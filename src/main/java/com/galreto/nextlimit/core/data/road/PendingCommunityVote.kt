package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.model.CommunityReportVote
import java.time.Instant

/**
 * A vote waiting for upload. The id is the vote's own, so an upload removes exactly the vote it
 * sent; eventId is the community report voted on.
 */
data class PendingCommunityVote(
    val id: String,
    val eventId: String,
    val vote: CommunityReportVote,
    val observedAt: Instant,
)
