package com.melmevio.dop

import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import com.melmevio.dop.services.DOPServices
import com.melmevio.dop.services.DOPServicesRegistration
import com.melmevio.dop.stubserver.StubServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** Starts the stub server on the port the dop_api_host string names, fresh for each test. */
abstract class StubServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        val host = RuntimeEnvironment.getApplication().getString(R.string.dop_api_host)
        server = StubServer.start(Uri.parse(host).port)
    }

    private var replacement: HttpServer? = null
    /** Holds back the replacement server's replies until a test opens it. */
    val answer = CountDownLatch(1)

    /** Stops the stub server and answers every call on its port with [body]; replies wait for [answer] when [held]. */
    fun replaceServer(body: String, held: Boolean = false) {
        server.stop()
        if (!held) answer.countDown()
        val host = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.dop_api_host))
        replacement = HttpServer.create(InetSocketAddress(host.host, host.port), 0).apply {
            createContext("/") { exchange ->
                answer.await()
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    @After
    fun stopServer() {
        answer.countDown()
        replacement?.stop(0)
        server.stop()
        DOPApp.instance.logout()
    }

    companion object {
        /** Valid citizen IDs (the last digit is the check digit). */
        const val CITIZEN_ID = "1101700123456"
        const val OTHER_CITIZEN_ID = "3100500987657"
        const val PASSWORD = "secret1"
    }
}

/** Runs the main looper until [condition] holds; network replies arrive from other threads. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Registers a user through the app's own service (birth date in Buddhist era) and logs in. */
fun registerAndLogin(id: String = StubServerTest.CITIZEN_ID, birthdate: String = "2500-01-01") {
    DOPServicesRegistration.instance.registerSubmit(id, "AB1234567890", 3, "สมชาย", "ใจดี",
            birthdate, "0812345678", StubServerTest.PASSWORD).blockingFirst()
    val login = DOPServices.instance.login(id, StubServerTest.PASSWORD).blockingFirst()
    DOPApp.instance.token = login.token
    DOPApp.instance.name = login.name
    DOPApp.instance.lastname = login.lastname
    DOPApp.instance.savePref()
}

/** Starts MainActivity and waits until its menu shows the banners. */
fun startMain(waitForBanners: Boolean = true): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    if (waitForBanners) waitUntil { activity.findViewById<ViewPager>(R.id.pagerContainer).adapter != null }
    return activity
}
