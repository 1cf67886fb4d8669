package com.galreto.nextlimit.feature.settings

/**
 * Defaults show every measured subsystem as initializing, no details and no export yet.
 */
data class DiagnosticsUiState(
    val items: List<DiagnosticItemUiState> = listOf(
        DiagnosticItemUiState(DiagnosticKind.POSITION, DiagnosticStatus.INITIALIZING),
        DiagnosticItemUiState(DiagnosticKind.MAP_DATA, DiagnosticStatus.INITIALIZING),
        DiagnosticItemUiState(DiagnosticKind.NETWORK, DiagnosticStatus.INITIALIZING),
    ),
    val details: List<DiagnosticDetailUiState> = emptyList(),
    val exportStatus: DiagnosticExportStatus = DiagnosticExportStatus.IDLE,
)
