/*
 * Car app service whose injected controller and UI-state source reach every car session it opens.
 */
package com.galreto.nextlimit.auto

import android.content.pm.ApplicationInfo
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import com.galreto.nextlimit.service.driving.DrivingSessionController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Android Auto entry: shows the running session's limits on the car screen and starts or stops the
 * same session the phone controls.
 */
@AndroidEntryPoint
class NextLimitCarAppService : Hilt_NextLimitCarAppService() {
    @Inject
    lateinit var sessionController: DrivingSessionController

    @Inject
    lateinit var sessionUiStateSource: DrivingSessionUiStateSource

    /** Debug builds accept any host; release builds only the hosts the car app library lists. */
    override fun createHostValidator(): HostValidator =
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }

    /**
     * Each connection gets a new session, but all sessions share the two injected objects, so a
     * start or stop from the car reaches the same controller instance.
     */
    override fun onCreateSession(): Session = NextLimitCarSession(sessionController, sessionUiStateSource)
}
