/*
 * Holds a compile-time flag, currently true, for drive simulator availability.
 */
package com.galreto.nextlimit

internal const val DRIVE_SIMULATOR_AVAILABLE: Boolean = true
