/*
 * Downloads a region's bundle through the shared exchange and parses it with dynamicRoadDataGson.
 */
package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.withContext

/**
 * Fetches a region's dynamic road data bundle from the road-data server:
 * GET {base}/road-data/regions/{regionId}/dynamic.
 */
class HttpDynamicRoadDataRemoteSource @Inject constructor(
    private val endpoint: RoadDataEndpoint,
    private val installationIdStore: CommunityInstallationIdStore,
    private val dispatchers: DispatcherProvider,
) : DynamicRoadDataRemoteSource {
    override suspend fun fetch(regionId: String): DynamicRoadDataBundle = withContext(dispatchers.io) {
        // The region id is form-encoded, so a slash in it cannot add a path segment.
        val path = "/road-data/regions/${URLEncoder.encode(regionId, "UTF-8")}/dynamic"
        // A non-2xx answer throws IOException, and synchronize turns it into a failed Result.
        val json = endpoint.exchange("GET", path, installationIdStore.get())
        // Rebuilt through the constructor so the bundle's own checks run on what Gson read.
        dynamicRoadDataGson.fromJson(json, DynamicRoadDataBundle::class.java).copy()
    }
}
