/*
 * Sealed set of four onboarding events; only ApplyLanguage carries data, so exhaustive when-checks
 * must handle all four.
 */
package com.galreto.nextlimit.feature.onboarding

sealed interface OnboardingEvent {
    data class ApplyLanguage(val languageTag: String) : OnboardingEvent
    data object RequestLocationPermission : OnboardingEvent
    data object OpenApplicationSettings : OnboardingEvent
    data object Completed : OnboardingEvent
}
