/*
 * Bundles one decision input with a speed-limit change and the limits before and after that
 * change.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitChange

internal data class KnownChange(
    val input: DecisionInput,
    val change: SpeedLimitChange,
    val currentLimit: SpeedLimit,
    val targetLimit: SpeedLimit,
)
