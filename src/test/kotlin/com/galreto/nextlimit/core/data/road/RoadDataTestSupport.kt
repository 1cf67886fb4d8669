package com.galreto.nextlimit.core.data.road

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path

/** Starts stubs/RoadDataStubServer.java (compiled as a test source, default package) on a free loopback port. */
internal fun startRoadDataStub(dataDir: Path, port: Int = 0): HttpServer =
    Class.forName("RoadDataStubServer")
        .getMethod("start", Int::class.javaPrimitiveType, Path::class.java)
        .invoke(null, port, dataDir) as HttpServer

internal fun HttpServer.endpoint(path: String = "") = RoadDataEndpoint("http://127.0.0.1:${address.port}$path")

/** Builds the worker under test until NextLimitWorkerFactory (which needs the offline classes) is in the build. */
internal fun workerFactory(create: (Context, WorkerParameters) -> ListenableWorker) = object : WorkerFactory() {
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
        create(appContext, workerParameters)
}
