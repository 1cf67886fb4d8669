/*
 * Outcomes of the promotional policy; only Announce carries the variant id to play.
 */
package com.galreto.nextlimit.core.domain

sealed interface PromotionalDecision {
    data object NotEligible : PromotionalDecision

    data object Wait : PromotionalDecision

    data class Announce(val variantId: String) : PromotionalDecision
}
