/*
 * Drives the music screens under Robolectric against the test server for a signed-in free fan: the
 * album grid, album pages, track rows and the mini player. start() binds MusicService and connects
 * its media session to the controllers by swapping binder fields for proxies. Transport calls from
 * a controller then reach the session callback directly. Metadata set by the service reaches every
 * controller collected in controllers. album() must have added a page's controller before playback
 * starts, or that page never gets track metadata.
 */
package com.talnotec.app.music

import android.app.Activity
import android.content.*
import android.media.MediaMetadata
import android.media.session.*
import android.media.session.MediaController
import android.support.v4.media.session.*
import android.support.v4.media.session.PlaybackStateCompat.*
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.talnotec.app.*
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.music.MusicHostActivity
import com.talnotec.app.main.navigation.NavigationRouter
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource

class MusicTest : AppTest() {
    private val controllers = ArrayList<MediaController>()
    /**
     * Finds only fields declared on the object's own class, not inherited ones, and makes the
     * private field readable and writable.
     */
    private fun declaredField(o: Any, n: String) = o.javaClass.getDeclaredField(n).apply { isAccessible = true }
    /**
     * Replaces field n with a proxy for interface c that reports every call's method name and
     * arguments to h first. Calls returning void end there and never reach the original object, so
     * h alone decides their effect. Any other call is forwarded to the original, so its result
     * stays real.
     */
    private fun route(o: Any, n: String, c: Class<*>, h: (String, Array<out Any?>) -> Unit) = declaredField(o, n).get(o).let { orig ->
        declaredField(o, n).set(o, Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { _, m, a -> h(m.name, a.orEmpty()); if (m.returnType == Void.TYPE) null else m.invoke(orig, *a.orEmpty()) })
    }

    /** A free fan; the service bound, its session joined to its controllers as Android would. */
    private fun start(): HomeWallActivity {
        val home = signIn("fan1")
        val s = Robolectric.setupService(MusicService::class.java)
        val i = Intent("android.media.browse.MediaBrowserService").setComponent(ComponentName(app, MusicService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.component, s.onBind(i))
        val fs = (declaredField(s, "session").get(s) as MediaSessionCompat).mediaSession as MediaSession
        // The MediaSession.Callback is read two mCallback fields below the framework session, and
        // the proxy below invokes it directly.
        val cb = declaredField(fs, "mCallback").get(fs).let { declaredField(it, "mCallback").get(it) as MediaSession.Callback }
        // play(pkg), seekTo(pkg, pos), sendCommand(pkg, ...) -> onPlay(), onSeekTo(pos), onCommand(...)
        route(fs.sessionToken, "mBinder", ISessionController::class.java) { n, a ->
            cb.javaClass.methods.firstOrNull { it.name == "on" + n.removePrefix("send").replaceFirstChar(Char::uppercaseChar) && it.parameterCount == a.size - 1 }
                ?.invoke(cb, *a.drop(1).toTypedArray())
        }
        // Only setMetadata is handled on the session binder. Each controller gathered by album()
        // gets the metadata on its shadow plus an onMetadataChanged call, so the page can show the
        // playing track's title. Other void calls on this binder are dropped by route().
        route(fs, "mBinder", ISession::class.java) { n, a ->
            if (n == "setMetadata") controllers.forEach { shadowOf(it).run { setMetadata(a[0] as MediaMetadata); executeOnMetadataChanged(a[0] as MediaMetadata) } }
        }
        // Registers audio ids t1 to t7 with ShadowMediaPlayer, each with a 200000 ms duration and
        // no preparation delay. The seek to 90000 in the last test falls inside that duration.
        for (n in 1..7) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.baseUrl()}media/audio.mp3?id=t$n"), ShadowMediaPlayer.MediaInfo(200000, 0))
        return home
    }

    /**
     * Opens the drawer entry whose uri is "music" on the fresh home screen and returns the music
     * activity it launches.
     */
    private fun music() = start().navigationDrawerFragment!!.run { navigateTo(menuItems.first { it.uri == "music" }); next<MusicHostActivity>() }

    /** Grid position p: album 3, 2, 1. */
    private fun MusicHostActivity.album(p: Int) = list(R.id.music_grid_view).click(p).let { next<MusicHostActivity>() }.also {
        // Collects the page's framework controller so metadata forwarded in start() reaches it;
        // pages opened later are added by their own album() call.
        controllers += (declaredField(it.mediaConnection, "mediaController").get(it.mediaConnection) as MediaControllerCompat).mediaController as MediaController
    }

    /**
     * Waits for the row at adapter position p to be bound, then clicks the whole row when id is 0,
     * or else the child with that id. The assertion fails if the row never binds or the view has
     * no click listener, since performClick then returns false.
     */
    private fun RecyclerView.click(p: Int, id: Int = 0) =
        assertTrue(waitUntil { findViewHolderForAdapterPosition(p) != null } && findViewHolderForAdapterPosition(p)!!.itemView.run { if (id == 0) this else findViewById(id) }.performClick())

    private fun Activity.list(id: Int) = view<RecyclerView>(id)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Null until the media connection has received a playback state.
     */
    private fun MusicHostActivity.state() = mediaConnection.playbackState?.state
    /**
     * Calls the layout's private refresh listener directly, as a finished pull would, without any
     * touch events.
     */
    private fun swipe(a: Activity) = a.view<View>(R.id.swipe_refresh_layout).let { (declaredField(it, "mListener").get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    @Test
    fun gridAlbumHeaderTracksRefreshCoverEmptyAlbumAndEmptyGrid() {
        val m = music()
        val grid = m.list(R.id.music_grid_view)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Per the note on album(), grid position 2 is album 1, which starts with four tracks.
        val a = m.album(2)
        assertTrue(waitUntil { a.list(R.id.tracks_list_view).adapter!!.itemCount == 4 })
        assertEquals("First Light 2021-03-12", a.text(R.id.selected_album_title) + " " + a.text(R.id.selected_album_date))
        // A fifth track added to album 1 on the server shows that a swipe refetches the track list
        // rather than reusing the loaded one.
        server.store().find("albums", "1").getAsJsonArray("tracks").add(JsonParser.parseString("""{"id":"t9","rate":"0"}"""))
        swipe(a)
        assertTrue(waitUntil { a.list(R.id.tracks_list_view).adapter!!.itemCount == 5 })
        a.view<View>(R.id.selected_album_image_view).performClick()
        assertTrue(nextIntent()!!.getStringExtra("url")!!.contains("id=a1"))
        // Position 0 is album 3, which has no tracks, so the page shows the empty-list text.
        val e = m.album(0)
        assertTrue(waitUntil { e.view<View>(R.id.empty_track_list_text).isShown && e.text(R.id.selected_album_title) == "Demos (coming soon)" })
        // asList() is a live view of the server's JsonArray, so clearing it empties the stored
        // albums. The toList() copy is what puts them back at the end.
        val albums = server.store().list("albums").asList()
        val saved = albums.toList()
        albums.clear()
        swipe(m)
        assertTrue(waitUntil { grid.adapter!!.itemCount == 0 && m.view<View>(R.id.no_albums_message).isShown })
        albums += saved
    }

    @Test
    fun albumByIdIsCheckedOnTheServer() {
        start()
        for (id in listOf("2", "99")) {
            // Both links open the home screen with a music uri; album 2 exists on the server and
            // album 99 does not.
            launch<Activity>(Intent(app, HomeWallActivity::class.java).putExtra("uri", "music/$id"))
            next<Activity>()
        }
        // The valid link forwards its album id as an int extra, while the unknown one ends in the
        // generic error dialog.
        assertEquals(2, nextIntent()!!.getIntExtra("albumId", 0))
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.error_dialog_title)?.text == app.getString(R.string.something_went_wrong) })
    }

    @Test
    fun tracksPayOrLinksOrPlayMiniPlayerAndVideoPause() {
        val a = music().album(2)
        val tracks = a.list(R.id.tracks_list_view)
        // Row 2 is a track the free fan may not play, so tapping it opens the subscription screen.
        tracks.click(2)
        assertTrue(nextIntent()!!.component!!.className.endsWith("SubscriptionActivity"))
        // Row 1 offers a choice dialog. The loop taps it twice, first following the external link,
        // then playing the track in the app.
        for (button in listOf(R.id.apple_music_button, R.id.play_in_app_button)) {
            tracks.click(1)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        }
        assertEquals("https://music.apple.example/track/t2", nextIntent()!!.dataString)
        assertTrue(waitUntil { a.state() == STATE_PLAYING && a.text(R.id.music_song_title) == "Morning Road" })
        tracks.click(0)
        assertTrue(waitUntil { a.state() == STATE_PLAYING && a.text(R.id.music_song_title) == "Opening" })
        for (state in listOf(STATE_PAUSED, STATE_PLAYING)) {
            a.view<View>(R.id.music_play_pause_button).performClick()
            assertTrue(waitUntil { a.state() == state })
        }
        // Sets the bar to 90000 ms and ends the drag as a user would. The range check allows up to
        // ten seconds of playback after the seek.
        a.view<SeekBar>(R.id.music_seek_bar).run { progress = 90000; shadowOf(this).onSeekBarChangeListener.onStopTrackingTouch(this) }
        assertTrue(waitUntil { a.mediaConnection.playbackState!!.position in 90000..99999 })
        // Starting a live archive video from another screen must pause the music playing for this
        // activity.
        NavigationRouter.routeTo("livearchives", true, a)
        next<Activity>().list(R.id.live_video_recycler_view).click(0, R.id.live_video_play_button)
        assertTrue(waitUntil { a.state() == STATE_PAUSED })
    }
}
