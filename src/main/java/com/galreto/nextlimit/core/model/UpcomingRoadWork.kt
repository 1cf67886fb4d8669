/*
 * Pairs a road-work zone with a segment, confidence and distance; NaN, infinite or negative
 * distances fail construction.
 */
package com.galreto.nextlimit.core.model

data class UpcomingRoadWork(val roadWork: RoadWorkZone, val distanceMeters: Double, val segmentId: String, val confidence: ProviderConfidence) { init { require(distanceMeters.isFinite() && distanceMeters >= 0.0) } }
