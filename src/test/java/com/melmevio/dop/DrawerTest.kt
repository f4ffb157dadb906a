/*
 * Checks that the main drawer's menu follows the login state and that its logout item ends the
 * session. It compares the visibility of the login, profile and logout items before and after
 * registerAndLogin.
 */
package com.melmevio.dop

import android.content.Context
import android.support.design.widget.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main drawer follows the login state, and logout ends the session. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest : StubServerTest() {

    /**
     * Visibility of login, profile and logout, in that order.
     */
    private fun visible(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.nav_view).menu.let { menu ->
        listOf(R.id.nav_login, R.id.nav_profile, R.id.nav_logout).map { menu.findItem(it).isVisible }
    }

    @Test
    fun loggedOutShowsOnlyLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf(true, false, false), visible(activity))
    }

    @Test
    fun loggedInShowsProfileAndLogoutWhichEndsTheSession() {
        registerAndLogin()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf(false, true, true), visible(activity))

        // Runs the logout item's action as a tap on it would.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        assertEquals(false, DOPApp.instance.isLoggedIn())
        // Logout must also remove the stored token, not just the session held by DOPApp.
        val pref = activity.getSharedPreferences(DOPApp.cfg_sharepref_name, Context.MODE_PRIVATE)
        assertNull(pref.getString(DOPApp.cfg_token, null))
        // Logout leads to LoginActivity and closes the main screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
