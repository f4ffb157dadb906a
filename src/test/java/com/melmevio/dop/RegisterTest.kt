/*
 * Drives the register form inside LoginActivity. openForm clicks register and keeps the form's
 * view, type fills one field in it, and fillValidForm fills every field with values the form
 * accepts. Results are checked from both sides: the dialogs and errors on screen, and what the
 * server then holds, read by logging in or fetching the profile through the service classes. A
 * second registration of the same citizen ID must be refused by the server, with the refusal shown
 * in a snackbar.
 */
package com.melmevio.dop

import android.app.DialogFragment
import android.content.DialogInterface
import android.support.design.R as DesignR
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.melmevio.dop.fragments.RegisterFragment
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.services.DOPServicesRegistration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The register form, its checks and the server's answers. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest : StubServerTest() {

    private val activity: LoginActivity by lazy {
        Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }
    /**
     * Set by openForm; every helper that reads it needs openForm to have run first.
     */
    private lateinit var form: View

    private fun openForm() {
        activity.findViewById<Button>(R.id.btRegister).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is RegisterFragment }
        form = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!
    }

    private fun type(id: Int, text: String) = form.findViewById<EditText>(id).setText(text)

    /** Picks Ms (prefix 4) and 15 March 1950 through the dialogs, then types the other fields. */
    private fun fillValidForm() {
        form.findViewById<Button>(R.id.btSetTitle).performClick()
        // Picks the second title item; secondRegistrationShowsServerMessage sends the same choice
        // to the server as the number 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        form.findViewById<Button>(R.id.btSetBirthDate).performClick()
        // The date picker is a framework DialogFragment in activity.fragmentManager, not the
        // support one, and it appears asynchronously.
        waitUntil { activity.fragmentManager.findFragmentByTag("datepicker") != null }
        val picker = (activity.fragmentManager.findFragmentByTag("datepicker") as DialogFragment).dialog
                as android.app.DatePickerDialog
        // DatePicker months are zero-based, so 2 is March.
        picker.updateDate(1950, 2, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's buttons report through the main looper.
        waitUntil { form.findViewById<Button>(R.id.btSetBirthDate).text == "15 Mar 2493" }
        type(R.id.etCitizenId, CITIZEN_ID)
        type(R.id.etCitizenLaserID, "AB1234567890")
        type(R.id.etName, "สมศรี")
        type(R.id.etLastName, "ใจงาม")
        type(R.id.etTel, "0812345678")
        type(R.id.etPassword, PASSWORD)
        type(R.id.etPasswordConfirm, PASSWORD)
    }

    @Test
    fun filledFormRegistersUserAndReturnsToLogin() {
        openForm()
        fillValidForm()
        form.findViewById<Button>(R.id.btConfirm).performClick()
        // Success is signalled by a dialog whose message is register_success, not by leaving the
        // screen.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == activity.getString(R.string.register_success) }

        // Logging in with the new credentials shows that the server now holds the account.
        val login = DOPServices.instance.login(CITIZEN_ID, PASSWORD).blockingFirst()
        assertTrue(login.success)
        val profile = DOPServices.instance.getProfile(DOPServicesModel.ProfileRequestModel(login.token!!)).blockingFirst()
        assertEquals("นางสาว", profile.prefix)
        assertEquals("2493-03-15", profile.birth_date)
        assertEquals("สมศรี", profile.name)

        // OK on the success dialog must start LoginActivity again and finish this one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun eachInvalidFieldBlocksSubmitAndIsMarked() {
        openForm()
        // Every field gets a value the form should reject, and neither title nor birth date is
        // picked, so all nine controls must end up marked.
        type(R.id.etCitizenId, "1101700123450")
        type(R.id.etCitizenLaserID, "AB123")
        type(R.id.etPassword, "abcd")
        type(R.id.etPasswordConfirm, "abce")
        type(R.id.etName, " ")
        type(R.id.etLastName, "")
        type(R.id.etTel, "12345")
        form.findViewById<Button>(R.id.btConfirm).performClick()
        waitUntil { true }

        for (id in listOf(R.id.etCitizenId, R.id.etCitizenLaserID, R.id.etPassword, R.id.etPasswordConfirm,
                R.id.etName, R.id.etLastName, R.id.etTel)) {
            assertNotNull(activity.resources.getResourceEntryName(id), form.findViewById<EditText>(id).error)
        }
        assertNotNull(form.findViewById<Button>(R.id.btSetBirthDate).error)
        assertNotNull(form.findViewById<Button>(R.id.btSetTitle).error)
        // No account exists on the server afterwards, so nothing was submitted.
        assertFalse(DOPServices.instance.login(CITIZEN_ID, "abcd").blockingFirst().success)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun secondRegistrationShowsServerMessage() {
        registerAndLogin()
        DOPApp.instance.logout()
        openForm()
        fillValidForm()
        form.findViewById<Button>(R.id.btConfirm).performClick()
        waitUntil { activity.findViewById<TextView>(DesignR.id.snackbar_text) != null }
        // Repeats the same registration through the service to get the server's refusal text,
        // which the snackbar must show.
        val refusal = DOPServicesRegistration.instance.registerSubmit(CITIZEN_ID, "AB1234567890", 4, "สมศรี",
                "ใจงาม", "2493-03-15", "0812345678", PASSWORD).blockingFirst()
        assertEquals(0, refusal.success)
        assertEquals(refusal.message, activity.findViewById<TextView>(DesignR.id.snackbar_text).text.toString())
    }

    @Test
    fun laserIdExampleAndShowPasswordBox() {
        openForm()
        form.findViewById<View>(R.id.btLaserIDExample).performClick()
        assertEquals(activity.getString(R.string.laser_id_example_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        val password = form.findViewById<EditText>(R.id.etPassword)
        val confirm = form.findViewById<EditText>(R.id.etPasswordConfirm)
        val box = form.findViewById<CheckBox>(R.id.cbShowPassword)
        // Checking the box must drop the password masking on both fields, and unchecking it must
        // put the masking back.
        box.isChecked = true
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        assertFalse(confirm.transformationMethod is PasswordTransformationMethod)
        box.isChecked = false
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertTrue(confirm.transformationMethod is PasswordTransformationMethod)
    }
}
