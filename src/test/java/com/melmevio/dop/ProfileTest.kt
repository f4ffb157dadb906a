/*
 * Shared helpers that drive UserProfileActivity and its alert dialogs, also used by other tests,
 * plus tests of the profile tab, the health tab and the cancel buttons of all three tabs.
 * openProfileScreen waits until both the profile fields and the health tab have loaded before
 * switching tabs. Each update is checked twice: the success dialog on screen, and the stored
 * values read back from the server through DOPServices. Each successful update and each confirmed
 * cancel ends in assertDialogLeavesForMain, which taps OK and expects MainActivity to start.
 */
package com.melmevio.dop

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.melmevio.dop.fragments.HealthFragment
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.services.DOPServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The profile screen once its first two tabs have loaded, switched to [tab] through the bottom bar. */
fun openProfileScreen(tab: Int = 0,
        controller: ActivityController<UserProfileActivity> = Robolectric.buildActivity(UserProfileActivity::class.java).setup()): UserProfileActivity {
    val activity = controller.get()
    // first throws unless a HealthFragment is already attached, so the pager must have created the
    // health tab when the screen started.
    val health = activity.supportFragmentManager.fragments.first { it is HealthFragment }
    waitUntil {
        // Loaded means the citizen ID field has been filled in and the health tab's progress bar
        // has been hidden again.
        activity.findViewById<EditText>(R.id.etProfileCitizenId).text.isNotEmpty() &&
                health.view!!.findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE
    }
    val navigation = activity.findViewById<BottomNavigationViewEx>(R.id.navigation)
    // Selects through the bottom bar rather than the pager, so the bar's own listener has to move
    // the ViewPager.
    navigation.selectedItemId = navigation.menu.getItem(tab).itemId
    waitUntil { activity.findViewById<ViewPager>(R.id.container).currentItem == tab }
    return activity
}

/** The alert dialog showing now, waiting for the server's reply that opens it. */
fun shownDialog(): AlertDialog {
    // The dialog opens only after an asynchronous reply, so until then the latest dialog is null
    // or one that is not showing.
    waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    return ShadowAlertDialog.getLatestAlertDialog()
}

/** Taps [button] of the showing dialog; the dialog runs its click on the main looper. */
fun tapDialogButton(button: Int = DialogInterface.BUTTON_POSITIVE) {
    shownDialog().getButton(button).performClick()
    // performClick only queues the dialog's handler; idling the main looper runs it before the
    // caller asserts anything.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps OK in the showing dialog; the activity must then start MainActivity and finish. */
fun assertDialogLeavesForMain(activity: UserProfileActivity) {
    tapDialogButton()
    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    assertTrue(activity.isFinishing)
}

/** The profile and health tabs, and the cancel of all three tabs. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : StubServerTest() {

    private fun UserProfileActivity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun UserProfileActivity.text(id: Int) = findViewById<EditText>(id).text.toString()

    @Test
    fun profileLoadsAndUpdates() {
        registerAndLogin()
        val activity = openProfileScreen()
        assertEquals(CITIZEN_ID, activity.text(R.id.etProfileCitizenId))
        // The five fields are joined into one string, so a mismatch shows all the values at once.
        assertEquals("นาย สมชาย ใจดี 2500-01-01 0812345678", listOf(R.id.etProfilePreName, R.id.etProfileName,
                R.id.etProfileLastName, R.id.etProfileBirthdate, R.id.etProfileTel).joinToString(" ") { activity.text(it) })

        activity.edit(R.id.etProfileTel, "0898765432")
        activity.edit(R.id.etProfileAddrNum, "12/3")
        activity.edit(R.id.etProfileTumbol, "บางรัก")
        activity.edit(R.id.etProfileAmpur, "เขตบางรัก")
        activity.findViewById<Button>(R.id.btProfileConfirm).performClick()
        val dialog = shownDialog()
        assertEquals(activity.getString(R.string.userProfile_ChgSuccess), shadowOf(dialog).message)

        // Reads the profile back from the server with the session token, to prove that the update
        // was stored and not just shown.
        val saved = DOPServices.instance.getProfile(DOPServicesModel.ProfileRequestModel(DOPApp.instance.token!!)).blockingFirst()
        assertEquals(listOf("0898765432", "12/3", "บางรัก", "เขตบางรัก"), listOf(saved.tel, saved.address_no, saved.tumbol, saved.ampur))
        assertDialogLeavesForMain(activity)
    }

    @Test
    fun refusedProfileUpdateShowsToast() {
        registerAndLogin()
        val activity = openProfileScreen()
        // The server no longer knows the session, so it refuses the update with its message.
        DOPApp.instance.token = "expired"
        activity.findViewById<Button>(R.id.btProfileConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("ไม่พบข้อมูลผู้ใช้ กรุณาเข้าสู่ระบบใหม่", ShadowToast.getTextOfLatestToast())
        // After a refusal there is no success dialog and the activity stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun healthLoadsAndUpdates() {
        registerAndLogin()
        // Seeds the health record on the server before the screen opens; the first true flag is
        // the one that must tick cbHealthIsDisabled below.
        DOPServices.instance.updateHealth(DOPApp.instance.token!!, "เพนิซิลลิน", "", "", "", "", "", "", "", "",
                true, false, false, false, false, false, false).blockingFirst()
        val activity = openProfileScreen(1)
        assertEquals("เพนิซิลลิน", activity.text(R.id.etHealthDrugAllergy))
        assertTrue(activity.findViewById<CheckBox>(R.id.cbHealthIsDisabled).isChecked)

        val fields = listOf(R.id.etHealthDrugAllergy, R.id.etHealthHospital, R.id.etHealthContactName, R.id.etHealthContactTel)
        fields.zip(listOf("ไม่มี", "โรงพยาบาลศิริราช", "สมหญิง", "0811111111")).forEach { activity.edit(it.first, it.second) }
        // Clicks toggle the boxes: is_disabled goes from true to false and social security from
        // false to true, while right_etc is never touched.
        activity.findViewById<CheckBox>(R.id.cbHealthIsDisabled).performClick()
        activity.findViewById<CheckBox>(R.id.cbHealthRightSocialSecurity).performClick()
        activity.findViewById<Button>(R.id.btHealthConfirm).performClick()
        val dialog = shownDialog()
        assertEquals(activity.getString(R.string.healthProfile_ChgSuccess), shadowOf(dialog).message)

        val saved = DOPServices.instance.getHealth(DOPServicesModel.HealthRequestModel(DOPApp.instance.token!!)).blockingFirst()
        assertEquals(listOf("ไม่มี", "โรงพยาบาลศิริราช", "สมหญิง", "0811111111"),
                listOf(saved.drug_allergy, saved.hospital, saved.contact_name, saved.contact_tel))
        assertEquals(listOf(false, true, false), listOf(saved.is_disabled, saved.right_social_security, saved.right_etc))
        assertDialogLeavesForMain(activity)
    }

    @Test
    fun cancelOnEveryTabAsksThenLeaves() {
        registerAndLogin()
        val cancels = listOf(R.id.btProfileCancel, R.id.btHealthCancel, R.id.btChgPswCancel)
        // Each tab gets a fresh activity; its cancel button is first declined and then confirmed.
        for (tab in 0..2) {
            val activity = openProfileScreen(tab)
            activity.findViewById<Button>(cancels[tab]).performClick()
            // Declining keeps the screen; confirming leaves it.
            tapDialogButton(DialogInterface.BUTTON_NEGATIVE)
            assertNull(shadowOf(activity).nextStartedActivity)
            assertFalse(activity.isFinishing)
            activity.findViewById<Button>(cancels[tab]).performClick()
            // The second click opens a new dialog, whose message must be the cancel question.
            assertEquals(activity.getString(R.string.cancel_btn_dialog_detail), shadowOf(shownDialog()).message)
            assertDialogLeavesForMain(activity)
        }
    }
}
