/*
 * A car session that creates one limits screen per request and passes on the controller and
 * UI-state source it was given, so all its screens share them.
 */
package com.galreto.nextlimit.auto

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.service.driving.DrivingSessionController

/**
 * One connection to the car: opens the limits screen.
 */
class NextLimitCarSession(
    private val sessionController: DrivingSessionController,
    private val sessionUiStateSource: DrivingSessionUiStateSource,
) : Session() {
    override fun onCreateScreen(intent: Intent): Screen =
        NextLimitCarScreen(carContext, sessionController, sessionUiStateSource)
}
