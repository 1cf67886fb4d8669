/*
 * Two-value car connection state, with no intermediate connecting state.
 */
package com.galreto.nextlimit.core.model

enum class CarConnectionState {
    CONNECTED,
    DISCONNECTED,
}
