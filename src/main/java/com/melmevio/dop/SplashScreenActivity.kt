/*
 * Shows the splash layout for three seconds, then opens LoginActivity if DOPApp holds no token, or
 * MainActivity otherwise, and finishes itself. onDestroy cancels the timer if the task has not yet
 * run.
 */
package com.melmevio.dop

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import java.util.Timer
import kotlin.concurrent.timerTask

class SplashScreenActivity : AppCompatActivity() {

    /**
     * The false argument makes the timer thread non-daemon, and the scheduled task runs on that
     * thread rather than the main thread.
     */
    private val timer = Timer("EndSplashScreen", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // The token is read when the task fires, 3000 ms after onCreate, not at the moment it is
        // scheduled.
        timer.schedule(timerTask {
            val intent  =
                if (DOPApp.instance.token == null)
                    Intent(this@SplashScreenActivity, LoginActivity::class.java)
                else
                    Intent(this@SplashScreenActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 3000)
    }

    // Back or a rotation ends this splash before the timer fires; a recreated one starts its own.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
