/*
 * Follows a choice made in the profile screen's drawer back to the main screen.
 * chooseInProfileDrawer starts the profile screen for a result from MainActivity's drawer and
 * builds a new UserProfileActivity from the recorded request intent. It then picks an item and
 * feeds the profile's result back to MainActivity. Choosing the profile item again leaves the
 * screen open; any other item finishes it with RESULT_OK, carrying the item id in the nav extra,
 * or with no data for logout.
 */
package com.melmevio.dop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import com.melmevio.dop.fragments.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer of the profile screen, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class ProfileDrawerTest : StubServerTest() {

    /**
     * Triggers a drawer item through the menu itself, so the drawer never has to be opened.
     */
    private fun Activity.choose(itemId: Int) =
            findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)

    /** Opens the profile screen from the main screen, chooses [itemId] in its drawer and hands its result back. */
    private fun chooseInProfileDrawer(itemId: Int): MainActivity {
        registerAndLogin()
        val main = startMain()
        main.choose(R.id.nav_profile)
        // Robolectric only records a start for result, so the profile screen is built by hand from
        // the recorded intent.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(UserProfileActivity.REQ_NORMAL, request.requestCode)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, request.intent).setup().get()
        // Profile is the screen already shown, so it stays.
        profile.choose(R.id.nav_profile)
        assertFalse(profile.isFinishing)

        profile.choose(itemId)
        assertTrue(profile.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
        val data: Intent? = shadowOf(profile).resultIntent
        if (itemId == R.id.nav_logout) assertNull(data) else assertEquals(itemId, data!!.getIntExtra("nav", -1))
        // Hands the profile's result to MainActivity as onActivityResult would receive it, then
        // idles the main looper so any fragment change it queues has run.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun chosenItemOpensOnMainScreen() {
        val main = chooseInProfileDrawer(R.id.nav_news)
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(page is WebViewFragment)
        assertEquals("news", page!!.tag)
    }

    @Test
    fun logoutThereLogsOut() {
        val main = chooseInProfileDrawer(R.id.nav_logout)
        assertFalse(DOPApp.instance.isLoggedIn())
        val pref = RuntimeEnvironment.getApplication().getSharedPreferences(DOPApp.cfg_sharepref_name, Context.MODE_PRIVATE)
        assertNull(pref.getString(DOPApp.cfg_token, null))
        // Logging out from the profile drawer must also send the main screen to login and finish
        // it.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }
}
