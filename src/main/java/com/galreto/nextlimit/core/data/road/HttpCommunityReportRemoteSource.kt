/*
 * Sends community reports and votes to the road-data server as Gson JSON on the IO dispatcher.
 * Every request carries the installation id, and a non-2xx answer from exchange reaches the caller
 * as an IOException.
 */
package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.CommunityReportVote
import com.galreto.nextlimit.core.model.CommunityRoadReport
import java.net.URLEncoder
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Sends community reports (POST {base}/community/reports) and votes
 * (POST {base}/community/reports/{eventId}/votes) to the road-data server, each with this
 * installation's id.
 */
class HttpCommunityReportRemoteSource @Inject constructor(
    private val endpoint: RoadDataEndpoint,
    private val installationIdStore: CommunityInstallationIdStore,
    private val dispatchers: DispatcherProvider,
) : CommunityReportRemoteSource {
    /**
     * Delegates to the endpoint, so it is false exactly when no base URL is set.
     */
    override val isConfigured: Boolean
        get() = endpoint.isConfigured

    override suspend fun submit(report: CommunityRoadReport) {
        withContext(dispatchers.io) {
            // The response body is read but not used.
            endpoint.exchange("POST", REPORTS_PATH, installationIdStore.get(), dynamicRoadDataGson.toJson(report))
        }
    }

    override suspend fun vote(eventId: String, vote: CommunityReportVote, observedAt: Instant) {
        withContext(dispatchers.io) {
            // URLEncoder uses form encoding, so an eventId containing a slash stays a single path
            // segment, and a space is sent as a plus sign.
            endpoint.exchange(
                "POST",
                "$REPORTS_PATH/${URLEncoder.encode(eventId, "UTF-8")}/votes",
                installationIdStore.get(),
                dynamicRoadDataGson.toJson(CommunityVotePayload(vote, observedAt)),
            )
        }
    }

    private companion object {
        const val REPORTS_PATH = "/community/reports"
    }
}
