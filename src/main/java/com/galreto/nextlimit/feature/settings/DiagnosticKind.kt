/*
 * Names become keys of the exported status object, so renaming them changes exports.
 */
package com.galreto.nextlimit.feature.settings

/** The subsystems the diagnostics screen rates, one status row each. */
enum class DiagnosticKind {
    POSITION,
    MAP_DATA,
    AUDIO,
    NETWORK,
}
