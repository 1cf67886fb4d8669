/*
 * Pairs a speed limit with its confidence and source; UNKNOWN is the shared value for no limit at
 * all.
 */
package com.galreto.nextlimit.core.model

/**
 * A resolved speed limit; a null value means the limit is unknown.
 */
data class SpeedLimitInfo(
    val value: SpeedLimit?,
    val confidence: ProviderConfidence,
    val source: SpeedLimitSource = SpeedLimitSource.UNKNOWN,
) {
    companion object {
        val UNKNOWN = SpeedLimitInfo(
            value = null,
            confidence = ProviderConfidence.NONE,
            source = SpeedLimitSource.UNKNOWN,
        )
    }
}
