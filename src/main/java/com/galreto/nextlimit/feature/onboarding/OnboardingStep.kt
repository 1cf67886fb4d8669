/*
 * Lists the seven onboarding steps; declaration order runs from LANGUAGE to READY.
 */
package com.galreto.nextlimit.feature.onboarding

enum class OnboardingStep {
    LANGUAGE,
    ANTICIPATION,
    PARALLEL_USE,
    LOCATION,
    VOICE_TEST,
    MAP_DATA,
    READY,
}
