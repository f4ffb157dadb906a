/*
 * Drives LoginActivity under Robolectric against the test server by filling the citizen ID and
 * password fields and clicking sign-in. It then checks what the activity started, its result code,
 * the saved preferences, field errors and snackbars. Most tests first call registerAndLogin and
 * then DOPApp logout, so a known account exists on the server while the app holds no session. The
 * activity is built lazily once per test and is shared by logIn, startedClass and shownFragment.
 * Server replies arrive asynchronously, so checks that depend on them go through waitUntil.
 */
package com.melmevio.dop

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.design.R as DesignR
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melmevio.dop.fragments.ForgotPasswordFragment
import com.melmevio.dop.fragments.LoginFragment
import com.melmevio.dop.fragments.RegisterFragment
import com.melmevio.dop.services.DOPServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : StubServerTest() {

    /**
     * Built on first use, so a test can register and log out on the server before the screen is
     * created.
     */
    private val activity: LoginActivity by lazy {
        Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun logIn(id: String, password: String) {
        activity.findViewById<EditText>(R.id.etCitizenId).setText(id)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<Button>(R.id.email_sign_in_button).performClick()
    }

    /**
     * nextStartedActivity removes the recorded intent, so a second call returns the next one or
     * null.
     */
    private fun startedClass() = shadowOf(activity).nextStartedActivity?.component?.className

    // Turned on the register form, the screen comes back showing that form alone.
    @Test
    fun afterRotationTheShownFormStays() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.btRegister).performClick()
        // Runs the fragment transaction queued by the click, so the register form is in place
        // before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        val rotated = controller.recreate().get()
        assertTrue(rotated.supportFragmentManager.findFragmentById(R.id.fragment_container) is RegisterFragment)
    }

    @Test
    fun rightPasswordSavesSessionAndOpensMain() {
        registerAndLogin()
        DOPApp.instance.logout()
        logIn(CITIZEN_ID, PASSWORD)
        // Waiting for finish covers the asynchronous login reply before the started intent and
        // preferences are read.
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, startedClass())
        val pref = activity.getSharedPreferences(DOPApp.cfg_sharepref_name, Context.MODE_PRIVATE)
        assertNotNull(pref.getString(DOPApp.cfg_token, null))
        assertEquals("สมชาย", pref.getString(DOPApp.cfg_name, null))
        assertEquals("ใจดี", pref.getString(DOPApp.cfg_lastname, null))
    }

    @Test
    fun startedForResultReturnsOkInsteadOfOpeningMain() {
        registerAndLogin()
        DOPApp.instance.logout()
        // A calling activity makes getCallingActivity non-null, as for a start with
        // startActivityForResult; the screen must then answer RESULT_OK and start nothing.
        shadowOf(activity).setCallingActivity(ComponentName(activity, MainActivity::class.java))
        logIn(CITIZEN_ID, PASSWORD)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun refusalShowsServerMessageOnPasswordField() {
        registerAndLogin()
        DOPApp.instance.logout()
        // Asks the server for the refusal directly, so the expected text comes from the server and
        // is not written into the test.
        val refusal = DOPServices.instance.login(CITIZEN_ID, "wrong-password").blockingFirst()
        logIn(CITIZEN_ID, "wrong-password")
        val password = activity.findViewById<EditText>(R.id.etPassword)
        waitUntil { password.error != null }
        assertEquals(refusal.message, password.error.toString())
        assertTrue(DOPApp.instance.token == null && !activity.isFinishing)
    }

    @Test
    fun networkFailureShowsSnackbar() {
        // With the server stopped, the request fails at the network level instead of coming back
        // as a refusal.
        server.stop()
        logIn(CITIZEN_ID, PASSWORD)
        // The snackbar's text view has a design library id, hence the DesignR import alias.
        waitUntil { activity.findViewById<TextView>(DesignR.id.snackbar_text) != null }
        assertEquals(activity.getString(R.string.error_request_failed),
                activity.findViewById<TextView>(DesignR.id.snackbar_text).text.toString())
        // Once the failure is shown, the progress bar must be hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun skipLoginOpensMain() {
        activity.findViewById<Button>(R.id.btSkipLogin).performClick()
        assertEquals(MainActivity::class.java.name, startedClass())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyPolicyLinkOpensViewIntent() {
        activity.findViewById<TextView>(R.id.txtPrivacyPolicy).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://phase2.dop.go.th/privacy_policy.html", intent.dataString)
    }

    private fun shownFragment() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun forgotPasswordDialogAndFormReturnToLogin() {
        activity.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        assertEquals(activity.getString(R.string.fpw_header),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        // Calls the activity's onForgotPassword directly instead of typing into the dialog that
        // was just checked.
        activity.onForgotPassword(CITIZEN_ID)
        waitUntil { shownFragment() is ForgotPasswordFragment }
        // The forgot-password form must turn on the up arrow in the action bar.
        assertTrue(activity.supportActionBar!!.displayOptions and android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        val form = shownFragment()!!.view!!
        assertEquals(CITIZEN_ID, form.findViewById<EditText>(R.id.etCitizenId).text.toString())
        // A bad laser ID keeps the form open and marks the field.
        form.findViewById<EditText>(R.id.etCitizenLaserID).setText("AB123")
        form.findViewById<Button>(R.id.btForgotPasswordSubmit).performClick()
        waitUntil { true }
        assertTrue(shownFragment() is ForgotPasswordFragment)
        assertNotNull(form.findViewById<EditText>(R.id.etCitizenLaserID).error)

        // This dashed laser ID passes the form's check, so submitting must swap back to
        // LoginFragment.
        form.findViewById<EditText>(R.id.etCitizenLaserID).setText("AB1-2345678-90")
        form.findViewById<Button>(R.id.btForgotPasswordSubmit).performClick()
        waitUntil { shownFragment() is LoginFragment }

        activity.onForgotPassword(CITIZEN_ID)
        waitUntil { shownFragment() is ForgotPasswordFragment }
        // Cancel must also return to the login form, without submitting.
        shownFragment()!!.view!!.findViewById<Button>(R.id.btForgotPasswordCancel).performClick()
        waitUntil { shownFragment() is LoginFragment }
    }
}
