/*
 * One status row; the export keys each status by its kind's name.
 */
package com.galreto.nextlimit.feature.settings

data class DiagnosticItemUiState(
    val kind: DiagnosticKind,
    val status: DiagnosticStatus,
)
