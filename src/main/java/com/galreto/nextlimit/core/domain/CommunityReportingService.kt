/*
 * A suspending contract for submitting a community report of a given type, optionally with a speed
 * limit, and for validating an event; both return their outcome wrapped in Result.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.SpeedLimit

public interface CommunityReportingService {
    public suspend fun submit(
        type: CommunityReportType,
        reportedSpeedLimit: SpeedLimit? = null,
    ): Result<CommunityRoadReport>

    public suspend fun validate(eventId: String, stillPresent: Boolean): Result<Unit>
}
