package com.melmevio.dop

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The splash screen hands over after 3 s, to login or to the main screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun nextScreenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The splash timer runs on its own thread, on the real clock.
        waitUntil(6000) { shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing }
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun withoutTokenOpensLogin() {
        assertEquals(LoginActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun backDuringTheSplashOpensNothingLater() {
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        Thread.sleep(3500)
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity())
    }

    @Test
    fun withSavedTokenOpensMain() {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(DOPApp.cfg_sharepref_name, Context.MODE_PRIVATE)
                .edit().putString(DOPApp.cfg_token, "saved").commit()
        // DOPApp reads the saved token in onCreate; read it again as a new start would.
        DOPApp.instance.onCreate()
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }
}
