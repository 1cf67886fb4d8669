/*
 * Shared helpers for the road-data tests: starting the stub server by reflection, building an
 * endpoint for it, and building the app's NextLimitWorkerFactory with only the road-data
 * dependencies filled in, so any other provider throws if it is requested.
 */
package com.galreto.nextlimit.core.data.road

import com.galreto.nextlimit.core.data.offline.NextLimitWorkerFactory
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path

/** Starts stubs/RoadDataStubServer.java (compiled as a test source, default package) on a free loopback port. */
internal fun startRoadDataStub(dataDir: Path, port: Int = 0): HttpServer =
    Class.forName("RoadDataStubServer")
        .getMethod("start", Int::class.javaPrimitiveType, Path::class.java)
        .invoke(null, port, dataDir) as HttpServer

/**
 * Adds path after the server's bound port. An empty path gives the stub root; any other path
 * points at a route the stub may not serve.
 */
internal fun HttpServer.endpoint(path: String = "") = RoadDataEndpoint("http://127.0.0.1:${address.port}$path")

/** The app's worker factory, given what the road-data workers need. */
internal fun roadDataWorkerFactory(
    synchronizer: DefaultDynamicRoadDataSynchronizer? = null,
    dynamicRoadData: FileDynamicRoadDataRepository? = null,
    communityReports: FileCommunityReportRepository? = null,
) = NextLimitWorkerFactory(
    { error("unused") }, { error("unused") }, { error("unused") }, { error("unused") },
    { synchronizer!! }, { error("unused") }, { dynamicRoadData!! }, { communityReports!! },
)
