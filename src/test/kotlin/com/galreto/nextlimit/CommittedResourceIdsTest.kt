package com.galreto.nextlimit

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import com.galreto.nextlimit.feature.onboarding.R as OnboardingR
import com.galreto.nextlimit.feature.settings.R as SettingsR
import com.galreto.nextlimit.service.driving.R as DrivingServiceR

/** The committed R.java files keep their numeric ids: aapt must put each resource there. */
@RunWith(AndroidJUnit4::class)
class CommittedResourceIdsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun committedIdsResolveToTheirOwnResources() {
        assertEquals("About", context.getString(SettingsR.string.about_title))
        assertEquals("NextLimit is running", context.getString(DrivingServiceR.string.driving_notification_title))
        assertEquals(
            "Limit: 50 · Next: 30 in 200 m",
            context.getString(DrivingServiceR.string.driving_notification_current_and_upcoming_pattern, "50", "30 in 200 m"),
        )
        assertEquals("Know the limit ahead", context.getString(OnboardingR.string.onboarding_anticipation_title))
        assertNotNull(context.getDrawable(DrivingServiceR.drawable.ic_nextlimit_notification))
    }
}
