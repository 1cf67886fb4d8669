package com.galreto.nextlimit.feature.settings

/** A detail line; the value is already formatted for display and export. */
data class DiagnosticDetailUiState(
    val kind: DiagnosticDetailKind,
    val value: String,
)
