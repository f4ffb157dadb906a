/*
 * Hosts the app's one fragment container behind a navigation drawer and routes every menu choice
 * into it. Drawer clicks go through navItemSelected, which maps them to MainMenuFragment menu
 * values and passes them to onMenuSelected, where each value opens a web page, the welfare list or
 * an outside app, or asks for login. Each screen that replaces the container is pushed on the back
 * stack, and a back stack listener shows the drawer icon only on the main menu, which
 * onSupportNavigateUp relies on too. Welfare claims run through DOPServices, report back in a
 * dialog and refresh the list held in welfareF.
 */
package com.melmevio.dop

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import com.melmevio.dop.fragments.MainMenuFragment
import com.melmevio.dop.fragments.MyWelfareFragment
import com.melmevio.dop.fragments.MyWelfareMoreDetailFragment
import com.melmevio.dop.fragments.WebViewFragment
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.utils.CustomTypefaceSpan
import com.melmevio.dop.views.welfareFeed.WelfareFeedItemView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : DOPFontActivity(), NavigationView.OnNavigationItemSelectedListener,
        MainMenuFragment.OnFragmentInteractionListener,
        WebViewFragment.OnFragmentInteractionListener,
        MyWelfareFragment.OnListFragmentInteractionListener,
        MyWelfareFragment.OnBtClickInteractionListener,
        WelfareFeedItemView.WelfareFeedItemListener
{

    // Holds the welfare list so a finished claim can call reloadMyWelfare on it; it starts as an
    // unattached instance, is replaced each time Money opens the list, and after recreation is set
    // to the restored fragment tagged "money".
    private var welfareF = MyWelfareFragment.newInstance(1)
    // A claim still running when this activity is destroyed is cancelled in onDestroy.
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = getString(R.string.title_activity_main)
        // The toggle draws the drawer indicator and opens the drawer from it; syncState matches
        // the icon to the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nav_view.setNavigationItemSelectedListener(this)
        val fragment = MainMenuFragment.newInstance()
        // Runs after every back stack change, so the drawer indicator shows only when the main
        // menu is the visible fragment; on any other screen the up arrow shows instead.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            toggle.isDrawerIndicatorEnabled = fragment is MainMenuFragment
        }
        // The first fragment is added without addToBackStack, so pressing back on the main menu
        // falls through to the default handler instead of leaving an empty container. A recreated
        // activity gets its fragments back from the saved state, the welfare list among them.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "main_menu").commit()
        (supportFragmentManager.findFragmentByTag("money") as? MyWelfareFragment)?.let { welfareF = it }
        //set custom font
        val size = nav_view.menu.size()
        // Restyles each top-level item and the items of its submenu, one level down only; deeper
        // submenus are not visited.
        for (i in 0 until size){
            val item = nav_view.menu.getItem(i)
            val subMenu = item.subMenu
            if(subMenu!=null && subMenu.size() >0 ){
                val size2 = subMenu.size()
                for (j in 0 until size2){
                    val item2 = subMenu.getItem(j)
                    applyFontToMenuItem(item2)
                }
            }
            applyFontToMenuItem(item)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the login or profile screen updates the
        // drawer: profile and logout show only when logged in, login only when not.
        if(DOPApp.instance.isLoggedIn() ){
            nav_view.menu.findItem(R.id.nav_profile).also {
                it.isVisible = true
            }
            nav_view.menu.findItem(R.id.nav_login).also {
                it.isVisible = false
            }
            nav_view.menu.findItem(R.id.nav_logout).also {
                it.isVisible = true
            }
        }else{
            nav_view.menu.findItem(R.id.nav_profile).also {
                it.isVisible = false
            }
            nav_view.menu.findItem(R.id.nav_login).also {
                it.isVisible = true
            }
            nav_view.menu.findItem(R.id.nav_logout).also {
                it.isVisible = false
            }
        }
    }


    // Wraps the whole title in a span using the app font from assets; the font is loaded again for
    // each item.
    private fun applyFontToMenuItem(mi : MenuItem) {
        val font = Typeface.createFromAsset(assets, DOPApp.fontname)
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    override fun onSupportNavigateUp(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Up on the main menu opens the drawer, matching the indicator set by the back stack
        // listener; on any other screen it pops one screen back.
        if (fragment is MainMenuFragment) {
            drawer_layout.openDrawer(GravityCompat.START)
        } else {
            supportFragmentManager.popBackStack()
        }
        return true
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // A web page with history of its own takes back first; only when tryWebViewGoBack
            // returns false does back pop the fragment or reach the default handler.
            if (fragment is WebViewFragment && fragment.tryWebViewGoBack()) return
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> false
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Starts the login screen and finishes this activity, so back from login does not return here.
    private fun logout(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("ExtraMessage", "")
        startActivity(intent)
        finish()
    }
    // Keeps this activity alive under login; request code 1234 is not matched in onActivityResult,
    // so the drawer is updated only by onResume.
    private fun gotoLoginActivity(){
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("ExtraMessage", "")
        startActivityForResult(intent, 1234 )
    }
    // Shared by drawer clicks and onActivityResult, which passes an item id chosen on the profile
    // screen; an id with no branch, such as the -1 default, only closes the drawer.
    private fun navItemSelected(itemId:Int) : Boolean{
// Handle navigation view item clicks here.
        when (itemId) {
            R.id.nav_news -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.News)
            }
            R.id.nav_stat -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Stat)
            }
            R.id.nav_call -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Call)
            }
            R.id.nav_contact -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Contact)
            }
            R.id.nav_law -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Law)
            }
            R.id.nav_story -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Story)
            }
            R.id.nav_money -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Money)
            }
            R.id.nav_buy -> {
                onMenuSelected(MainMenuFragment.Companion.MenuItem.Buy)
            }
            R.id.nav_login -> {
                gotoLoginActivity()
            }
            R.id.nav_logout -> {
                // Clears the login in DOPApp before leaving for the login screen.
                DOPApp.instance.logout()
                logout()
            }
            R.id.nav_profile -> {
                val intent = Intent(this, UserProfileActivity::class.java)
                intent.putExtra("ExtraMessage", "")
                startActivityForResult(intent, UserProfileActivity.REQ_NORMAL)
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
       return navItemSelected(item.itemId)
    }

    override fun onMenuSelected(item: MainMenuFragment.Companion.MenuItem) {
        // url and tag stay unassigned in the branches that return early; only the six web branches
        // fall through to build the WebViewFragment.
        val url : String
        val tag: String
        when(item){
            MainMenuFragment.Companion.MenuItem.News -> {
                url=AppSetting.url.news
                tag="news"
            }
            MainMenuFragment.Companion.MenuItem.Stat -> {
                url=AppSetting.url.stat
                tag="stat"
            }
            MainMenuFragment.Companion.MenuItem.Call -> {
                url=AppSetting.url.call
                tag="call"
            }
            MainMenuFragment.Companion.MenuItem.Contact -> {
                url=AppSetting.url.contact
                tag="contact"
            }
            MainMenuFragment.Companion.MenuItem.Law -> {
                url=AppSetting.url.law
                tag="law"
            }
            MainMenuFragment.Companion.MenuItem.Story -> {
                url=AppSetting.url.story
                tag="story"
            }
            MainMenuFragment.Companion.MenuItem.Money -> {
                if (DOPApp.instance.isLoggedIn() ) {
                    // A new list is built each time, so welfareF points at the list now on screen
                    // and reloadWelfare refreshes what the user sees.
                    welfareF = MyWelfareFragment.newInstance(1)
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                            .replace(R.id.fragment_container, welfareF, "money")
                            .addToBackStack(null)
                            .commit()
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                } else  {
                    // Not logged in: the dialog offers the login screen, and the list is not
                    // opened.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.login_needed)
                    builder.setPositiveButton(R.string.login_needed_login  ){
                        dialog, which -> gotoLoginActivity()
                    }
                    builder.setNegativeButton(R.string.login_needed_back  ){
                        dialog, which -> //do nothing, the dialog just closes
                    }
                    builder.show()
                }

                return
            }
            MainMenuFragment.Companion.MenuItem.Buy -> {
                // Opens the shop app when its launch intent exists; otherwise
                // getLaunchIntentForPackage returns null and an ACTION_VIEW intent for
                // AppSetting.url.buy is used.
                val pkg = packageManager.getLaunchIntentForPackage(AppSetting.url.buyAppPackageName)
                val i = pkg ?: Intent(Intent.ACTION_VIEW, Uri.parse(AppSetting.url.buy))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                return
            }
            else -> {
                return
            }
        }
        // The tag is the lowercase menu name, e.g. Law gives tag "law" with AppSetting.url.law;
        // addToBackStack lets back return to the previous screen.
        val fragment = WebViewFragment.newInstance(url)
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun onListFragmentInteraction(item: DOPServicesModel.WelfareModel) {
        TODO("not implemented")
    }

    override fun onMoreDetailClicked(data: DOPServicesModel.WelfareModel) {
        // Each More tap adds a new detail screen tagged "More" over the list, and back returns to
        // the list.
        val fragment = MyWelfareMoreDetailFragment.newInstance("More")
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, fragment, "More")
                .addToBackStack(null)
                .commit()
        fragment.setContent(data.detail ,data.icon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
    override fun onRequestBtnClicked(data: DOPServicesModel.WelfareModel) {
        // The id is passed as text; nothing is sent until the user confirms in the dialog.
        displayClaimWelfareAlert(data.welfare_id.toString())
    }
    override fun onHistoryBtnClicked(){
        // The history page is the API host plus a fixed path and is opened with the user's token,
        // unlike menu pages which get only a URL.
        val url = getString(R.string.dop_api_host) + "/api/welfare/history"
        val fragment = WebViewFragment.newInstance(url, DOPApp.instance.token)
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right)
                .replace(R.id.fragment_container, fragment, "History")
                .addToBackStack(null)
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun displayClaimWelfareAlert(welfare_id:String ){
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle("คุณยืนยันที่จะขอรับสิทธิใช่หรือไม่")
        builder.setNegativeButton("ไม่ใช่"){
            dialog,which -> dialog.dismiss()
        }
        // The request runs on Schedulers.io and its result is handled on the main thread, where
        // dialogs can be shown; the confirm dialog closes at once without waiting for the answer.
        builder.setPositiveButton("ใช่"){
            dialog,which ->
            disposables.add(DOPServices.instance.claimWelfare(welfare_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { model->
                                if (!model.success) return@subscribe displayClaimWelfareResult("ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่")
                                // A false success flag and a thrown error both show the same
                                // message; only a successful claim also reloads the list so its
                                // new state appears.
                                displayClaimWelfareResult("ระบบได้ส่งคำขอของคุณไปยังเจ้าหน้าที่เรียบร้อยแล้ว")
                                reloadWelfare()
                            },
                            {e ->
                                displayClaimWelfareResult("ระบบขัดข้อง กรุณาส่งคำขอใหม่หรือติดต่อเจ้าหน้าที่")
                            }
                    ))
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    // Asks the fragment held in welfareF to fetch its list again.
    internal fun reloadWelfare(){
        welfareF.reloadMyWelfare()
    }

    // Shows msg as the dialog title with one button that only dismisses it.
    internal fun displayClaimWelfareResult(msg : String ){
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle(msg)
        builder.setPositiveButton("ตกลง"){
            dialog,which -> dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only profile results with RESULT_OK are acted on: with data, its "nav" extra is replayed
        // as a drawer choice, e.g. R.id.nav_news opens the news page; with no data the user goes
        // to login and this activity ends.
        if(requestCode== UserProfileActivity.REQ_NORMAL && resultCode== Activity.RESULT_OK){
            if(data!=null){
                val nav = data.getIntExtra("nav", -1)
                navItemSelected(nav)
            }else {
                logout()
            }
        }
    }


}
