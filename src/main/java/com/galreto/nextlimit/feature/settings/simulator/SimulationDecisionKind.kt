/*
 * Lists three decision kinds: wait, speak and skip.
 */
package com.galreto.nextlimit.feature.settings.simulator

enum class SimulationDecisionKind {
    WAIT,
    SPEAK,
    SKIP
}
