/*
 * Marks a safety zone ahead by id and distance; a blank id also throws IllegalArgumentException.
 */
package com.galreto.nextlimit.core.model

/**
 * Distance must be finite and at least zero, otherwise construction throws.
 */
data class UpcomingSafetyZone(val id: String, val distanceMeters: Double, val confidence: ProviderConfidence) {
    init {
        require(id.isNotBlank())
        require(distanceMeters.isFinite() && distanceMeters >= 0.0)
    }
}
