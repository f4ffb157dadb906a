/*
 * Drives MainActivity under Robolectric against the stub server that StubServerTest starts fresh
 * for each test. It covers the welfare list, its detail screen, claims and the claim history page.
 * Most tests register and log in through the app's own services first. openWelfare then builds the
 * activity through a kept ActivityController, so later steps can recreate or destroy it. Network
 * replies arrive on other threads, so checks poll with waitUntil, which idles the main looper
 * between polls. The WebView shadow named in @Config records the history POST instead of loading
 * it.
 */
package com.melmevio.dop

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.melmevio.dop.adapter.WelfareFeedAdapter
import com.melmevio.dop.fragments.MyWelfareFragment
import com.melmevio.dop.fragments.MyWelfareMoreDetailFragment
import com.melmevio.dop.fragments.WebViewFragment
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.views.welfareFeed.WelfareFeedItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import android.support.v7.app.AlertDialog as SupportAlertDialog

/** ShadowWebView keeps no record of postUrl; this one keeps what was posted, and loads nothing. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Only the latest call is kept; a second postUrl overwrites both fields.
     */
    var postedUrl: String? = null
    var postedData: ByteArray? = null

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        postedUrl = url
        postedData = postData
    }
}

/** My welfare, its detail, claiming and the claim history; the screen is tall enough for four rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp", shadows = [PostRecordingWebView::class])
class WelfareTest : StubServerTest() {
    private lateinit var activity: MainActivity

    /**
     * The fragment currently in the container, or null before any is added.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun list() = activity.findViewById<RecyclerView>(R.id.welfareRecyclerView)
    /**
     * The i-th laid-out child. It matches adapter item i only while all rows are on screen, which
     * is why the h1000dp qualifier is used.
     */
    private fun row(i: Int) = list().getChildAt(i)
    /** Which of the request, done and waiting buttons the row shows. */
    private fun buttons(i: Int) = listOf(R.id.bt_welfare_request, R.id.bt_welfare_request_done, R.id.bt_welfare_request_waiting)
            .map { row(i).findViewById<View>(it).visibility == View.VISIBLE }
    /**
     * Casts to the support AlertDialog, so this throws if the latest dialog is a platform one.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as SupportAlertDialog
    private fun title(dialog: SupportAlertDialog) = dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString()

    /**
     * Kept so tests can recreate, pause, stop or destroy the same activity later.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Opens My welfare from its tile and waits for the four rows. */
    private fun openWelfare() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<View>(R.id.btMoney).performClick()
        // Rows come from a network reply, so the count is polled until all four are laid out.
        waitUntil { list()?.childCount == 4 }
    }

    /** Taps the request button of row [i], says yes, and returns the title of the dialog that follows. */
    private fun claim(i: Int): String {
        row(i).findViewById<View>(R.id.bt_welfare_request).performClick()
        // The dialog's identity is kept to tell the confirmation apart from the result dialog that
        // replaces it.
        val confirm = latestDialog()
        assertEquals("คุณยืนยันที่จะขอรับสิทธิใช่หรือไม่", title(confirm))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for any newer dialog, the result, and throws if none shows within the timeout.
        waitUntil { latestDialog() !== confirm }
        return title(latestDialog())
    }

    @Test
    fun loggedOutTheLoginDialogStartsLoginForAResult() {
        // No user is logged in here, so the tile shows the login-needed dialog instead of the
        // list.
        activity = startMain()
        activity.findViewById<View>(R.id.btMoney).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.login_needed), shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the tasks posted by the button click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component?.className)
        assertEquals(1234, started.requestCode)
    }

    @Test
    fun loggedInTheFourProgrammesShowWithTheirRequestButtons() {
        // The default birth date 2500-01-01 is Buddhist era: minus 543 gives 1957, so the stub
        // server finds the user over sixty and marks each programme eligible.
        registerAndLogin()
        openWelfare()
        val items = (list().adapter as WelfareFeedAdapter).itemList
        val icons = listOf(R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4)
        for (i in 0..3) {
            // The number shown is the 1-based position, and the expected icon follows the
            // position.
            assertEquals("${i + 1}", row(i).findViewById<TextView>(R.id.welfare_number).text)
            val logo = row(i).findViewById<ImageView>(R.id.wfImageLogo).drawable
            assertEquals(icons[i], shadowOf(logo).createdFromResId)
            assertEquals(items[i].name, row(i).findViewById<TextView>(R.id.wfContent).text)
            assertEquals(items[i].description, row(i).findViewById<TextView>(R.id.wfDescription).text)
            assertEquals(listOf(true, false, false), buttons(i))
        }
    }

    @Test
    fun underSixtyNoProgrammeOffersARequest() {
        // Born 2533-03-15 Buddhist era, which is 1990-03-15: under sixty, so every programme comes
        // back non-eligible and shows only the done button.
        registerAndLogin(OTHER_CITIZEN_ID, "2533-03-15")
        openWelfare()
        for (i in 0..3) assertEquals(listOf(false, true, false), buttons(i))
    }

    @Test
    fun moreDetailShowsThatProgrammesTextsAndIcon() {
        registerAndLogin()
        openWelfare()
        // The third item's detail must be non-null here, or the !! throws.
        val detail = (list().adapter as WelfareFeedAdapter).itemList[2].detail!!
        row(2).findViewById<View>(R.id.bt_more_detail).performClick()
        // Both checks are needed: the fragment is in place before its view is created.
        waitUntil { shown() is MyWelfareMoreDetailFragment && shown()!!.view != null }
        val texts = listOf(R.id.welfare_foryou_content, R.id.welfare_requirement_content, R.id.welfare_step_content)
                .map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf(detail.wfForyou, detail.wfRequirement, detail.wfStep), texts)
        val icon = activity.findViewById<ImageView>(R.id.wfForYouIcon).drawable
        // Row 2 is the third programme, so its icon is icon3.
        assertEquals(R.drawable.icon3, shadowOf(icon).createdFromResId)
    }

    @Test
    fun claimConfirmedShowsTheResultAndTheProgrammeAsProcessing() {
        registerAndLogin()
        openWelfare()
        assertEquals("ระบบได้ส่งคำขอของคุณไปยังเจ้าหน้าที่เรียบร้อยแล้ว", claim(0))
        // The stub server records the claim, so the programme's status becomes processing, which
        // the row shows as the waiting button.
        waitUntil { buttons(0) == listOf(false, false, true) }
    }

    @Test
    fun claimRefusedOrServerDownShowsTheFailure() {
        registerAndLogin()
        openWelfare()
        // Claimed elsewhere meanwhile: the server refuses a second claim of the same programme.
        DOPServices.instance.claimWelfare("2").blockingFirst()
        // Row 1 is welfare_id 2. The stub server refuses it as already claimed, and the app shows
        // its generic failure title.
        assertEquals("ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่", claim(1))
        // With nothing listening on the port, the claim fails to connect, and the same failure
        // title shows.
        server.stop()
        assertEquals("ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่", claim(2))
    }

    // Turned on the list, the screen comes back showing it, and a claim there refreshes it.
    @Test
    fun afterRotationTheListStaysAndAClaimRefreshesIt() {
        registerAndLogin()
        openWelfare()
        // recreate destroys the old instance, so the activity and its views must be read again.
        activity = controller.recreate().get()
        waitUntil { list()?.childCount == 4 }
        assertTrue(shown() is MyWelfareFragment)
        assertEquals("ระบบได้ส่งคำขอของคุณไปยังเจ้าหน้าที่เรียบร้อยแล้ว", claim(0))
        waitUntil { buttons(0) == listOf(false, false, true) }
    }

    @Test
    fun leavingWhileAClaimRunsShowsNoResultOnTheClosedScreen() {
        registerAndLogin()
        openWelfare()
        // The replacement server blocks every reply on the answer latch, so the claim stays in
        // flight while the screen closes.
        replaceServer("""{"success":true,"message":""}""", held = true)
        row(0).findViewById<View>(R.id.bt_welfare_request).performClick()
        val confirm = latestDialog()
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        // Releases the held reply only after the activity is destroyed.
        answer.countDown()
        // Gives the reply time to arrive on its network thread before the main looper runs its
        // callbacks.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // No result dialog replaced the confirmation, so the reply reached no closed screen.
        assertTrue(latestDialog() === confirm)
    }

    // A tap on more detail blocks further taps until the row is bound again, as a reused row is.
    @Test
    fun aRowBoundAgainTakesTapsAgain() {
        registerAndLogin()
        openWelfare()
        val row = row(0) as WelfareFeedItemView
        row.findViewById<View>(R.id.bt_more_detail).performClick()
        assertFalse(row.findViewById<View>(R.id.bt_more_detail).isClickable)
        // bindData is called directly, as the adapter would for a reused row, with a different
        // item.
        row.bindData((list().adapter as WelfareFeedAdapter).itemList[1])
        assertTrue(row.findViewById<View>(R.id.bt_more_detail).isClickable)
    }

    @Test
    fun historyPostsTheTokenAndTheServerListsTheClaims() {
        registerAndLogin()
        // A claim of programme 2 before opening, so the history page has exactly one row to list.
        DOPServices.instance.claimWelfare("2").blockingFirst()
        openWelfare()
        activity.findViewById<View>(R.id.bt_welfare_history).performClick()
        waitUntil { shown() is WebViewFragment }
        val web = Shadow.extract<PostRecordingWebView>(activity.findViewById(R.id.webview))
        val url = activity.getString(R.string.dop_api_host) + "/api/welfare/history"
        val body = "token=" + URLEncoder.encode(DOPApp.instance.token, "UTF-8")
        // The body is form-encoded, and the token is URL-encoded because it is sent as a form
        // field.
        assertEquals(url to body, web.postedUrl to String(web.postedData!!))

        // What the WebView would get back for that POST.
        val http = URL(web.postedUrl).openConnection() as HttpURLConnection
        // HttpURLConnection sends output as application/x-www-form-urlencoded by default, so the
        // stub server parses the body as form fields and finds the token.
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use { it.write(web.postedData!!) }
        val html = http.inputStream.use { String(it.readBytes()) }
        // Index 1 is welfare_id 2, the programme claimed above. The server escapes only &, <, >
        // and ", none of which the names contain, so the name appears unchanged in the HTML.
        val claimed = DOPServices.instance.myWelfare().blockingFirst().welfare[1].name
        assertTrue(html.contains(claimed))
    }
}
