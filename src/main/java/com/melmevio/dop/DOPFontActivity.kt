/*
 * Base activity that wraps its base context with ViewPump, so the views it inflates get the font
 * interceptor installed in DOPApp.
 */
package com.melmevio.dop

import android.content.Context
import android.support.v7.app.AppCompatActivity

import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class DOPFontActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let {
            ViewPumpContextWrapper.wrap(
                it)
        })
    }
}
