/*
 * Follows the app from launch: links and push extras passed through the splash and home screens,
 * sign-in errors, the side drawer's entries and targets, environment settings changed on the
 * server, deep links, and a role change that forces a restart. Most checks name a screen through
 * target(), which turns a started intent into a short activity name or, for a web page, its URL.
 */
package com.talnotec.app.authentication

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.Gravity.END
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * For example, an intent for com.talnotec.app.main.fanwall.FanWallActivity gives FanWall. An
 * intent without a component gives its data string, and a null intent gives null.
 */
fun Intent?.target() = this?.component?.className?.substringAfterLast('.')?.removeSuffix("Activity") ?: this?.dataString

class StartTest : AppTest() {
    /**
     * Launches the given activity directly with the link as its data, bypassing the launcher.
     */
    private fun open(cls: Class<out Activity>, link: String) = launch<Activity>(Intent(app, cls).setData(Uri.parse(link)))

    /**
     * Opens and closes the drawer without animation so the click is handled at once. Callers count
     * entries from 1, because item 0 is not among the routes checked below.
     */
    private fun clickDrawerItem(home: Activity, position: Int) = home.view<DrawerLayout>(R.id.drawer_layout).run {
        openDrawer(END, false)
        home.view<ListView>(R.id.right_drawer_list_home_feed).performItemClick(null, position, 0)
        closeDrawer(END, false)
    }

    @Test
    fun launchPassesLinkOrPush() {
        val link = Uri.parse("https://talnotec.example/x")
        // Built directly rather than through launch, so the looper can be advanced by exactly 900
        // ms.
        Robolectric.buildActivity(SplashScreenActivity::class.java, Intent().setData(link)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // Nothing has been started after 900 ms of looper time; the splash hands over only later.
        assertNull(shadowOf(app).nextStartedActivity)
        // The link given to the splash arrives unchanged as the sign-in screen's data.
        assertEquals(link, nextIntent()!!.also { assertEquals("ViewPager", it.target()) }.data)
        signIn("fan2")
        assertEquals("greta.g", PersistedPreferences.getInstance().getUserDetails(app).data.username)
        // Push extras give a type, a uri and an id. next launches whatever the splash starts, and
        // that screen in turn starts Photos.
        launch<Activity>(Intent(app, SplashScreenActivity::class.java).putExtra("type", "post").putExtra("uri", "photos").putExtra("id", "12"))
        next<Activity>()
        assertEquals("Photos", nextIntent().target())
        // Opening the push marks notification 12 as viewed on the server. That happens in real
        // time, so the test waits for it.
        assertTrue(waitUntil { server.store().find("notifications", "12").get("viewed").asBoolean })
        launch<Activity>(Intent(app, HomeWallActivity::class.java).putExtra("album_id", "2"))
        // The string extra album_id "2" is passed on as the integer extra albumId; 0 would mean
        // the extra is missing.
        assertEquals(2, nextIntent()!!.also { assertEquals("MusicAlbum", it.target()) }.getIntExtra("albumId", 0))
        launch<Activity>(Intent(app, HomeWallActivity::class.java).putExtra("album_id", "new"))
        // A non-numeric album id starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signInErrors() {
        launch<Activity>(Intent(app, ViewPagerActivity::class.java)).run {
            val error = view<TextView>(R.id.sign_in_error)
            val button = view<View>(R.id.sign_in_button)
            button.performClick()
            // Empty fields are rejected before any request is made.
            assertEquals(getString(R.string.sign_in_fields_required), error.text)
            view<EditText>(R.id.sign_in_email).setText("fan1@talnotec.example")
            view<EditText>(R.id.sign_in_password).setText("wrong")
            button.performClick()
            // Only the prefix is compared, because the error id follows it.
            assertTrue(waitUntil { error.text.startsWith("Wrong email or password\nError id: ") })
            // With no active network, the same click shows the offline message instead.
            shadowOf(getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            button.performClick()
            assertTrue(waitUntil { error.text == getString(R.string.snackbar_no_internet) })
        }
    }

    @Test
    fun drawerItemsBadgeAndRoutes() {
        val home = signIn("fan1")
        // The badge waits for the unread count that the server reports for fan1.
        assertTrue(waitUntil { home.view<TextView>(R.id.toolbar_view_notifications_badge).text == "5" })
        val routes = ("Home:, Fan wall:FanWall, Premium wall:Subscription, Notifications:Notifications, Live broadcast:" +
            "LiveStreamFeed, Live archives:LiveArchives, Photos:Photos, Videos:Videos, Music:Music, Shop:https://talnotec.example/shop, " +
            "Settings:Settings, Help:https://talnotec.example/help, Log out:ViewPager").split(", ").map { it.split(":", limit = 2) }
        val items = home.view<ListView>(R.id.right_drawer_list_home_feed).adapter
        // The items from position 1 onward must be exactly these labels, in this order.
        assertEquals(routes.map { it[0] }, (1 until items.count).map { items.getItem(it) })
        routes.forEachIndexed { i, (_, target) ->
            clickDrawerItem(home, i + 1)
            // Waits two seconds per item. Home starts nothing, so its target is matched as null.
            assertEquals(target.ifEmpty { null }, nextIntent(2000).target())
        }
        // The last choice is not made again when the drawer is later opened and shut.
        home.view<DrawerLayout>(R.id.drawer_layout).run { openDrawer(END, false); closeDrawer(END, false) }
        assertNull(nextIntent(1000))
        // Signing in as another role changes the menu. For artist, position 7 is Gigs & tickets,
        // where fan1 has Photos.
        assertEquals("Gigs & tickets", signIn("artist").view<ListView>(R.id.right_drawer_list_home_feed).adapter.getItem(7))
    }

    @Test
    fun environmentsAndUserSheet() {
        // Edits the stub's stored environment in place, so the new values apply to the app's next
        // requests.
        val env = server.store().root.getAsJsonObject("environment")
        env.addProperty("buttonText", "Gigs")
        env.addProperty("slugWebHas3", true)
        val home = signIn("fan1")
        // buttonText becomes the label of the home screen's artist button.
        assertTrue(waitUntil { home.view<TextView>(R.id.share_the_app_artist_button).text == "Gigs" })
        // With slugWebHas3 true, drawer position 3 opens a web page instead of Subscription.
        clickDrawerItem(home, 3)
        val page = nextIntent().target()
        env.addProperty("slugWebHas3", false)
        assertEquals("https://talnotec.example/artist/web/nft-verify?userHash=hash-fan-3", page)
        val fanWall = launch<Activity>(Intent(app, FanWallActivity::class.java))
        // The safe call keeps returning null until the first post is shown, so the loop waits for
        // the list and then clicks the author once.
        assertTrue(waitUntil { fanWall.findViewById<View>(R.id.post_owner_container)?.performClick() == true })
        // The bottom sheet shows the post author's full name.
        assertEquals("Greta Gruber", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bottom_sheet_user_name).text)
    }

    @Test
    fun deepLinks() {
        signIn("fan1")
        // A post link passes through the splash and one more screen to Comments, which receives
        // the id as postId.
        open(SplashScreenActivity::class.java, "https://talnotec.example/post/3")
        next<Activity>()
        assertEquals("3", nextIntent()!!.also { assertEquals("Comments", it.target()) }.getStringExtra("postId"))
        // The host's letter case does not matter; this mixed-case host still routes to sign-in.
        open(HomeWallActivity::class.java, "https://TalnoTec.example/login")
        assertEquals("ViewPager", nextIntent().target())
        open(HomeWallActivity::class.java, "https://talnotec.example/signup")
        // signup asks for confirmation first, so nothing starts until the positive button is
        // clicked.
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("https://talnotec.example/signup", nextIntent()!!.also { assertEquals("ViewPager", it.target()) }.dataString)
        // Following the signup link leaves no user hash stored.
        assertNull(AccountCredentials.getUserHash())
    }

    @Test
    fun roleChangeRestartsAtSplash() {
        val home = signIn("fan3")
        // Changes a role on the server before the app checks authorization again.
        server.setRole("5", "5")
        home.authorizeUser()
        assertTrue(waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog uses the upgraded-role title.
        assertEquals(home.getString(R.string.role_changed_upgraded_title), shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the dialog restarts the app at the splash and clears the stored token.
        assertEquals("SplashScreen", nextIntent().target())
        assertNull(PersistedPreferences.getInstance().getToken(app))
    }
}
