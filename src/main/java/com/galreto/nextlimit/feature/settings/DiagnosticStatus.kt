/*
 * Each row holds one of these; the export writes the name as it stands.
 */
package com.galreto.nextlimit.feature.settings

enum class DiagnosticStatus {
    READY,
    INITIALIZING,
    WARNING,
    ERROR,
}
