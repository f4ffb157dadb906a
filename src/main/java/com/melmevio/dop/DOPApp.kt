/*
 * Application class that keeps the signed-in user's token, name and last name in memory and
 * mirrors them to private shared preferences. onCreate restores the three values, sets the service
 * base URLs and installs the font interceptor, all before any activity is created. Other screens
 * read and change the fields through the static instance and call savePref to persist them. A null
 * token means logged out.
 */
package com.melmevio.dop

import android.app.Application
import android.content.Context

import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.services.DOPServices2
import com.melmevio.dop.services.DOPServicesRegistration
import com.melmevio.dop.utils.TypefaceUtil

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class DOPApp: Application(){
    companion object {
        /**
         * Set in onCreate; because the property is lateinit, reading it before then throws.
         */
        lateinit var instance: DOPApp

        val fontname = "THSarabunNew.ttf"

        val cfg_sharepref_name = "DOP_GOLD_PREF"
        val cfg_token = "cfg_token"
        val cfg_name = "cfg_name"
        val cfg_lastname = "cfg_lastname"
    }

    var token : String? = null
    var name : String? = null
    var lastname : String? = null

    fun logout() {
        token = null
        name = null
        lastname = null
        // Putting null through the editor removes the keys, so the next start restores a
        // logged-out state.
        savePref()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        val pref = applicationContext.getSharedPreferences(cfg_sharepref_name, Context.MODE_PRIVATE)
        token = pref.getString(cfg_token, null)
        name = pref.getString(cfg_name, null)
        lastname = pref.getString(cfg_lastname, null)

        TypefaceUtil.overrideFont(applicationContext, "DEFAULT", fontname)
        TypefaceUtil.overrideFont(applicationContext, "MONOSPACE", fontname)
        TypefaceUtil.overrideFont(applicationContext, "SERIF", fontname)
        TypefaceUtil.overrideFont(applicationContext, "SANS_SERIF", fontname)

        DOPServices.baseUrl = getString(R.string.dop_api_host)
        DOPServices2.baseUrl = getString(R.string.dop_api_host2)
        DOPServicesRegistration.baseUrl = getString(R.string.dop_api_host_registration)

        // DOPFontActivity wraps contexts with ViewPump, so this init must run before those
        // activities inflate views. Views that set no fontPath attribute fall back to fontname.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(fontname)
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            )
            .build())
    }

    fun isLoggedIn() : Boolean {
        return token != null
    }

    fun savePref() {
        val pref = applicationContext.getSharedPreferences(cfg_sharepref_name, Context.MODE_PRIVATE)

        val editor = pref.edit()
        editor.putString(cfg_token, token)
        editor.putString(cfg_name, name)
        editor.putString(cfg_lastname, lastname)

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // callers are not blocked.
        editor.apply()
    }

    /**
     * Android does not call onTerminate on real devices, so persistence depends on the explicit
     * savePref calls elsewhere.
     */
    override fun onTerminate() {
        super.onTerminate()

        savePref()
    }
}
