/*
 * EXPORTING refuses new exports; the writer's result ends it as SUCCESS or ERROR.
 */
package com.galreto.nextlimit.feature.settings

enum class DiagnosticExportStatus {
    IDLE,
    EXPORTING,
    SUCCESS,
    ERROR,
}
