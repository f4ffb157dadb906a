/*
 * Tests the change-password form on the third tab of UserProfileActivity under Robolectric. Each
 * test logs in with registerAndLogin, opens the tab with openProfileScreen(2) and fills the three
 * password fields through submit. It then checks the field errors, the dialog shown and, through
 * logsIn, which password the server now accepts.
 */
package com.melmevio.dop

import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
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
import org.robolectric.shadows.ShadowAlertDialog

/** The third tab of the profile screen. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest : StubServerTest() {

    /**
     * Order is old, new, confirm; submit pairs its arguments with these ids by position, and the
     * masking test checks them in the same order.
     */
    private val fields = listOf(R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmNewPassword)

    /**
     * All three fields are set before the confirm tap, so each call replaces whatever an earlier
     * submit left in them.
     */
    private fun UserProfileActivity.submit(old: String, new: String, confirm: String) {
        fields.zip(listOf(old, new, confirm)).forEach { findViewById<EditText>(it.first).setText(it.second) }
        findViewById<Button>(R.id.btChgPswConfirm).performClick()
    }

    /**
     * Null means the field shows no error.
     */
    private fun UserProfileActivity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /**
     * Calls the service directly; blockingFirst waits for the first reply, so the result can be
     * asserted at once.
     */
    private fun logsIn(password: String) = DOPServices.instance.login(CITIZEN_ID, password).blockingFirst().success

    @Test
    fun rightOldPasswordChangesIt() {
        registerAndLogin()
        val activity = openProfileScreen(2)
        activity.submit(PASSWORD, "newpass1", "newpass1")
        assertEquals(activity.getString(R.string.SetNewPwd_ChgSuccess), shadowOf(shownDialog()).message)
        // The new password now logs in and the old one is refused.
        assertTrue(logsIn("newpass1"))
        assertFalse(logsIn(PASSWORD))
        assertDialogLeavesForMain(activity)
    }

    @Test
    fun leavingWhileTheChangeRunsShowsNothingOnTheClosedScreen() {
        registerAndLogin()
        val controller = Robolectric.buildActivity(UserProfileActivity::class.java).setup()
        val activity = openProfileScreen(2, controller)
        // held = true keeps the reply back until answer.countDown(), so the screen can be
        // destroyed while the change is still running.
        replaceServer("""{"success":true,"message":""}""", held = true)
        activity.submit(PASSWORD, "newpass1", "newpass1")
        controller.pause().stop().destroy()
        answer.countDown()
        // The sleep gives the released reply time to arrive, and idle runs the main-thread work it
        // posted; if the closed screen still reacted, a dialog would exist here.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun shortOrMismatchedNewPasswordIsRefusedOnItsField() {
        registerAndLogin()
        val activity = openProfileScreen(2)
        // Each request the screen sends adds a disposable, so an unchanged count means nothing was
        // sent.
        val requests = activity.disposables.size()
        // "abcd" is only 4 characters, which validatePassword refuses; confirm matches it, so only
        // the new field shows an error.
        activity.submit(PASSWORD, "abcd", "abcd")
        assertEquals(activity.getString(R.string.error_invalid_password), activity.error(R.id.etNewPassword))
        assertNull(activity.error(R.id.etConfirmNewPassword))
        activity.submit(PASSWORD, "newpass1", "newpass2")
        assertNull(activity.error(R.id.etNewPassword))
        assertEquals(activity.getString(R.string.error_password_mismatch), activity.error(R.id.etConfirmNewPassword))
        // Neither was sent: no request was added and the old password still logs in.
        assertEquals(requests, activity.disposables.size())
        assertTrue(logsIn(PASSWORD))
    }

    @Test
    fun wrongOldPasswordShowsServerMessage() {
        registerAndLogin()
        val activity = openProfileScreen(2)
        activity.submit("wrong-old", "newpass1", "newpass1")
        val dialog = shownDialog()
        // The server's message is shown unchanged.
        assertEquals("รหัสผ่านเดิมไม่ถูกต้อง", shadowOf(dialog).message)
        tapDialogButton()
        assertFalse(dialog.isShowing)
        // After a failure the screen stays open and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(logsIn(PASSWORD))
    }

    @Test
    fun showPasswordUnmasksAndMasks() {
        registerAndLogin()
        val activity = openProfileScreen(2)
        val masked = { fields.map { activity.findViewById<EditText>(it).transformationMethod is PasswordTransformationMethod } }
        assertEquals(listOf(true, true, true), masked())
        activity.findViewById<CheckBox>(R.id.checkbox_ShowPswSetNewPsw).performClick()
        assertEquals(listOf(false, false, false), masked())
        activity.findViewById<CheckBox>(R.id.checkbox_ShowPswSetNewPsw).performClick()
        assertEquals(listOf(true, true, true), masked())
    }
}
