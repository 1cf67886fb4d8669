package com.galreto.nextlimit.provider.osm.horizon

import com.galreto.nextlimit.core.model.ProviderConfidence

/**
 * Confidence of a community report that carries none of its own, e.g. one still pending.
 */
internal val DEFAULT_PENDING_COMMUNITY_CONFIDENCE = ProviderConfidence(0.5)

/**
 * The weakest of the given confidences; an unknown one is weaker than any known one.
 */
internal fun minimumConfidence(vararg confidences: ProviderConfidence): ProviderConfidence =
    confidences.firstOrNull { !it.isKnown } ?: confidences.min()
