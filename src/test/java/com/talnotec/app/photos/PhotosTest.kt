/*
 * Exercises the photo grid, photo viewer and live archive list for artist and fan accounts against
 * the server's photos and liveVideos stores. Every list helper reads the RecyclerView whose id is
 * in listId, so a test switches listId before opening a screen with another list. Screens are
 * reached through the right drawer or by routing a uri. Tests that empty the photo store or break
 * a page put its items back before they end.
 */
package com.talnotec.app.photos

import android.app.Activity
import android.content.Intent
import android.view.Gravity.END
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonPrimitive
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.navigation.NavigationRouter.Companion.routeTo
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PhotosTest : AppTest() {
    /**
     * Read on every helper call, not captured, so changing it mid-test retargets cell, tap, count
     * and text.
     */
    var listId = R.id.photos_recycler
    val sub = "SubscriptionActivity"
    val store get() = server.store()

    /**
     * Opens the right drawer and clicks the first entry, from position 1 on, whose label equals
     * item; position 0 is never matched. Returns the activity that click starts.
     */
    fun Activity.drawer(item: String): Activity {
        val items = view<ListView>(R.id.right_drawer_list_home_feed)
        view<DrawerLayout>(R.id.drawer_layout).openDrawer(END, false)
        items.performItemClick(null, (1 until items.count).first { items.adapter.getItem(it) == item }, 0)
        view<DrawerLayout>(R.id.drawer_layout).closeDrawer(END, false)
        return next()
    }

    /**
     * Scrolls to the position and settles so its view holder is bound; !! fails the test if it is
     * still missing.
     */
    fun Activity.cell(pos: Int, id: Int): View {
        view<RecyclerView>(listId).scrollToPosition(pos)
        settle(300)
        return view<RecyclerView>(listId).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }

    fun Activity.tap(pos: Int, id: Int) = cell(pos, id).performClick().also { settle(300) }
    fun Activity.count() = view<RecyclerView>(listId).adapter!!.itemCount
    fun Activity.text(pos: Int, id: Int) = (cell(pos, id) as TextView).text.toString()
    /**
     * Turns a wait into an assertion that fails when done never becomes true.
     */
    fun until(done: () -> Boolean) = assertTrue(waitUntil(done = done))
    /**
     * Gives the started activity's simple class name, for example "SubscriptionActivity", and
     * fails on a null intent.
     */
    fun Intent?.name() = this!!.component!!.shortClassName.substringAfterLast('.')
    fun Activity.refresh() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(view(R.id.swipe_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    /**
     * Routes the uri from a, consumes the activity it opens, then returns the next started intent.
     */
    fun link(a: Activity, uri: String) = routeTo(uri, false, a).let { next<Activity>(); nextIntent()!! }
    fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.warning_dialog_confirm_button).performClick()

    /** Posts item 0 to the wall, then picks item 1 for the post editor. */
    fun Activity.postThenPick(action: Int, type: Int, button: Int, beforePick: Activity.() -> Unit = {}): Activity {
        tap(0, action)
        // The post editor must receive the media type; the tests pass 1 for photos and 2 for live
        // archives.
        val post = launch<Activity>(nextIntent()!!.also { assertEquals(type, it.getIntExtra("media_type", 0)) })
        post.view<View>(button).performClick()
        // beforePick runs on the picker before item 1 is tapped. Picking must finish the picker,
        // and the caller then reads the choice from NewPost.
        return next<Activity>().apply { beforePick(); tap(1, action); assertTrue(isFinishing) }
    }

    /** The next page fails on the server. */
    fun Activity.nextPageFails() {
        until { count() > 1 }
        // A bare string among the photo objects makes the next page fail on the server, and
        // scrolling 5000 px asks for that page.
        store.list("photos").add(JsonPrimitive("broken"))
        view<RecyclerView>(listId).scrollBy(0, 5000)
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.error_dialog_message)?.isShown == true }
        // Drops the appended element again so later pages load normally.
        store.list("photos").remove(store.list("photos").size() - 1)
    }

    @Test
    fun artistGrid() {
        val a = signIn("artist").drawer("Photos")
        assertEquals(2, (a.view<RecyclerView>(listId).layoutManager as StaggeredGridLayoutManager).spanCount)
        until { a.count() == 13 }
        assertEquals(View.GONE, a.cell(0, R.id.premium_label_text_view).visibility)
        assertEquals(View.VISIBLE, a.cell(3, R.id.premium_label_text_view).visibility)
        // Position 4 is photo 11, so the viewer opens on its position 2 of 12 and loads a 13th
        // item when scrolled to its end.
        a.tap(4, R.id.image_view)
        val pager = next<Activity>().view<RecyclerView>(R.id.photo_viewer_pager)
        until { pager.adapter!!.itemCount == 12 }
        assertEquals(2, (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        pager.scrollToPosition(11)
        until { pager.adapter!!.itemCount == 13 }
        a.view<RecyclerView>(listId).scrollDownOfflineUntold()
        a.view<RecyclerView>(listId).scrollBy(0, 5000)
        until { a.count() == 16 }
        // Delete mode makes a cell's action text delete that photo after confirmation, here photo
        // 11 at position 4.
        a.view<View>(R.id.delete_photo_text).performClick()
        a.tap(4, R.id.image_action_text)
        confirm()
        until { a.count() == 15 && store.find("photos", "11") == null }
        // Post-to-wall mode makes the same action text start a wall post. The picker still works
        // after a page fails, and its item 1 is photo 14.
        a.view<View>(R.id.post_to_wall_text).performClick()
        // Still picking after a failed page.
        a.postThenPick(R.id.image_action_text, 1, R.id.add_photo_button) { nextPageFails() }
        assertEquals("14", NewPost.getInstance().mediaID)
        val photos = store.list("photos")
        val all = photos.deepCopy()
        // Empties the stored array in place so the refresh returns no photos; the deep copy
        // restores it afterwards.
        while (!photos.isEmpty) photos.remove(0)
        a.refresh()
        until { a.view<View>(R.id.no_photos_message).isShown }
        photos.addAll(all)
    }

    @Test
    fun artistLiveArchives() {
        // Set before opening the screen so the helpers, count() included, read the live video
        // list.
        listId = R.id.live_video_recycler_view
        val a = signIn("artist").drawer("Live archives")
        until { a.count() == 11 }
        a.view<RecyclerView>(listId).scrollBy(0, 9000)
        until { a.count() == 12 }
        a.tap(0, R.id.live_video_play_button)
        // The first row is the newest video, id 12.
        assertEquals(server.baseUrl() + "media/video.mp4?id=12", nextIntent()!!.getStringExtra("url_to_play"))
        a.tap(1, R.id.free_premium_video_button)
        // Toggling row 1 makes video 11 premium, stored as rate "1".
        until { store.find("liveVideos", "11").get("rate").asString == "1" }
        assertEquals("Premium", a.text(1, R.id.free_premium_video_button))
        store.remove("liveVideos", "7")
        a.tap(5, R.id.show_hide_video_button)
        until { a.text(5, R.id.show_hide_video_button) == "Private" }
        a.tap(4, R.id.delete_item_button)
        confirm()
        until { a.count() == 11 && store.find("liveVideos", "8") == null }
        // Live archives pass media type 2, and picker item 1 is video 11.
        a.postThenPick(R.id.live_video_post_to_wall_button, 2, R.id.add_live_archive_button)
        assertEquals("11", NewPost.getInstance().mediaID)
    }

    @Test
    fun fan() {
        val a = signIn("fan1").drawer("Photos")
        until { a.count() == 13 }
        a.view<RecyclerView>(listId).scrollDownOfflineUntold()
        // Position 3 is premium: a fan sees no image there, and tapping it leads to subscription.
        // A link to photo 4 does the same, while photo 5 opens by id.
        assertEquals(View.INVISIBLE, a.cell(3, R.id.image_view).visibility)
        a.tap(3, R.id.premium_content)
        assertEquals(sub, nextIntent().name())
        assertEquals(sub, link(a, "photos/4").name())
        assertEquals("5", link(a, "photos/5").getStringExtra("imageId"))
        listId = R.id.live_video_recycler_view
        val l = a.drawer("Live archives")
        until { l.count() >= 10 }
        // A fan gets no play button on live archives. Go-premium and a link to video 9 lead to
        // subscription, while video 4 opens the player.
        assertEquals(View.GONE, l.cell(0, R.id.live_video_play_button).visibility)
        l.tap(0, R.id.live_video_go_premium_button)
        assertEquals(sub, nextIntent().name())
        assertEquals(sub, link(l, "livearchives/9").name())
        assertEquals("VodPlayerActivity", link(l, "livearchives/4").name())
    }
}
