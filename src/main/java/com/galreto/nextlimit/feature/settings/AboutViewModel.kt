/*
 * Serves fixed About content: uiState is a read-only view of a MutableStateFlow that nothing else
 * holds, so it never leaves its defaults.
 */
package com.galreto.nextlimit.feature.settings

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AboutViewModel @Inject constructor() : ViewModel() {
    val uiState: StateFlow<AboutUiState> = MutableStateFlow(AboutUiState()).asStateFlow()
}
