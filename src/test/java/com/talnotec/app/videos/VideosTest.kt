/*
 * Robolectric tests for the video list, the player screens and the ways into them: the home
 * drawer, a push link, a post on the wall and the live banner. Each test signs in through AppTest
 * and opens the screens. It then clicks row buttons and checks the intents started, the dialogs
 * shown and the changes in the server store. save and restore wrap every test around the "videos"
 * list and two environment flags, so edits made by one test do not reach the next. The helpers
 * scroll rows into view before use, and played reads the player's current media URI by reflection.
 */
package com.talnotec.app.videos

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.exoplayer2.Player
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.WebViewActivity
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.vimeo.VimeoPlayerActivity
import com.talnotec.app.main.youtube.YoutubeActivity
import com.talnotec.app.music.MusicService
import com.talnotec.exoplayer.player.TalnoTecExoPlayer
import com.talnotec.exoplayer.ui.BasePlayerFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class VideosTest : AppTest() {
    /**
     * A getter, not a stored value, so every use asks server for its store again.
     */
    private val store get() = server.store()
    /**
     * The "environment" object in the store root, where tests switch "live" and "slugWebHas3".
     */
    private val env get() = store.root.getAsJsonObject("environment")
    private lateinit var saved: JsonArray
    private lateinit var home: Activity

    /**
     * A deep copy, so adding "broken" or swapping in an empty array during a test cannot alter
     * what restore puts back.
     */
    @Before fun save() { saved = store.list("videos").deepCopy() }
    /**
     * Replaces the whole "videos" entry and resets both flags, with "live" set to JSON null, even
     * when the test failed midway.
     */
    @After fun restore() { store.root.add("videos", saved); env.add("live", null); env.addProperty("slugWebHas3", false) }

    /**
     * Signs in and keeps that activity in home for post(). It then opens the drawer from the
     * toolbar menu, clicks the videos entry and returns the next activity once its list holds more
     * than one item.
     */
    private fun videos(user: String): Activity {
        home = signIn(user)
        home.view<View>(R.id.toolbar_view_menu_button).performClick(); draw(home)
        val list = home.view<ListView>(R.id.right_drawer_list_home_feed)
        // The entry is found by its text, not by a fixed index; first throws if no entry matches
        // item_videos.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == home.getString(R.string.item_videos) }, 0)
        draw(home)
        return next<Activity>().also { waitUntil { rows(it).adapter!!.itemCount > 1 } }
    }
    /**
     * Draws the whole window onto a 1×1 bitmap twenty times, letting the looper settle 50 ms after
     * each draw, which is about a second in all.
     */
    private fun draw(a: Activity) = repeat(20) { a.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); settle(50) }
    private fun rows(a: Activity) = a.view<RecyclerView>(R.id.youtube_video_player_recycler_view)
    /**
     * Scrolls first and waits 300 ms so the holder is bound; if position p is still not bound, the
     * !! throws.
     */
    private fun row(rv: RecyclerView, p: Int): View { rv.scrollToPosition(p); settle(300); return rv.findViewHolderForAdapterPosition(p)!!.itemView }
    private fun click(a: Activity, p: Int, id: Int) { row(rows(a), p).findViewById<View>(id).performClick(); settle() }
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun video(id: String) = store.find("videos", id)
    /**
     * Reads the private exoPlayer field of the first BasePlayerFragment's player. This throws if
     * the activity is not a FragmentActivity, has no such fragment or has no current media item.
     */
    private fun played(a: Activity) = TalnoTecExoPlayer::class.java.getDeclaredField("exoPlayer").run {
        isAccessible = true
        val f = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BasePlayerFragment>()[0]
        (get(f.player) as Player).currentMediaItem!!.playbackProperties!!.uri.toString()
    }
    /**
     * Searches home's comment list for the post whose description starts with text, binding rows
     * one by one; the sequence is lazy, so scrolling stops at the first match.
     */
    private fun post(home: Activity, text: String): View {
        val rv = home.view<RecyclerView>(R.id.comments_recycler_view)
        waitUntil { rv.adapter!!.itemCount > 1 }
        return (0 until rv.adapter!!.itemCount).asSequence().map { row(rv, it) }.first { it.findViewById<TextView>(R.id.post_description)?.text?.startsWith(text) == true }
    }

    @Test
    fun freeFanSeesPublicPagesPremiumOverlayRefreshAndEmptyList() {
        val a = videos("fan1")
        val rv = rows(a)
        // fan1's first page gives 9 adapter items; the last of them is the footer that row 8
        // checks below.
        assertEquals(9, rv.adapter!!.itemCount)
        rv.scrollDownOfflineUntold()
        // A next page that fails adds nothing and stops the footer; a failed refresh stops its spinner.
        val swipe = a.view<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // setRefreshing(true) alone never calls the refresh listener, so the lambda turns the
        // spinner on and calls the private mListener by reflection, as a swipe would.
        val refresh = { swipe.isRefreshing = true; SwipeRefreshLayout::class.java.getDeclaredField("mListener").run { isAccessible = true; (get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() } }
        // A bare string among the video objects makes the next page load fail, which is the case
        // the comment above describes.
        store.list("videos").add(JsonPrimitive("broken"))
        // Scrolling 9999 px past the end asks for the next page.
        rv.scrollBy(0, 9999)
        assertTrue(waitUntil { dialog()?.isShowing == true })
        assertEquals(9, rv.adapter!!.itemCount)
        assertEquals(View.GONE, row(rv, 8).visibility)
        // The first refresh runs while "broken" is still stored, so it fails and must still stop
        // the spinner.
        refresh()
        assertTrue(waitUntil { !swipe.isRefreshing })
        // Removing the last element takes "broken" out again, so the next refresh succeeds with
        // the same 9 items.
        store.list("videos").remove(store.list("videos").size() - 1)
        refresh()
        assertTrue(waitUntil { rv.adapter!!.itemCount == 9 })
        // For a free fan, row 1 shows the premium overlay in place of the video layout.
        row(rv, 1).run { assertEquals(View.VISIBLE, findViewById<View>(R.id.premium_video_layout).visibility); assertEquals(View.GONE, findViewById<View>(R.id.video_layout).visibility) }
        // The scroll sits inside the wait and repeats until the second page has made the count 11.
        assertTrue(waitUntil { rv.scrollBy(0, 9999); rv.adapter!!.itemCount == 11 })
        click(a, 1, R.id.go_premium_button)
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity", nextIntent()!!.component!!.className)
        // A fan deleting row 0 gets an error dialog whose message starts with "Only artist".
        click(a, 0, R.id.delete_video_list)
        assertTrue(dialog().findViewById<TextView>(R.id.error_dialog_message).text.startsWith("Only artist"))
        // An empty array and a refresh must show the no-videos message, not an empty list.
        store.root.add("videos", JsonArray())
        refresh()
        assertTrue(waitUntil { a.view<View>(R.id.no_videos_message).visibility == View.VISIBLE })
    }

    @Test
    fun offlinePlayerLeftWithinThreeSecondsShowsNoDialog() {
        // Both players are built offline and torn down at once; after 4 s of idle time no dialog
        // may appear.
        for (player in listOf(YoutubeActivity::class.java, VimeoPlayerActivity::class.java)) {
            setNetwork(false, announce = false)
            // One intent carries both extras, so the same loop serves either player class.
            Robolectric.buildActivity(player, Intent().putExtra("videoId", "M7lc1UVf-VE").putExtra("url", "https://player.vimeo.com/video/1")).setup().pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun playsEachTypeAfterPausingMusic() {
        // Points video 11 at an HLS file the server does not have; the player is then expected to
        // show a dialog and finish.
        video("11").getAsJsonObject("url").addProperty("hls", server.baseUrl() + "media/none.m3u8")
        val a = videos("artist")
        // Registers the MusicService binder for this intent, so the app's bind to the music
        // service succeeds under Robolectric.
        val i = Intent("android.media.browse.MediaBrowserService").setComponent(ComponentName(app, MusicService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.component, Robolectric.setupService(MusicService::class.java).onBind(i))
        click(a, 0, R.id.video_play_button)
        // Starting a video must unbind the music service, which leaves exactly one unbound
        // connection.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertEquals("M7lc1UVf-VE", nextIntent()!!.getStringExtra("videoId"))
        click(a, 2, R.id.video_play_button)
        // Row 2 opens a web view that loads the Vimeo player URL.
        assertEquals("https://player.vimeo.com/video/1084537", shadowOf(next<Activity>().view<WebView>(R.id.webView)).lastLoadedUrl)
        click(a, 1, R.id.video_play_button)
        val vod = next<Activity>()
        assertEquals(server.baseUrl() + "media/none.m3u8", played(vod))
        // The failed HLS load must raise a dialog within 8 s; dismissing it finishes the player.
        assertTrue(waitUntil(8000) { dialog()?.isShowing == true })
        dialog().dismiss(); settle(300)
        assertTrue(vod.isFinishing)
        // A video in the "Rehearsal" wall post plays its mp4 in a plain VideoView.
        post(home, "Rehearsal").findViewById<View>(R.id.post_video_container).performClick()
        assertEquals(server.baseUrl() + "media/video.mp4?id=4", shadowOf(next<Activity>().view<VideoView>(R.id.video_player_view)).videoURIString)
    }

    @Test
    fun ownerTogglesDeletesPostsAndPicksVideo() {
        val a = videos("artist")
        // Row 0 holds video 12; confirming the dialog must set its "rate" to 1 in the store.
        click(a, 0, R.id.free_premium_video_button)
        (dialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { video("12")["rate"].asInt == 1 })
        click(a, 0, R.id.show_hide_video_button)
        assertTrue(waitUntil { !video("12")["public"].asBoolean })
        // Deleting row 2 removes video 10 and takes the list from 11 to 10 items.
        click(a, 2, R.id.delete_video_list)
        dialog().findViewById<View>(R.id.warning_dialog_confirm_button).performClick()
        assertTrue(waitUntil { video("10") == null && rows(a).adapter!!.itemCount == 10 })
        // Posting row 1 to the wall hands its mp4 URL to the editor as media_url.
        click(a, 1, R.id.video_item_post_to_wall_button)
        val e = nextIntent()!!
        assertEquals(server.baseUrl() + "media/video.mp4?id=11", e.getStringExtra("media_url"))
        // The editor's add-video button opens the same list as a picker.
        val editor = launch<Activity>(e)
        editor.view<View>(R.id.add_video_button).performClick()
        val picker = next<Activity>().also { waitUntil { rows(it).adapter!!.itemCount > 1 } }
        click(picker, 2, R.id.video_item_post_to_wall_button)
        // Picking row 2 must leave mediaID "9" and source 3 in the NewPost instance and finish the
        // picker.
        assertEquals("9" to 3, NewPost.getInstance().run { mediaID to source })
        assertTrue(picker.isFinishing)
    }

    @Test
    fun pushOpensVideoByIdAndNftPage() {
        // With this flag on, the go-premium button opens the web verification page instead of
        // SubscriptionActivity.
        env.addProperty("slugWebHas3", true)
        signIn("fan2")
        // The "videos/3" uri makes the home wall open the video list, and that list then asks to
        // play video 3.
        val a = launch<Activity>(Intent(app, com.talnotec.app.main.homefeed.HomeWallActivity::class.java).putExtra("uri", "videos/3")).let { next<Activity>() }
        val vod = nextIntent()!!
        assertEquals(server.baseUrl() + "media/video.mp4?id=3", vod.getStringExtra("url_to_play"))
        // The launched player must finish within 9 s.
        launch<Activity>(vod).let { assertTrue(waitUntil(9000) { it.isFinishing }) }
        waitUntil { rows(a).adapter!!.itemCount > 1 }
        click(a, 1, R.id.go_premium_button)
        // The userHash in the URL is fan2's, "hash-fan-4".
        assertEquals("https://talnotec.example/artist/web/nft-verify?userHash=hash-fan-4", nextIntent()!!.dataString)
    }

    @Test
    fun webPageShowsLinkUnderTitleAndClosesOnBack() {
        val d = post(signIn("fan1"), "Tour").findViewById<TextView>(R.id.post_description)
        (d.text as Spanned).getSpans(0, d.length(), ClickableSpan::class.java)[0].onClick(d)
        val web = next<WebViewActivity>()
        assertEquals("https://tickets.example/tour", shadowOf(web.view<WebView>(R.id.webview)).lastLoadedUrl)
        web.onBackPressed()
        assertTrue(web.isFinishing)
        val bare = launch<Activity>(Intent(app, WebViewActivity::class.java).putExtra("url", "talnotec.example").putExtra("title", "T"))
        assertEquals("http://talnotec.example", shadowOf(bare.view<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("T", bare.view<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun liveStreamShowsBannerPlaysAndEnds() {
        val home = signIn("artist")
        val banner = home.view<View>(R.id.live_stream_banner)
        assertEquals(View.GONE, banner.visibility)
        // The banner appears only after "live" is set; the waits give it up to 10 s in each
        // direction.
        env.add("live", JsonParser.parseString("""{"id":"7","startTs":1718090000,"viewers":0}"""))
        assertTrue(waitUntil(10000) { banner.visibility == View.VISIBLE })
        banner.performClick()
        val live = next<Activity>()
        // Live stream "7" plays the URL with id=live7.
        assertEquals(server.baseUrl() + "media/video.mp4?id=live7", played(live))
        // Clearing "live" must both finish the live player and hide the banner again.
        env.add("live", null)
        assertTrue(waitUntil(10000) { live.isFinishing && banner.visibility == View.GONE })
    }
}
