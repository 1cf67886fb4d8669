/*
 * Lists the allowed GPS replay speeds, each with its integer multiplier from 1 to 10.
 */
package com.galreto.nextlimit.core.model

enum class GpsReplayPlaybackSpeed(val multiplier: Int) {
    X1(1),
    X2(2),
    X5(5),
    X10(10)
}
