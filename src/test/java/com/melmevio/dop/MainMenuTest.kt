/*
 * Starts MainActivity through startMain and checks the menu fragment's banner pager fed by the
 * test server and its timed slide. It also checks the tiles and drawer items that open
 * WebViewFragment pages or leave the app through intents. The slide is posted on the main looper,
 * so clock moves that looper's time forward, while waitUntil covers server replies. replaceServer
 * changes the banner answer; a held answer is released by counting down answer. backToMenu presses
 * back and waits for the menu with a loaded pager.
 */
package com.melmevio.dop

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.webkit.WebView
import com.melmevio.dop.fragments.MainMenuFragment
import com.melmevio.dop.fragments.WebViewFragment
import com.melmevio.dop.services.DOPServices2
import com.melmevio.dop.views.ViewPagerCustomDuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The main menu's banners, the information pages and the buy tile. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest : StubServerTest() {
    private lateinit var activity: MainActivity

    private fun start() {
        activity = startMain()
    }

    private fun pager() = activity.findViewById<ViewPagerCustomDuration>(R.id.pagerContainer)
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun webView() = activity.findViewById<WebView>(R.id.webview)
    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time, such as the
     * next banner slide.
     */
    private fun clock(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun backToMenu() {
        activity.onBackPressed()
        waitUntil { shown() is MainMenuFragment && pager().adapter != null }
    }

    @Test
    fun bannersLoadAndSlideEveryFiveSecondsWrappingAfterTheLast() {
        start()
        assertEquals(3, pager().adapter!!.count)
        assertEquals("ยินดีต้อนรับสู่บริการสวัสดิการผู้สูงอายุ", pager().getChildAt(0).contentDescription)
        val indicator = activity.findViewById<View>(R.id.pageIndicator)
        // Four ticks of five seconds with three banners: the pager moves from 0 to 1, then 2,
        // wraps to 0, then 1, and the indicator's mCurrentPage must match after each tick.
        val pages = (1..4).map {
            clock(5000)
            assertEquals(pager().currentItem, ReflectionHelpers.getField<Int>(indicator, "mCurrentPage"))
            pager().currentItem
        }
        assertEquals(listOf(1, 2, 0, 1), pages)
    }

    @Test
    fun withTheServerDownTheFailureIsLoggedAndTheMenuStillWorks() {
        server.stop()
        activity = startMain(waitForBanners = false)
        // The failure is detected through the log lines under the FirebaseAnalytics tag that
        // contain DOPServices2.ERROR_EVENT.
        waitUntil { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains(DOPServices2.ERROR_EVENT) } }
        clock(5000)
        assertEquals(null, pager().adapter)
        activity.findViewById<View>(R.id.btNews).performClick()
        waitUntil { shown() is WebViewFragment }
    }

    // The slides stop while another screen has replaced the menu's view, and start again with the new view.
    @Test
    fun slidingStopsOnAnotherScreenAndStartsAgainAfterReturning() {
        start()
        val menu = shown() as MainMenuFragment
        activity.findViewById<View>(R.id.btLaw).performClick()
        waitUntil { shown() is WebViewFragment }
        // The menu fragment object remains but its view is gone, and its handler must hold no
        // pending banner task.
        assertEquals(null, menu.view)
        assertFalse(menu.viewPagerHandler!!.hasCallbacks(menu.bannerTransitionTask))
        // Time spent away is not counted: after returning, one period moves the fresh pager from 0
        // to 1.
        clock(5000)
        backToMenu()
        clock(5000)
        assertEquals(1, pager().currentItem)
    }

    private val noBanners = """{"result":1,"datas":[]}"""

    @Test
    fun withNoBannersTheMenuStaysStill() {
        replaceServer(noBanners)
        start()
        clock(5000)
        // Unlike the failure case, an empty list still sets an adapter, and a full period leaves
        // the menu in place.
        assertEquals(0, pager().adapter!!.count)
        assertTrue(shown() is MainMenuFragment)
    }

    // Banners that arrive after the menu's view is gone are dropped, not reported as a failure.
    @Test
    fun bannersArrivingAfterLeavingAreDropped() {
        replaceServer(noBanners, held = true)
        activity = startMain(waitForBanners = false)
        activity.findViewById<View>(R.id.btLaw).performClick()
        waitUntil { shown() is WebViewFragment }
        // Releases the held banner reply only now that the menu's view is gone.
        answer.countDown()
        // The reply comes asynchronously, so real time is allowed to pass before the main looper
        // is run.
        Thread.sleep(1000)
        clock(5000)
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains(DOPServices2.ERROR_EVENT) })
    }

    @Test
    fun informationPagesOpenFromTilesAndDrawer() {
        start()
        val tile = { id: Int -> activity.findViewById<View>(id).performClick() }
        val drawer = { id: Int -> activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0) }
        val pages = listOf(Triple(tile, R.id.btNews, AppSetting.url.news), Triple(tile, R.id.btStat, AppSetting.url.stat),
                Triple(tile, R.id.btCall, AppSetting.url.call), Triple(tile, R.id.btLaw, AppSetting.url.law),
                Triple(tile, R.id.btStory, AppSetting.url.story), Triple(drawer, R.id.nav_news, AppSetting.url.news),
                Triple(drawer, R.id.nav_stat, AppSetting.url.stat), Triple(drawer, R.id.nav_call, AppSetting.url.call),
                Triple(drawer, R.id.nav_contact, AppSetting.url.contact), Triple(drawer, R.id.nav_law, AppSetting.url.law),
                Triple(drawer, R.id.nav_story, AppSetting.url.story))
        // Each entry must load its AppSetting URL, and backing out must restore the menu before
        // the next entry opens.
        for ((open, id, url) in pages) {
            open(id)
            waitUntil { shown() is WebViewFragment }
            assertEquals(url, shadowOf(webView()).lastLoadedUrl)
            backToMenu()
        }
    }

    @Test
    fun backWalksThePageHistoryFirstAndOtherSchemesAndDownloadsLeaveTheApp() {
        start()
        activity.findViewById<View>(R.id.btNews).performClick()
        waitUntil { shown() is WebViewFragment }
        val web = shadowOf(webView())
        // An https link stays inside the WebView (false), while the tel link is taken over (true)
        // and sent out as an ACTION_VIEW intent.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(webView(), "https://portal.example/news/2"))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView(), "tel:1300"))
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "tel:1300", call.action to call.dataString)
        // On a device where no app takes such a link, the page stays.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView(), "tel:1300"))
        shadowOf(activity.application).checkActivities(false)
        web.downloadListener.onDownloadStart("https://portal.example/form.pdf", "", "", "application/pdf", 1)
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://portal.example/form.pdf", download.action to download.dataString)

        // With two history entries, back must call goBack on the WebView once and keep the page
        // shown.
        web.pushEntryToHistory(AppSetting.url.news)
        web.pushEntryToHistory("https://portal.example/news/2")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, web.goBackInvocations)
        assertTrue(shown() is WebViewFragment)
        backToMenu()
    }

    @Test
    fun buyWithoutTheShopAppOpensItsStorePage() {
        start()
        // No shop app is installed in the test environment, so the tile must fall back to the
        // store page URL.
        activity.findViewById<View>(R.id.btBuy).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to AppSetting.url.buy, intent.action to intent.dataString)
    }
}
