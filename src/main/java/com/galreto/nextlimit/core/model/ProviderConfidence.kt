/*
 * Wraps a confidence score that is range-checked once at construction, so every instance holds NaN
 * or a value in 0..1 and later code need not check again.
 */
package com.galreto.nextlimit.core.model

/**
 * Inclusive lower bound, also the value of NONE.
 */
private const val MINIMUM_CONFIDENCE = 0.0

/**
 * Inclusive upper bound, also the value of FULL.
 */
private const val MAXIMUM_CONFIDENCE = 1.0

/**
 * A confidence score between 0.0 and 1.0, both inclusive. NaN stands for an unknown confidence:
 * it is accepted at construction but reports isKnown = false, so callers must check isKnown before
 * comparing.
 */
data class ProviderConfidence(val value: Double) : Comparable<ProviderConfidence> {
    init {
        // NaN fails the range check, so it is let through explicitly; infinities and values
        // outside 0..1 throw IllegalArgumentException.
        require(value.isNaN() || value in MINIMUM_CONFIDENCE..MAXIMUM_CONFIDENCE) {
            "value must be NaN or between $MINIMUM_CONFIDENCE and $MAXIMUM_CONFIDENCE"
        }
    }

    /**
     * False only for NaN; both bounds count as known.
     */
    val isKnown: Boolean
        get() = !value.isNaN()

    /**
     * Orders by value. Double.compareTo places NaN above every number, so an unknown confidence
     * must be ruled out with isKnown first.
     */
    override fun compareTo(other: ProviderConfidence): Int = value.compareTo(other.value)

    /**
     * Both constants sit on the bounds, so building them always passes the init check.
     */
    companion object {
        val NONE = ProviderConfidence(MINIMUM_CONFIDENCE)
        val FULL = ProviderConfidence(MAXIMUM_CONFIDENCE)
    }
}
