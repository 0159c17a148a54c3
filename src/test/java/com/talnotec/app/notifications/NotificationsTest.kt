/*
 * Checks the notifications screen against the server's notification store. It covers paging newest
 * first, marking read with the toolbar badge, the empty state, tap routing by asset type and error
 * handling. open() reaches the screen through the toolbar button and keeps the ActivityController,
 * so tests can pause and resume it. add() appends server notifications that show up as newer than
 * the seeded ones. unread() counts on the server what the badge should show.
 */
package com.talnotec.app.notifications

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.main.notifications.NotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class NotificationsTest : AppTest() {
    private fun open(user: String) = signIn(user).run {
        view<View>(R.id.toolbar_view_notifications_button).performClick()
        // Builds the activity from the intent the toolbar click started, returning the controller
        // rather than the activity so lifecycle steps can be replayed.
        Robolectric.buildActivity(NotificationsActivity::class.java, nextIntent()).setup()
    }

    private val Activity.list get() = view<RecyclerView>(R.id.notification_recycler_view)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Scrolls first because an off-screen position has no view holder; the !! fails the test if
     * the row still is not laid out after settling.
     */
    private fun Activity.row(i: Int) = list.run { scrollToPosition(i); settle(300); findViewHolderForAdapterPosition(i)!!.itemView }
    private fun Activity.refresh() = view<SwipeRefreshLayout>(R.id.notification_fragment_swipe_to_refresh).let {
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
    /**
     * extra is spliced raw into the JSON object, so it must start with a comma, as in the
     * premium-wall case below. message becomes "type uriId", for example "post 1".
     */
    private fun add(user: String, type: String, uriId: Int = 1, extra: String = "") = server.store().add("notifications",
        JsonParser.parseString("""{"userId":"$user","message":"$type $uriId","uri":"photos","uriId":$uriId,"assetType":"$type","viewed":false$extra}""").asJsonObject)
    /**
     * Counts the user's notifications whose viewed flag is still false on the server.
     */
    private fun unread(user: String) = server.store().list("notifications").map { it.asJsonObject }.count { it["userId"].asString == user && !it["viewed"].asBoolean }

    @Test
    fun listNewestFirstPagesMarksReadAndLoadsNewer() {
        val c = open("fan1")
        val a = c.get()
        // The first page holds 11 rows, with notification 28 as the newest.
        assertTrue(waitUntil { a.list.adapter!!.itemCount == 11 })
        assertEquals(server.store().find("notifications", "28")["message"].asString, a.row(0).findViewById<TextView>(R.id.notification_message).text)
        // Showing notification 28 marks it viewed on the server, and the badge then equals the
        // server's unread count for user 3.
        assertTrue(waitUntil { server.store().find("notifications", "28")["viewed"].asBoolean && a.text(R.id.toolbar_view_notifications_badge) == "${unread("3")}" })
        assertTrue(unread("3") < 5)
        // Reaching the last row of the first page loads the next page, here three more rows.
        a.row(10)
        assertTrue(waitUntil { a.list.adapter!!.itemCount == 14 })
        add("3", "post")
        // Pausing and resuming picks up the notification added meanwhile and places it at the top
        // as the newest.
        c.pause().resume()
        assertTrue(waitUntil { a.list.adapter!!.itemCount == 15 && a.row(0).findViewById<TextView>(R.id.notification_message).text == "post 1" })
        // Back online, the list starts again from the first page.
        for (on in listOf(false, true)) { setNetwork(on); settle(300) }
        assertTrue(waitUntil { a.list.adapter!!.itemCount == 11 })
    }

    @Test
    fun emptyMessageThenRefresh() {
        val a = open("fan3").get()
        assertTrue(waitUntil { a.view<View>(R.id.no_notifications_message).isShown })
        add("5", "post")
        a.refresh()
        assertTrue(waitUntil { a.list.adapter!!.itemCount == 1 && !a.view<View>(R.id.no_notifications_message).isShown })
    }

    @Test
    fun tapRoutesByType() {
        // Four new notifications for user 4. Being newest, they fill rows 0 to 3 in reverse order
        // of adding.
        add("4", "mention", 7, ""","relatedToPremiumWall":true""")
        add("4", "mention", 7)
        add("4", "video_publish")
        add("4", "photo_publish")
        val a = open("fan2").get()
        waitUntil { a.list.adapter!!.itemCount >= 7 }
        // Clicking rows 3 down to 0 puts targets in adding order: premium-wall mention, mention of
        // post 7, video publish, photo publish.
        val targets = (3 downTo 0).map { a.row(it).performClick(); nextIntent()!! }
        assertEquals(".main.subscriptions.SubscriptionActivity", targets[0].component!!.shortClassName)
        assertEquals("7", targets[1].getStringExtra("postId"))
        assertTrue(targets[2].getStringExtra("url_to_play")!!.endsWith("video.mp4?id=1"))
        assertEquals(".main.photos.PhotosActivity", targets[3].component!!.shortClassName)
    }

    @Test
    fun errorsShowDialogSnackbarOrLogOut() {
        // For the artist, video 999 does not exist and live video 2 gets an empty hls field. The
        // later add is newest, so row 0 is video 2 and row 1 is video 999.
        add("1", "video_publish", 999)
        server.store().find("liveVideos", "2").addProperty("hls", "")
        add("1", "video_publish", 2)
        val a = open("artist").get()
        waitUntil { a.list.adapter!!.itemCount > 2 }
        val dialogText = { i: Int -> a.row(i).performClick(); settle(); ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.error_dialog_message).text.toString() }
        assertTrue(dialogText(1).contains("Live video not found"))
        assertEquals(a.getString(R.string.live_video_unavailable), dialogText(0))
        // With an unknown user hash, the offline refresh shows the no-internet snackbar, and once
        // the network returns the stored hash is cleared.
        AccountCredentials.userHash = "unknown"
        setNetwork(false)
        a.refresh()
        assertTrue(waitUntil { a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == a.getString(R.string.snackbar_no_internet) })
        setNetwork(true)
        assertTrue(waitUntil { AccountCredentials.getUserHash() == null })
    }
}
