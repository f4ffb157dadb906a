/*
 * Hosts a user's account screens (profile, health details and password change) as three pages in a
 * swipeable pager tied to a bottom navigation bar, with a side drawer for going elsewhere. The
 * page fragments ask this activity, through their listener interfaces, to load and save data. The
 * activity runs each request on an IO thread, delivers the result on the main thread and tracks
 * each subscription in one shared disposable set. Each successful save or confirmed cancel ends
 * the same way: it starts MainActivity and finishes this one. Most drawer choices instead return a
 * result to the caller and finish.
 */
package com.melmevio.dop

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.melmevio.dop.fragments.HealthFragment
import com.melmevio.dop.fragments.MainMenuFragment
import com.melmevio.dop.fragments.ProfileFragment
import com.melmevio.dop.fragments.SetNewPwdFragment
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.utils.CustomTypefaceSpan

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_profile.*

class UserProfileActivity : DOPFontActivity(), NavigationView.OnNavigationItemSelectedListener,
                                    ProfileFragment.OnFragmentInteractionListener,
                                    HealthFragment.OnFragmentInteractionListener,
                                    SetNewPwdFragment.OnFragmentInteractionListener {

    // Assigned in onCreate before the pager and bottom bar are wired to it; null until then.
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    // Holds the in-flight requests. Callbacks below call clear(), which disposes every request in
    // the set, not only the one that finished, while leaving the set open for later adds.
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // The toolbar has to be the support action bar before the drawer toggle and the home
        // button below can act on it.
        setSupportActionBar(toolbar)

        // ProfileDrawer
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // syncState matches the toggle's indicator to the drawer's current open or closed state.
        // The listener is registered first so that later opens and closes keep the indicator in
        // step.
        toggle.syncState()

        // Shows the home button. onSupportNavigateUp turns a tap on it into opening the drawer
        // rather than going back.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_view.setNavigationItemSelectedListener(this)

        // Turns off the bar's animation and shifting, hides the icons and sets the text size to
        // 20, so the tabs show as plain text labels.
        navigation.enableAnimation(false)
        navigation.enableShiftingMode(false)
        navigation.enableItemShiftingMode(false)
        navigation.setIconVisibility(false)
        navigation.setTextSize(20f)

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)


        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter

        // Links the bar's tabs to the pager pages so selection stays in step between them. This
        // has to come after the pager has its adapter.
        navigation.setupWithViewPager(container)

        // Applies the app font to every drawer item, one level deep. For an item with a submenu,
        // each child is styled first and then the item itself. A menu of two groups with three
        // children each therefore gets eight calls.
        val size = nav_view.menu.size()
        for (i in 0 until size) {
            val menuItem = nav_view.menu.getItem(i)
            if (menuItem.subMenu != null && menuItem.subMenu!!.size() > 0) {
                val subSize = menuItem.subMenu!!.size()
                for (j in 0 until subSize) {
                    applyFontToMenuItem(menuItem.subMenu!!.getItem(j))
                }
            }
            applyFontToMenuItem(menuItem)
        }
    }

    // Wraps the whole title, from index 0 to its length, in a CustomTypefaceSpan. The
    // inclusive-inclusive flag means text inserted at either end would take the font too. The
    // typeface is loaded from the asset named by DOPApp.fontname on every call, so once per item.
    private fun applyFontToMenuItem(mi: MenuItem) {
        val font = Typeface.createFromAsset(assets, DOPApp.fontname)
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    // Replaces up navigation: the home button only opens the start drawer and reports the event as
    // handled, so it does not finish the activity.
    override fun onSupportNavigateUp(): Boolean {
        drawer_layout.openDrawer(GravityCompat.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_user_profile, menu)
        return true
    }

    // Hides the settings item each time the menu is prepared, so it is inflated but not shown.
    // Returning true keeps the menu displayed.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuItem = menu.findItem(R.id.action_settings)
        menuItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when (item.itemId) {
            // Consumes the settings click with no action. Other items fall through to the default
            // handling.
            R.id.action_settings -> return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    // Loads the profile for the fragment that asked. This requires DOPApp to hold a token, since
    // !! throws when it is null. On success the response goes back to sender, and this
    // subscription stays in the set. On failure every request in the set is disposed and a long
    // snackbar is shown on the fragment_container view.
    override fun profile_get(sender: ProfileFragment) {
        val token = DOPApp.instance.token!!
        val req = DOPServicesModel.ProfileRequestModel(token = token)
        disposables.add(DOPServices.instance.getProfile(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    sender.onGetProfileFinished(response)
                }, { error ->
                    disposables.clear()
                    val msg = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                    msg.show()
                }))
    }

    // Sends the profile fields exactly as given. A response with success set shows a confirmation
    // dialog whose button opens MainActivity and finishes this screen. A response without it shows
    // the server's message in a long toast and stays here, so the user can retry. Transport errors
    // are logged and shown as a short snackbar.
    override fun onProfileUpdate(token: String, tel: String, address_no: String, moo: String, soi: String, road: String, tambol: String, amper: String, province: String, postal_code: String, latitude: String, longitude: String) {
        disposables.add(DOPServices.instance.updateProfile(token, tel, address_no, moo, soi, road, tambol, amper, province, postal_code, latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    disposables.clear()
                    if (response.success) {
                        // Built before the dialog so the button's listener can start it later; its
                        // ExtraMessage extra is empty.
                        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
                        intent.putExtra("ExtraMessage", "")

                        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
                        alertDialog.setTitle(R.string.userProfile_ChgTitle);// Set Dialog Title

                        alertDialog.setMessage(R.string.userProfile_ChgSuccess);// Set Dialog Message

                        // After starting MainActivity, finish removes this screen, so going back
                        // does not return to the saved form.
                        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
                            dialog, which -> startActivity(intent)
                            finish()
                        })
                        alertDialog.show();
                    } else {
                        Toast.makeText(this@UserProfileActivity, response.message, Toast.LENGTH_LONG).show()
                    }
                }, { error ->
                    disposables.clear()
                    Log.i("DOPServices", "Get error")

                    val msg = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_SHORT)
                    msg.show()
                }))

    }

    // Asks for confirmation before abandoning profile edits. The positive button leaves to
    // MainActivity and finishes; the negative one only dismisses the dialog and keeps the user on
    // this page. onHealthCancel and onChangePasswordProfileCancelUpdate show the same dialog texts
    // with the same outcomes.
    override fun onProfileCancelUpdate() {
        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
        alertDialog.setTitle(R.string.cancel_btn_dialog_title);// Set Dialog Title
        alertDialog.setMessage(R.string.cancel_btn_dialog_detail);// Set Dialog Message
        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
            dialog, which -> startActivity(intent)
            finish()
        })
        alertDialog.setNegativeButton("ยกเลิก", DialogInterface.OnClickListener {
            dialog, which -> dialog!!.dismiss()
        })

        alertDialog.show();
    }

    override fun onHealthCancel() {
        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
        alertDialog.setTitle(R.string.cancel_btn_dialog_title);// Set Dialog Title
        alertDialog.setMessage(R.string.cancel_btn_dialog_detail);// Set Dialog Message
        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
            dialog, which -> startActivity(intent)
            finish()
        })
        alertDialog.setNegativeButton("ยกเลิก", DialogInterface.OnClickListener {
            dialog, which -> dialog!!.dismiss()
        })

        alertDialog.show();
    }

    override fun onChangePasswordProfileCancelUpdate() {
        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
        intent.putExtra("ExtraMessage", "")

        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
        alertDialog.setTitle(R.string.cancel_btn_dialog_title);// Set Dialog Title
        alertDialog.setMessage(R.string.cancel_btn_dialog_detail);// Set Dialog Message
        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
            dialog, which -> startActivity(intent)
            finish()
        })
        alertDialog.setNegativeButton("ยกเลิก", DialogInterface.OnClickListener {
            dialog, which -> dialog!!.dismiss()
        })

        alertDialog.show();
    }

    // Same flow as onProfileUpdate, applied to the health fields with health-specific dialog
    // texts. Text fields and boolean flags are passed to the service unchanged and in the given
    // order.
    override fun onHealthUpdate(token: String, drug_allergy: String, disabled_explain: String, right_etc_specify: String, congenital_disease: String, hospital: String,
                                contact_name: String, contact_lastname: String, contact_relationship: String, contact_tel: String, is_disabled: Boolean, right_own_treatment: Boolean,
                                right_kharatchakan: Boolean, right_ratwisahakit: Boolean, right_pakansukaparb: Boolean, right_social_security: Boolean, right_etc: Boolean) {
        disposables.add(DOPServices.instance.updateHealth(token, drug_allergy, disabled_explain, right_etc_specify, congenital_disease, hospital,
                contact_name, contact_lastname, contact_relationship, contact_tel, is_disabled, right_own_treatment,
                right_kharatchakan, right_ratwisahakit, right_pakansukaparb, right_social_security, right_etc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    disposables.clear()
                    if (response.success) {
                        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
                        intent.putExtra("ExtraMessage", "")

                        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
                        alertDialog.setTitle(R.string.healthProfile_ChgTitle);// Set Dialog Title

                        alertDialog.setMessage(R.string.healthProfile_ChgSuccess);// Set Dialog Message

                        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
                            dialog, which -> startActivity(intent)
                            finish()
                        })
                        alertDialog.show();
                    } else {
                        Toast.makeText(this@UserProfileActivity, response.message, Toast.LENGTH_LONG).show()
                    }
                }, { error ->
                    disposables.clear()
                    Log.i("DOPServices", "Get error")

                    val msg = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_SHORT)
                    msg.show()
                }))
    }

    // Unlike the other saves, a rejected change shows the server's message in a dialog whose
    // button only dismisses it, leaving the user on the password page to try again. A successful
    // change leaves to MainActivity. No token is passed to this call.
    override fun onChangePassword(old_password: String, new_password: String) {
        disposables.add(DOPServices.instance.changePassword(old_password, new_password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    disposables.clear()
                    if (response.success) {
                        val intent = Intent(this@UserProfileActivity, MainActivity::class.java)
                        intent.putExtra("ExtraMessage", "")

                        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
                        alertDialog.setTitle(R.string.SetNewPwd_title);// Set Dialog Title

                        alertDialog.setMessage(R.string.SetNewPwd_ChgSuccess);// Set Dialog Message

                        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
                            dialog, which -> startActivity(intent)
                            finish()
                        })
                        alertDialog.show();
                    } else {
                        val alertDialog = AlertDialog.Builder(this@UserProfileActivity)
                        alertDialog.setTitle(R.string.SetNewPwd_title);// Set Dialog Title
                        alertDialog.setMessage(response.message);// Set Dialog Message
                        alertDialog.setPositiveButton("ตกลง", DialogInterface.OnClickListener {
                            dialog, which -> dialog.dismiss()
                        })
                        alertDialog.show();
                    }
                }, { error ->
                    disposables.clear()

                    val msg = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_SHORT)
                    msg.show()
                }))
    }

    // Mirrors profile_get for health data: it has the same token precondition, hands the result to
    // sender, and handles errors the same way with a long snackbar.
    override fun health_get(sender: HealthFragment) {
        val token = DOPApp.instance.token!!
        val req = DOPServicesModel.HealthRequestModel(token = token)
        disposables.add(DOPServices.instance.getHealth(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    sender.onGetHealthFinished(response)
                }, { error ->
                    disposables.clear()
                    val msg = Snackbar.make(findViewById(R.id.fragment_container), R.string.error_request_failed, Snackbar.LENGTH_LONG)
                    msg.show()
                }))
    }


    // Requests still running when this screen goes away are cancelled with it.
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    // Back first closes an open drawer. Only when the drawer is shut does it leave the screen.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    // Logout calls DOPApp's logout and finishes with RESULT_OK and no data. The profile item does
    // nothing and leaves the user here. Any other item finishes with RESULT_OK and the chosen item
    // id under the nav extra. The drawer is closed in every case, even after finish.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_logout) {
            DOPApp.instance.logout()
            setResult(Activity.RESULT_OK, null)
            finish()
        } else if (item.itemId == R.id.nav_profile) {

        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("nav", item.itemId))
            finish()
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    protected fun onMenuSelected(item: MainMenuFragment.Companion.MenuItem) {

    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Each page's fragment is created once, when the adapter is built, so getItem hands out
         * the same instance every time a position is asked for.
         */
        private val profileFragment: ProfileFragment
        private val healthFragment: HealthFragment
        private val resetPasswordFragment: SetNewPwdFragment

        init {
            profileFragment = ProfileFragment.newInstance("", "")
            healthFragment = HealthFragment.newInstance("","")
            resetPasswordFragment = SetNewPwdFragment.newInstance("","")
        }

        /**
         * Position 0 is the profile page and 1 is the health page. Any other value, 2 included,
         * falls through to the password fragment.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.

            when(position) {
                0 -> return profileFragment
                1 -> return healthFragment
            }
            return resetPasswordFragment
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return 3
        }
    }

    companion object {
        var REQ_NORMAL = 1
    }
}
