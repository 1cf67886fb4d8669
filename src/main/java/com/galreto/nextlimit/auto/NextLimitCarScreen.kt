/*
 * Car screen that turns the session's UI state into a pane with two rows and one action. A
 * coroutine bound to the started state watches the UI state and calls invalidate(), which makes
 * the host ask onGetTemplate again. That method reads only the latest value, so missed
 * intermediate states do not matter.
 */
package com.galreto.nextlimit.auto

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galreto.nextlimit.R
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedUnit
import com.galreto.nextlimit.service.driving.DrivingSessionController
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The current and the next limit of the session, with one action that starts or stops it. The
 * template is rebuilt whenever the session's UI state changes while the screen is started.
 */
class NextLimitCarScreen(
    carContext: CarContext,
    private val sessionController: DrivingSessionController,
    private val sessionUiStateSource: DrivingSessionUiStateSource,
) : Screen(carContext) {
    init {
        lifecycleScope.launch {
            // Collection stops when the screen leaves STARTED and starts again when it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                sessionUiStateSource.uiState.collect { invalidate() }
            }
        }
    }

    override fun onGetTemplate(): Template {
        val state = sessionUiStateSource.uiState.value
        val unknown = carContext.getString(R.string.car_limit_unknown)
        // Example: a next limit of 50 km/h at distance 149.6 gives the distance string built from
        // "50 km/h" and 150. A limit without a distance shows only the limit, and no limit shows
        // the unknown text.
        val next = state.nextLimit?.let { limit ->
            state.distanceToNextLimit?.let {
                carContext.getString(R.string.car_next_limit_distance, format(limit), it.roundToInt())
            } ?: format(limit)
        } ?: unknown
        // A running session offers stop and a stopped one offers start, so the title and listener
        // always match the state read above.
        val action = if (state.sessionState.isRunning) {
            Action.Builder()
                .setTitle(carContext.getString(R.string.car_stop_session))
                .setOnClickListener { sessionController.stopSession() }
                .build()
        } else {
            Action.Builder()
                .setTitle(carContext.getString(R.string.car_start_session))
                .setOnClickListener { sessionController.startSession() }
                .build()
        }
        val pane = Pane.Builder()
            .addRow(
                Row.Builder()
                    .setTitle(carContext.getString(R.string.car_current_limit))
                    .addText(state.currentLimit?.let(::format) ?: unknown)
                    .build(),
            )
            .addRow(Row.Builder().setTitle(carContext.getString(R.string.car_next_limit)).addText(next).build())
            .addAction(action)
            .build()
        return PaneTemplate.Builder(pane)
            .setHeader(Header.Builder().setTitle(carContext.getString(R.string.app_name)).build())
            .build()
    }

    /**
     * Only MILES_PER_HOUR prints mph and every other unit prints km/h, so a limit of 30 in mph
     * reads "30 mph".
     */
    private fun format(limit: SpeedLimit): String =
        "${limit.value} ${if (limit.unit == SpeedUnit.MILES_PER_HOUR) "mph" else "km/h"}"
}
