package com.galreto.nextlimit.core.model

/**
 * What the last horizon pass analyzed, for diagnostics. stopReason is the name of the reason the
 * pass stopped.
 */
data class HorizonDiagnostics(
    val analyzedSegmentCount: Int,
    val analyzedDistanceMeters: Double,
    val branchConfidence: ProviderConfidence,
    val stopReason: String,
)
