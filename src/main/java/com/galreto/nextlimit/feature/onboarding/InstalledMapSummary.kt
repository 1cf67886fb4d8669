/*
 * Carries one installed map's id, display name and optional flag.
 */
package com.galreto.nextlimit.feature.onboarding

data class InstalledMapSummary(
    val id: String,
    val name: String,
    val flag: String?,
)
