/*
 * Robolectric tests for the home, fan and premium walls: order and paging, likes, the post menu,
 * new and edited posts, blocking, changes made on the comments screen, and the Post parcel. Every
 * test starts from the posts in stubs/seed.json with NewPost and the fan wall list cleared, and it
 * ends by tearing down every resumed activity. The helpers build on shown(), which turns all
 * visible text into one string such as "♥ 2|1 comments|". see and rowShows wait for a piece of
 * that string, and ready waits for an exact order of post ids.
 */
package com.talnotec.app.wall

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Parcel
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.*
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.runner.lifecycle.*
import com.google.gson.*
import com.talnotec.app.*
import com.talnotec.app.R.id.*
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseProvider
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 5000 dp height lets many rows be laid out at once, which row() relies on, since it never
 * scrolls.
 */
@Config(qualifiers = "w400dp-h5000dp")
class WallTest : AppTest() {
    val store get() = server.store()
    /**
     * The decor view of the latest dialog; the !! throws if no dialog was ever shown.
     */
    val dialog get() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * The seeded home wall order, with the pinned post 10 first and then the rest from newest to
     * oldest.
     */
    val seed = "10 12 11 9 8 7 6 5 4 3 2 1"

    @Before
    fun freshApp() {
        // The class shares one server and the app's singletons.
        store.root.add("posts", JsonParser.parseString(File("stubs/seed.json").readText()).asJsonObject["posts"])
        NewPost.getInstance().clear()
        WallBaseProvider.postsListFanWall.value = null
    }

    @After
    fun closeScreens() {
        // Left open, screens of past tests would still follow the shared wall lists.
        for (a in ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) a.control().pause().stop().destroy()
    }

    /**
     * Depth-first text of every visible TextView (EditTexts and Buttons count too), each followed
     * by "|". A view that is not shown adds nothing, and neither do its children.
     */
    fun shown(v: View): String = if (!v.isShown) "" else when (v) {
        is TextView -> "${v.text}|"
        is ViewGroup -> (0 until v.childCount).joinToString("") { shown(v.getChildAt(it)) }
        else -> ""
    }
    val Activity.list get() = view<RecyclerView>(comments_recycler_view)
    /**
     * Reads the adapter's submitted list, so the ids follow the data even for rows not yet bound.
     */
    val Activity.posts get() = (list.adapter as ListAdapter<*, *>).currentList.map { it as Post }
    fun Activity.ids() = posts.map { it.id }
    /**
     * Waits 100 ms, then returns the bound row of that post. A missing or unbound post gives a new
     * detached View, whose shown() is empty, so rowShows keeps waiting; a tap on it throws because
     * findViewById finds nothing there.
     */
    fun Activity.row(id: String): View = settle(100).let { list.findViewHolderForAdapterPosition(ids().indexOf(id))?.itemView ?: View(this) }
    fun Activity.tap(id: String, v: Int) = row(id).findViewById<View>(v).performClick().also { settle(300) }
    /**
     * The failure message holds the text shown at the end of the wait, to help when the wait times
     * out.
     */
    fun Activity.see(text: String, v: () -> View = { window.decorView }) = assertTrue("$text: ${shown(v())}", waitUntil { text in shown(v()) })
    fun Activity.rowShows(id: String, text: String) = see(text) { row(id) }
    fun Activity.shows(id: Int) = view<View>(id).isShown
    /**
     * Opens the row's overflow menu, then clicks the action in the dialog it shows.
     */
    fun Activity.menu(id: String, action: Int) = tap(id, post_overflow_button).also { dialog.findViewById<View>(action).performClick() }
    /**
     * Waits for this exact order; for example ready("10 3 12 …") fails while 3 is anywhere other
     * than second.
     */
    fun Activity.ready(ids: String) = assertTrue("${ids()}", waitUntil { ids() == ids.split(" ") })
    /**
     * Calls the private mListener as a swipe would, because setting the spinner alone never
     * reaches it.
     */
    fun Activity.refresh() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(view(home_feed_swipe_to_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    /**
     * Opens the right drawer without animation, clicks the entry whose text matches the item
     * string (the search starts at index 1), closes the drawer and returns the activity that
     * opened.
     */
    fun Activity.drawer(item: Int) = view<DrawerLayout>(drawer_layout).run {
        openDrawer(Gravity.END, false)
        view<ListView>(right_drawer_list_home_feed).run { performItemClick(null, (1 until count).first { adapter.getItem(it) == getString(item) }, 0) }
        closeDrawer(Gravity.END, false)
        next<Activity>()
    }
    /**
     * The ActivityController constructor is private, so reflection builds one around an activity
     * the test did not build itself, letting its lifecycle be driven.
     */
    fun Activity.control() = ActivityController::class.java.getDeclaredConstructor(Activity::class.java, Intent::class.java)
        .apply { isAccessible = true }.newInstance(this, intent)
    /**
     * A pause and a resume, as when the user comes back to the screen; the tests check their
     * changes only after it.
     */
    fun Activity.comeBack() = control().pause().resume().also { settle() }
    /**
     * Expects the next activity to be the editor and fills its text field.
     */
    fun write(text: String) = next<Activity>().apply { view<EditText>(post_text).setText(text) }
    /**
     * Posting must finish the editor.
     */
    fun Activity.send() = view<View>(post_button).performClick().also { assertTrue(waitUntil { isFinishing }) }
    /**
     * Gives the short class name and one extra, e.g. "CommentsActivity 10". With the key "" or no
     * extras it gives "SubscriptionActivity null".
     */
    fun opened(key: String) = nextIntent()!!.run { "${component?.shortClassName?.substringAfterLast('.')} ${extras?.get(key)}" }
    fun wall(user: String) = signIn(user).apply { ready(seed) }
    /**
     * Clears the stored account first, so signIn starts a fresh session as the other user.
     */
    fun switchTo(user: String) = AccountCredentials.clearAccountCredentials(app).let { signIn(user) }
    /**
     * Likes and unlikes the post. The row text and the stored likedBy must change and then return
     * to what was stored before.
     */
    fun Activity.likeAndUnlike(id: String, likedBy: String, liked: String, unliked: String) {
        val before = "${stored(id)!!["likedBy"]}"
        tap(id, post_like_button)
        rowShows(id, liked)
        assertTrue(waitUntil { "${stored(id)!!["likedBy"]}" == likedBy })
        tap(id, post_like_button)
        rowShows(id, unliked)
        assertTrue(waitUntil { "${stored(id)!!["likedBy"]}" == before })
    }
    fun stored(id: String) = store.find("posts", id)
    /**
     * Removes every post whose JSON text holds the quoted wall name, such as "home"; filter builds
     * a separate list first, so removing does not disturb the loop.
     */
    fun clear(wall: String) = store.list("posts").run { filter { "\"$wall\"" in "$it" }.forEach { remove(it) } }

    @Test
    fun homeWallOrderHeaderEmptyViewRefreshAndPaging() {
        val home = signIn("artist")
        // The first page fills the screen, so the older one follows, up to the edge.
        home.ready(seed)
        // All 12 seeded posts are loaded, so the older page was fetched too.
        assertEquals(12, home.list.adapter!!.itemCount)
        assertTrue(home.shows(make_a_post_button))
        // With the home posts gone, a refresh must empty the list and show the no-content header.
        clear("home")
        home.refresh()
        assertTrue(waitUntil { home.ids().isEmpty() && home.shows(no_content_header) })
        val fan = switchTo("fan1")
        // A fan sees different header content than the artist, with no make-a-post button.
        fan.see("Tickets|") { fan.view(header_no_content) }
        assertFalse(fan.shows(make_a_post_button))
    }

    @Test
    fun premiumLockedForFreeFanWithSubscribe() {
        var home = signIn("fan1")
        home.rowShows("8", "Premium content|Subscribe|")
        home.tap("8", post_subscribe_button)
        // Subscribing with the flag off opens SubscriptionActivity without extras.
        assertEquals("SubscriptionActivity null", opened(""))
        // The flag is set before signing in again, and subscribing then opens the web verification
        // page.
        val env = store.root["environment"].asJsonObject.apply { addProperty("slugWebHas3", true) }
        home = switchTo("fan1")
        home.tap("8", post_subscribe_button)
        assertTrue("/artist/web/nft-verify?userHash=" in "${nextIntent()!!.data}")
        env.addProperty("slugWebHas3", false)
    }

    @Test
    fun likeShowsAtOnceUndoneOnErrorOfflineOnlyTells() {
        val home = wall("fan1")
        // Post 12 is liked by user 3, fan1, next to "5"; the heart and count flip on the row.
        home.likeAndUnlike("12", "[\"5\",\"3\"]", "♥ 2|", "♡ 1|")
        // With post 11 gone from the store, the like is shown at once and undone when the server
        // call fails; posts[2] is post 11 in the seed order.
        store.remove("posts", "11")
        home.row("11").findViewById<View>(post_like_button).performClick()
        assertTrue(home.posts[2].run { liked && likes == 1L })
        assertTrue(waitUntil { home.posts[2].run { !liked && likes == 0L } })
        // With no active network, the like only shows a message and post 12, posts[1], stays
        // unliked.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        home.tap("12", post_like_button)
        home.see("No internet connection")
        assertFalse(home.posts[1].liked)
    }

    @Test
    fun rowOpensCommentsPhotoVideoLink() {
        val home = wall("fan1")
        home.row("10").performClick()
        assertEquals("CommentsActivity 10", opened("postId"))
        // The comments button, the more link and the description each open comments for their own
        // post.
        for ((v, id) in listOf(post_comments_button to "12", post_more to "9", post_description to "9")) {
            home.tap(id, v)
            assertEquals("CommentsActivity $id", opened("postId"))
        }
        home.tap("12", post_photo)
        // The photo opens SinglePhotoActivity with the image URL.
        assertTrue(opened("url").startsWith("SinglePhotoActivity ${server.baseUrl()}media/image.png"))
        home.tap("4", post_video_container)
        assertEquals("YoutubeActivity aqz-KE-bpKQ", opened("videoId"))
        home.row("2").findViewById<TextView>(post_description).run { (text as Spanned).getSpans(0, 99, ClickableSpan::class.java)[0].onClick(this) }
        assertEquals("WebViewActivity https://tickets.example/tour", opened("url"))
    }

    @Test
    fun postMenuPinDeleteEditShareReport() {
        val home = wall("artist")
        home.menu("3", pin_action)
        // The pinned post 3 goes under 10, which stays first.
        home.ready("10 3 12 11 9 8 7 6 5 4 2 1")
        assertTrue(stored("3")!!["pinned"].asBoolean)
        // Rows moved by the pin: a like shows on the tapped post's own row.
        home.likeAndUnlike("12", "[\"5\",\"1\"]", "♥ 2|", "♡ 1|")
        home.menu("3", pin_action)
        // Back in place by time: with ids compared as text, 9 would come before 12.
        home.ready(seed)
        home.menu("3", delete_action)
        home.ready("10 12 11 9 8 7 6 5 4 2 1")
        assertNull(stored("3"))
        home.tap("2", post_edit_button)
        // The artist may not edit post 2, which belongs to the manager, so a rights dialog
        // appears.
        home.see("Insufficient rights|Only mia_manager or an admin can edit this post|") { dialog }
        home.menu("12", edit_action)
        // Editing passes the whole post as a parcelable extra.
        assertEquals("12", nextIntent()!!.getParcelableExtra<Post>("post")!!.id)
        home.menu("12", share_action)
        assertEquals(Intent.ACTION_CHOOSER, nextIntent()!!.action)
        val fan = switchTo("fan1")
        fan.ready("10 12 11 9 8 7 6 5 4 2 1")
        fan.menu("12", report_post_inappropriate)
        fan.see("The post was reported and will be reviewed.")
        // The inappropriate report stores fan1's id 3 in reportedBy; the "other" report opens a
        // web form.
        assertEquals("[\"3\"]", "${stored("12")!!["reportedBy"]}")
        fan.menu("12", report_post_other)
        assertEquals("WebViewActivity https://www.reports.example/report-content/", opened("url"))
    }

    @Test
    fun madePostsShowOnTopEditInPlace() {
        val home = signIn("artist")
        var order = seed
        var id = ""
        home.ready(seed)
        // Index 0 posts text alone; each triple names the editor button, the picker's list and the
        // pick button in its first row.
        val pickers = listOf(null, Triple(add_photo_button, photos_recycler, image_action_text),
            Triple(add_video_button, youtube_video_player_recycler_view, video_item_post_to_wall_button),
            Triple(add_live_archive_button, live_video_recycler_view, live_video_post_to_wall_button))
        for ((i, p) in pickers.withIndex()) {
            home.view<View>(make_a_post_button).performClick()
            val editor = write("Post $i")
            if (p != null) {
                editor.view<View>(p.first).performClick()
                val pick = nextIntent()!!
                val list = launch<Activity>(pick).view<RecyclerView>(p.second)
                assertTrue(waitUntil { list.adapter!!.itemCount > 0 })
                list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(p.third).performClick()
                // The editor gets a cancelled result, yet the pick still shows up in the stored
                // post, so the pick does not travel in that result.
                shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null)
            }
            editor.send()
            // The new post is the last entry in the stored list, and its id is read from there.
            val made = store.list("posts").last() as JsonObject
            id = made["id"].asString
            home.comeBack()
            // Under the pinned post: with ids compared as text, "21" would land below 9.
            order = "10 $id" + order.drop(2)
            home.ready(order)
            home.rowShows(id, "Post $i|")
            // The stored post must hold empty media for text alone, then an image, a YouTube link
            // and an HLS stream for the three pickers.
            assertTrue("$made", listOf("\"photos\":[],\"videos\":[]", "image.png", "youtube", "hls")[i] in "$made")
        }
        // Editing the last made post changes its text in place and keeps the order.
        home.tap(id, post_edit_button)
        write("Changed").send()
        home.comeBack()
        home.rowShows(id, "Changed|")
        home.ready(order)
        assertEquals("Changed", stored(id)!!["msg"].asString)
    }

    @Test
    fun fanAndPremiumWalls() {
        val fw = signIn("fan1").drawer(R.string.item_fan_wall)
        // The fan wall shows only its own posts, 13 to 17, newest first.
        fw.ready("17 16 15 14 13")
        assertEquals("Fan wall", fw.view<TextView>(toolbar_view_title).text.toString())
        assertFalse(fw.shows(share_the_app_artist_button))
        fw.view<View>(make_a_post_button).performClick()
        write("Hello from Vienna").send()
        fw.comeBack()
        val made = store.list("posts").last().asJsonObject["id"].asString
        fw.ready("$made 17 16 15 14 13")
        // On the fan wall fan1 is user 3, the only one in likedBy after the like.
        fw.likeAndUnlike("15", "[\"3\"]", "♥ 1|", "♡ 0|")
        fw.tap("14", post_comments_button)
        // Comments opened from the fan wall carry isFromFanWall set to true.
        assertEquals("CommentsActivity true", opened("isFromFanWall"))
        fw.menu("13", edit_action)
        write("See you in Berlin").send()
        fw.rowShows("13", "See you in Berlin|")
        fw.menu("16", delete_action)
        fw.ready("$made 17 15 14 13")
        assertNull(stored("16"))
        fw.menu("14", report_post_inappropriate)
        fw.see("The post was reported")
        // Blocking the author of post 14 stores a block from user 3 on user 4. That author's
        // posts, 17 among them, are then covered by a blocked label until it is tapped.
        fw.menu("14", block_user_button)
        assertTrue(waitUntil { "\"userId\":\"3\",\"blockedId\":\"4\"" in "${store.list("blocks")}" })
        fw.rowShows("17", "You blocked this user")
        fw.tap("14", post_blocked_label)
        fw.rowShows("14", "My favourite song")
        // Unblocking from another post of the same user removes the block from the store and shows
        // the text again.
        fw.menu("17", unblock_user_button)
        fw.rowShows("17", "Counting the days")
        assertTrue(store.list("blocks").isEmpty)
        fw.tap("17", post_owner_container)
        // Tapping the owner shows a profile dialog with name and handle.
        fw.see("Greta Gruber|@greta.g|") { dialog }
        // The manager can open the premium wall, which shows posts 18 to 20.
        val pw = switchTo("manager").drawer(R.string.item_premium_wall)
        pw.ready("20 19 18")
        assertEquals("Premium wall", pw.view<TextView>(toolbar_view_title).text.toString())
        pw.rowShows("20", "Premium: thank you for your support!|")
    }

    @Test
    fun commentsScreenChangesShowOnReturn() {
        val home = wall("artist")
        home.tap("12", post_comments_button)
        val c = next<Activity>()
        // The comments screen shows the post as its first child, and its buttons are clicked
        // there.
        assertTrue(waitUntil { c.list.childCount > 0 })
        val post = { v: Int -> c.list.getChildAt(0).findViewById<View>(v).performClick() }
        post(post_like_button)
        c.view<EditText>(create_comment_edit_Text).setText("Safe travels")
        c.view<View>(create_comment_button).performClick()
        // The like and the new comment must reach the home row, next to the stored view count.
        assertTrue(waitUntil { "♥ 2|1 comments|${stored("12")!!["views"]} views|" in shown(home.row("12")) })
        post(post_overflow_button)
        // Pinning or deleting from the comments screen must reorder the home list too.
        dialog.findViewById<View>(pin_action).performClick()
        home.ready("12 10 11 9 8 7 6 5 4 3 2 1")
        post(post_overflow_button)
        dialog.findViewById<View>(delete_action).performClick()
        home.ready("10 11 9 8 7 6 5 4 3 2 1")
        // The wall's view taken down (as on the back stack) follows no change until it is back.
        val wall = home.homeFeedFragment!!
        home.supportFragmentManager.beginTransaction().detach(wall).commitNow()
        CommentsActivity.homeCommentsNumber.value = 5
        home.supportFragmentManager.beginTransaction().attach(wall).commitNow()
        home.ready("10 11 9 8 7 6 5 4 3 2 1")
        // The id is set before the count; the row of post 11 must then show 7 comments.
        CommentsActivity.homeCommentsPostId.value = "11"
        CommentsActivity.homeCommentsNumber.value = 7
        home.rowShows("11", "7 comments|")
    }

    @Test
    fun postsKeepReportsFlagsAndDeletedMediaThroughAParcel() {
        val post = Post().apply {
            // rate "0" with 11 reports must survive the parcel so that shouldShowOffensiveLabel
            // holds.
            rate = "0"; reports = 11; fanPost = true; isBlockedContentExpanded = true
            photos = arrayListOf(Photo().apply { unavailable = true })
            // Media marked unavailable must give isMediaDeleted after the round trip, and a null
            // rtmpUrl must stay null.
            videos = arrayListOf(Video().apply { unavailable = true; thumbUrl = "thumb" })
        }
        val parcel = Parcel.obtain().apply { writeParcelable(post, 0); setDataPosition(0) }
        val copy = parcel.readParcelable<Post>(Post::class.java.classLoader)!!
        assertTrue(copy.shouldShowOffensiveLabel() && copy.fanPost && copy.isBlockedContentExpanded && copy.isMediaDeleted)
        assertTrue(copy.photos[0].unavailable)
        assertEquals("thumb", copy.videos[0].thumbUrl)
        assertNull(copy.videos[0].rtmpUrl)
    }

    @Test
    fun fanRefreshKeepsItsEmptyViewPremiumByLinkTellsWhy() {
        // The fan wall starts with no posts.
        clear("fan")
        val home = signIn("fan1")
        val fw = home.drawer(R.string.item_fan_wall)
        assertTrue(waitUntil { fw.shows(no_content) })
        fw.refresh()
        // Right after a refresh, the empty view is hidden and the progress bar shows until the
        // reply comes.
        assertTrue(!fw.shows(no_content) && fw.shows(progress_bar_fan))
        assertTrue(waitUntil { fw.shows(no_content) })
        // A free fan routed to the premium wall gets an explaining dialog and no progress bar.
        NavigationRouter.routeTo("premiumwall", false, home)
        val pw = next<Activity>()
        pw.see("The premium wall is for subscribers") { dialog }
        assertFalse(pw.shows(progress_bar_fan))
    }
}
