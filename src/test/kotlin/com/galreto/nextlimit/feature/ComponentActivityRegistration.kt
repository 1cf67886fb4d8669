/*
 * Before each test, this JUnit rule registers ComponentActivity with Robolectric's shadow package
 * manager so the compose rule can launch it. addActivityIfNotPresent lets the rule run again
 * without adding a second entry.
 */
package com.galreto.nextlimit.feature

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * The app manifest does not declare the host activity of createComposeRule(); this registers it
 * with Robolectric's package manager before the compose rule launches it (use a lower rule order).
 */
class ComponentActivityRegistration : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager)
            .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}
