/*
 * Gives subclasses helpers that drive the app the way a user would. waitUntil steps the paused
 * main looper in 50 ms slices with short real sleeps between them, so network threads can make
 * progress. The other helpers build on it: they wait for started activities, launch them, sign in
 * through the login screen, and change connectivity. The server lives in the companion object, so
 * it lasts as long as the test class, and its URL reaches the app through a system property.
 */
package com.talnotec.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.stubserver.StubServer
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the stub backend runs in-process (one per test class), and the app is run from its
 * launcher as Android would, background work (network) in real time while the main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * lateinit, so reading it before startBackend has run throws.
         */
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = StubServer.start(0)
            System.setProperty("talnotec.baseUrl", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    /**
     * A getter, so every access returns the application of the current test's Robolectric
     * environment.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until done() holds or the time is up; returns done(). */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean = { false }): Boolean {
        // The deadline uses the wall clock because the background work being waited on runs in
        // real time, not on the looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // With the default 5000 ms this loop makes at most about 250 turns, each advancing the
            // looper's clock 50 ms while about 20 ms of real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return done()
    }

    /** Lets pending work finish. */
    fun settle(ms: Long = 1200) {
        // The default done() is always false, so settle always waits the full time.
        waitUntil(ms)
    }

    /** The intent of the next activity the app starts, or null. */
    fun nextIntent(timeoutMs: Long = 5000): Intent? {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so also stores it before the null
        // test to keep it.
        waitUntil(timeoutMs) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    /** Creates and shows the activity an intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        // An intent without a component, such as an implicit one, fails here with
        // NullPointerException.
        val type = Class.forName(intent.component!!.className) as Class<T>
        // settle gives the new activity 1.2 s to load its data before the caller inspects it.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** Shows the next activity the app starts. */
    fun <T : Activity> next(): T = launch(nextIntent() ?: throw AssertionError("no activity started"))

    /** From the launcher: the splash, then the sign-in page, signed in as the seed's user ("artist", "manager", "fan1"...). */
    fun signIn(user: String): HomeWallActivity {
        launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Each next() waits up to five seconds for the following screen and fails with
        // AssertionError if none is started.
        val login = next<Activity>()
        login.findViewById<EditText>(R.id.sign_in_email).setText("$user@talnotec.example")
        login.findViewById<EditText>(R.id.sign_in_password).setText("$user-pass")
        login.findViewById<View>(R.id.sign_in_button).performClick()
        return next()
    }

    /**
     * The last active network, kept across calls so that turning the connection back on can
     * restore it.
     */
    private var network: NetworkInfo? = null

    /** Drops the connection (kept for later) or brings it back; announced as Android does, or untold. */
    fun setNetwork(on: Boolean, announce: Boolean = true) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Keeps the stored value when no network is active, so turning the network off twice does
        // not lose it.
        if (!on) network = cm.activeNetworkInfo ?: network
        shadowOf(cm).setActiveNetworkInfo(if (on) network else null)
        // Without this broadcast, code listening for CONNECTIVITY_ACTION sees no change and learns
        // of it only when a request fails.
        if (announce) app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** Scrolls to the footer after the connection dropped untold, then back to the top. */
    fun RecyclerView.scrollDownOfflineUntold() {
        setNetwork(false, announce = false)
        // The layout manager limits the scroll to the content, so 9999 px simply goes as far down
        // as the list allows.
        scrollBy(0, 9999)
        // The connection comes back only after the load started by the scroll has had 300 ms to
        // fail.
        settle(300)
        setNetwork(true, announce = false)
        scrollToPosition(0)
        settle(300)
    }

    /** Finds a view by id in an activity, failing when it is absent. */
    fun <V : View> Activity.view(id: Int): V = findViewById(id) ?: throw AssertionError("no view ${resources.getResourceName(id)}")
}
