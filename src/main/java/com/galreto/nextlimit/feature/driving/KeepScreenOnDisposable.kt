/*
 * Puts a view's stored keep-screen-on flag back when a Compose disposable effect ends.
 */
package com.galreto.nextlimit.feature.driving

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

private class KeepScreenOnDisposable(
    private val view: View,
    private val previousKeepScreenOn: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // Restores the stored value rather than forcing false, so a flag that was already on stays
        // on.
        view.keepScreenOn = previousKeepScreenOn
    }
}
