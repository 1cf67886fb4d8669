/*
 * Holds the constant route string that names the onboarding destination.
 */
package com.galreto.nextlimit.feature.onboarding

object OnboardingDestination {
    const val ROUTE = "onboarding"
}
