/*
 * Compile-time flag saying debug settings are available; it is fixed at true.
 */
package com.galreto.nextlimit.feature.settings

const val DEBUG_SETTINGS_AVAILABLE = true
