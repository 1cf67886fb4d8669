/*
 * Identifies three essential onboarding options covering voice and driving-screen behaviour.
 */
package com.galreto.nextlimit.feature.onboarding

enum class OnboardingEssentialOption {
    VOICE_ANNOUNCEMENTS,
    KEEP_DRIVING_SCREEN_ON,
    AUTO_OPEN_DRIVING_SCREEN,
}
