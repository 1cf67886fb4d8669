/*
 * A suspending store for community road reports: submit returns a CommunityRoadReport, vote
 * records a vote on an event with its observation time, and pending lists reports.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport

import java.time.Instant

public interface CommunityReportRepository {
    public suspend fun submit(report: CommunityRoadReport): CommunityRoadReport

    public suspend fun vote(eventId: String, vote: CommunityReportVote, observedAt: Instant)

    public suspend fun pending(): List<CommunityRoadReport>
}
