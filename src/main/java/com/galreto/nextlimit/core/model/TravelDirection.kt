/*
 * Travel direction along a segment; a null restriction direction matches either value.
 */
package com.galreto.nextlimit.core.model

enum class TravelDirection { FORWARD, BACKWARD }
