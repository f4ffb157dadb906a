/*
 * Hosts the sign-in flow. It starts with LoginFragment in fragment_container and swaps in
 * ForgotPasswordFragment or RegisterFragment on a back stack when those fragments call their
 * listener methods here. Login and registration requests run on an I/O thread and report back on
 * the main thread, where the progress bar is hidden and the outcome is shown. Live requests share
 * the disposables container, which each callback clears when it finishes and onStop clears to
 * cancel anything pending. A successful login stores the token and names on DOPApp, then either
 * returns RESULT_OK to a caller or opens MainActivity.
 */
package com.melmevio.dop

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.ProgressBar

import com.melmevio.dop.fragments.ForgotPasswordFragment
import com.melmevio.dop.fragments.LoginFragment
import com.melmevio.dop.fragments.RegisterFragment
import com.melmevio.dop.models.RegisterModel
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.services.DOPServicesRegistration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoginActivity : DOPFontActivity(), LoginFragment.OnFragmentInteractionListener,
    ForgotPasswordFragment.OnFragmentInteractionListener, RegisterFragment.OnFragmentInteractionListener, FragmentManager.OnBackStackChangedListener {


    /**
     * Holds the subscriptions of in-flight requests; clear disposes them but, unlike dispose,
     * leaves the container usable for later requests.
     */
    val disposables = CompositeDisposable()

    companion object {
        /**
         * Id to identity READ_CONTACTS permission request.
         */
        private val REQUEST_READ_CONTACTS = 0

        /**
         * A dummy authentication store containing known user names and passwords.
         */
        private val DUMMY_CREDENTIALS = arrayOf("foo@example.com:hello", "bar@example.com:world")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views this activity
        // inflates.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Create a new Fragment to be placed in the activity layout
        val firstFragment = LoginFragment.newInstance("")

        // The listener keeps the Up button in step with the back stack, and the direct call sets
        // the starting state, hidden on a fresh start because the count is zero.
        // setSupportActionBar must run first, or the !! in shouldDisplayHomeUp throws.
        supportFragmentManager.addOnBackStackChangedListener(this)
        shouldDisplayHomeUp()

        // Add the fragment to the 'fragment_container' FrameLayout; a recreated activity gets its
        // fragments back from the saved state
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, firstFragment).commit()
    }

    override fun onBackStackChanged() {
        shouldDisplayHomeUp()
    }

    /**
     * Example: after onRegister pushes one entry the count is 1 and Up shows; after that entry is
     * popped the count is 0 and Up hides.
     */
    fun shouldDisplayHomeUp() {
        //Enable Up button only  if there are entries in the back stack
        val canback = supportFragmentManager.backStackEntryCount > 0
        supportActionBar!!.setDisplayHomeAsUpEnabled(canback)
    }

    /**
     * Popping returns to the previous fragment, and the back stack listener then hides Up if the
     * stack is empty.
     */
    override fun onSupportNavigateUp(): Boolean {
        //This method is called when the up button is pressed. Just the pop back stack.
        supportFragmentManager.popBackStack()
        return true
    }

    /**
     * Called by LoginFragment; the citizen ID it passes is handed on to the new fragment's
     * newInstance.
     */
    override fun onForgotPassword(citizenID: String) {
        val newFragment = ForgotPasswordFragment.newInstance(citizenID)

        val transaction = supportFragmentManager.beginTransaction()

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
        transaction.replace(R.id.fragment_container, newFragment)
        transaction.addToBackStack(null)

        // Commit the transaction
        transaction.commit()

        // Up is shown right away because commit runs later, so the back stack listener only sees
        // the new entry after this point.
        if (supportActionBar != null) { supportActionBar!!.setDisplayHomeAsUpEnabled(true)}
        Log.e("Login","onForgotPassword")
    }

    /**
     * Uses the same transaction steps as onForgotPassword, with RegisterFragment in place of
     * ForgotPasswordFragment.
     */
    override fun onRegister(citizenID: String) {
        val newFragment = RegisterFragment.newInstance(citizenID)

        val transaction = supportFragmentManager.beginTransaction()

        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
        transaction.replace(R.id.fragment_container, newFragment)
        transaction.addToBackStack(null)

        transaction.commit()

        if (supportActionBar != null) { supportActionBar!!.setDisplayHomeAsUpEnabled(true)}
        Log.e("Login","onRegister")
    }

    /**
     * Opens MainActivity with no token and finishes this activity, so Back does not return to
     * sign-in.
     */
    override fun onSkipLogin() {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("ExtraMessage", "")
        }
        startActivity(intent)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Cancel pending requests but keep the container usable when the activity returns
        disposables.clear()
    }

    /**
     * The progress bar stays visible until one of the two callbacks runs. sender is kept so that a
     * refused login can show its message in that fragment.
     */
    override fun onLogin(sender: LoginFragment, citizenID: String, passwordStr: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.VISIBLE
        disposables.add(DOPServices.instance.login(citizenID, passwordStr).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    // Clearing here drops the finished subscription, so the container does not
                    // grow across repeated attempts.
                    disposables.clear()
                    Log.i("DOPServices", "Get result")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.INVISIBLE
                    // When success is false the server answered but refused the login, so its
                    // message goes to the fragment rather than the snackbar used for request
                    // errors.
                    if (it.success) {
                        DOPApp.instance.token = it.token
                        DOPApp.instance.name = it.name
                        DOPApp.instance.lastname = it.lastname
                        // Saved at once so the session survives a restart; SplashScreenActivity
                        // checks this token on the next launch.
                        DOPApp.instance.savePref()
                        // callingActivity is non-null only when this activity was started for a
                        // result, so that caller gets RESULT_OK back instead of a new MainActivity
                        // opening.
                        if (callingActivity != null) {
                            setResult(RESULT_OK)
                            finish()
                        }
                        else {
                            val intent = Intent(this, MainActivity::class.java).apply {
                                putExtra("ExtraMessage", "")
                            }
                            startActivity(intent)
                            finish()
                        }
                    }
                    else {
                        sender.displayError(null, it.message)
                    }
                },
                Consumer {
                    // Request or response failures land here; only a generic snackbar is shown,
                    // and the entered fields are left as they are.
                    disposables.clear()
                    Log.i("DOPServices", "Get error")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.INVISIBLE
                    val snackbar = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
            )
        )
    }

    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    /**
     * The submitted model is not sent anywhere here; submit and cancel both just pop back to the
     * login fragment.
     */
    override fun onForgotPasswordSubmit(model: RegisterModel) {
        supportFragmentManager.popBackStack()
    }

    override fun onForgotPasswordCancel() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Sends the registration fields as given, with prefix as an Int and birthDate as a string in
     * whatever format RegisterFragment supplies.
     */
    override fun onRegisterSubmit(id: String, laserId: String, prefix: Int, name: String, lastname: String, birthDate: String, tel: String, password: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.VISIBLE
        disposables.add(DOPServicesRegistration.instance.registerSubmit(id, laserId, prefix, name, lastname, birthDate, tel, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    disposables.clear()
                    Log.i("DOPServices", "Get result")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.INVISIBLE
                    // success is numeric in this response: any value above zero counts as
                    // registered, and 0 or below goes to the failure branch.
                    if (it.success > 0) {
                        // On confirm, a fresh LoginActivity starts and this one finishes, which
                        // also drops the register fragment and its back stack.
                        val intent = Intent(this, LoginActivity::class.java).apply {
                            putExtra("ExtraMessage", "")
                        }
                        val alert = AlertDialog.Builder(this).apply {
                            setTitle(R.string.register_header)
                            setMessage(R.string.register_success)
                        }
                        alert.setPositiveButton("ตกลง") { dialogInterface, i ->
                            startActivity(intent)
                            finish()
                        }
                        alert.show()
                    }
                    else {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.INVISIBLE

                        // Example: a null or empty server message shows the stock register-failed
                        // text; any other message is shown as the server sent it.
                        val msg = if (it.message.isNullOrEmpty()) getString(R.string.error_register_failed) else it.message

                        val snackbar = Snackbar.make(findViewById(R.id.fragment_container), msg, Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                },
                Consumer {
                    disposables.clear()
                    Log.i("DOPServices", "Get error")
                    findViewById<ProgressBar>(R.id.progressBar).visibility = ProgressBar.INVISIBLE
                    val snackbar = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            )
        )
    }

    /**
     * Pops RegisterFragment to return to the login fragment, and the back stack listener then
     * hides Up.
     */
    override fun onRegisterCancel() {
        supportFragmentManager.popBackStack()
    }
}
