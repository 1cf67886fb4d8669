/*
 * Groups six dependencies (the session repository, location, speed-limit and speech sources, and
 * both driving session stores) into one constructor-injected holder, so a consumer receives them
 * all as public properties through a single parameter.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.LocationSource
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedLimitProvider
import javax.inject.Inject

class DrivingSessionUiInputs @Inject constructor(
    val repository: DriveSessionRepository,
    val locationSource: LocationSource,
    val speedLimitProvider: SpeedLimitProvider,
    val speechEngine: SpeechEngine,
    val runtimeStore: DrivingSessionRuntimeStore,
    val terminalStore: DrivingSessionTerminalStore,
)
