/*
 * Health states a data provider can report, from starting up to unavailable.
 */
package com.galreto.nextlimit.core.model

enum class ProviderHealth {
    INITIALIZING,
    READY,
    DEGRADED,
    UNAVAILABLE,
}
