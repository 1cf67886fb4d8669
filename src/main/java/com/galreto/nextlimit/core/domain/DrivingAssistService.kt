/*
 * Exposes driving-assist state as a StateFlow, so new collectors immediately receive the latest
 * value.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DrivingAssistState
import kotlinx.coroutines.flow.StateFlow

/**
 * Publishes the latest driving-assist state; null until the first one is computed.
 */
interface DrivingAssistService {
    val state: StateFlow<DrivingAssistState?>
}
