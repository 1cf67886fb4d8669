package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport
import java.time.Instant

/**
 * A configurable destination for community report submissions.
 */
interface CommunityReportRemoteSource {
    /** Returns `false` when no destination is configured for this installation. */
    val isConfigured: Boolean

    /** Submits a community road report. */
    suspend fun submit(report: CommunityRoadReport)

    /** Submits a vote on a community report. */
    suspend fun vote(eventId: String, vote: CommunityReportVote, observedAt: Instant)
}
