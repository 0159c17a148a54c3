/*
 * Exercises the comments screen against the stub server. It covers opening the screen from the
 * wall, notifications, deep links and direct launches, paging older comments, the input's length
 * limit, and sending and deleting while the server and home counts stay in step. It also covers
 * mentions, likes and reports undone on failure, the comment and post menus, media and author
 * taps, and recovery after going offline. Small helpers read the screen as text: shown joins the
 * text of every visible TextView with a bar, and see waits for a fragment of that text and fails
 * with what is shown.
 */
package com.talnotec.app.comments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.utility.customviews.CustomTypefaceSpan
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.getField

/**
 * A 5000 dp tall screen lets every row be laid out at once, so findViewHolderForAdapterPosition
 * finds rows deep in the list.
 */
@Config(qualifiers = "w400dp-h5000dp")
class CommentsTest : AppTest() {
    /**
     * The activity under test. The getters below read from it on every access, so reassigning c
     * moves them all to the new screen.
     */
    lateinit var c: Activity
    val list get() = c.view<RecyclerView>(R.id.comments_recycler_view)
    val input get() = c.view<EditText>(R.id.create_comment_edit_Text)
    val send get() = c.view<View>(R.id.create_comment_button)
    /**
     * The latest dialog of any kind, read through its window so its views can be searched.
     */
    val dialog get() = ShadowDialog.getLatestDialog().window!!.decorView
    val store get() = server.store()
    /**
     * For example, a layout with visible TextViews "A" and "B" and a hidden "C" gives "A|B|". The
     * trailing bar lets a test anchor the end of a text.
     */
    fun shown(v: View = c.window.decorView): String = if (!v.isShown) "" else when (v) {
        is TextView -> "${v.text}|"
        is ViewGroup -> (0 until v.childCount).joinToString("") { shown(v.getChildAt(it)) }
        else -> ""
    }
    /**
     * fail throws, so the cast is never reached; it only gives the expression a Boolean type.
     */
    fun see(s: String, v: () -> View = { c.window.decorView }) = waitUntil { s in shown(v()) } || fail("$s: ${shown(v())}") as Boolean
    fun open(post: String, home: Activity) =
        NavigationRouter.goToCommentsActivity(post, home).also { c = next(); waitUntil { list.childCount > 0 } }
    /**
     * A row without a bound holder gives a blank View, so see() fails with the shown text instead
     * of a null error.
     */
    fun row(i: Int) = list.findViewHolderForAdapterPosition(i)?.itemView ?: View(c)
    /**
     * 60 ms of looper time lets the UI work posted by the click run.
     */
    fun tap(v: View, id: Int) = v.findViewById<View>(id).performClick().also { settle(60) }
    /**
     * Only the latest broadcast is checked, so the expected action must be the last one sent.
     */
    fun sent(action: String) = assertTrue(waitUntil { shadowOf(app).broadcastIntents.last().action == action })
    fun menu(i: Int, id: Int) {
        // Row 0 is the post itself and uses its overflow button, while comment rows from 1 on use
        // the dots menu. The menu opens as a dialog, and the given button is tapped inside it.
        tap(row(i), if (i > 0) R.id.comment_dots_menu else R.id.post_overflow_button); tap(dialog, id)
    }
    /**
     * The comments counter stored on the post in the stub server.
     */
    fun comments(post: String) = store.find("posts", post)["comments"].asLong
    fun count() = list.adapter!!.itemCount
    val started get() = shadowOf(app).nextStartedActivity

    @Test
    fun opensFromWallNotificationAndDeepLinkOrClosesOnUnknownPost() {
        val home = signIn("fan1").also { c = it }
        waitUntil { list.childCount > 0 }
        // The text of the wall's first post must reappear on the comments screen.
        val msg = row(0).findViewById<TextView>(R.id.post_description).text.toString()
        tap(row(0), R.id.post_comments_button)
        c = next(); see("$msg|")
        tap(c.window.decorView, R.id.toolbar_view_notifications_button)
        val notes = next<Activity>().view<RecyclerView>(R.id.notification_recycler_view)
        waitUntil { notes.childCount > 0 }
        // Newest: premium post 8.
        notes.getChildAt(0).performClick()
        // This premium post shows Premium content and a Subscribe button to fan1, with zero likes
        // and zero comments.
        c = next(); see("Premium content|Subscribe|♡ 0|0 comments")
        tap(row(0), R.id.post_subscribe_button)
        // started reads and removes the next started intent.
        assertTrue("$started".contains("SubscriptionActivity"))
        // A post link handed to the home screen opens comments for post 3, and its third row holds
        // a reply.
        launch<HomeWallActivity>(Intent(app, HomeWallActivity::class.java).setData(Uri.parse("https://talnotec.example/post/3")))
        c = next(); see("Backstage last night.|") { row(0) }; see("Agreed, stunning.") { row(2) }
        // An unknown post id shows an error dialog, and confirming it finishes the screen.
        open("999", home)
        see("This post is not available") { dialog }
        tap(dialog, R.id.error_dialog_ok_button)
        assertTrue(c.isFinishing)
    }

    @Test
    fun refreshAndShowMorePutsOlderCommentsAbove() {
        open("1", signIn("artist"))
        // The first page ends with this comment at row 10.
        see("Same here!") { row(10) }
        // Show more adds older comments above. The first comment lands at row 1 and the former row
        // 10 moves to row 14, so four were added. The button then hides.
        tap(row(0), R.id.show_more_comments)
        see("First! Can't wait") { row(1) }; see("Same here!") { row(14) }
        assertFalse(row(0).findViewById<View>(R.id.show_more_comments).isShown)
        val swipe = c.view<SwipeRefreshLayout>(R.id.comments_swipe_to_refresh)
        // A swipe is simulated by calling the layout's refresh listener, which is read from its
        // private field.
        getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // A refresh returns the list to its first page of 11 items, the same as before show more
        // was used.
        assertTrue(waitUntil { count() == 11 } && !swipe.isRefreshing)
    }

    @Test
    fun counterTurnsRedOverLimitAndSendNeedsValidText() {
        open("5", signIn("fan1"))
        val left = c.view<TextView>(R.id.input_text_chars_left)
        val red = c.getColor(R.color.redColor)
        assertFalse(send.isEnabled)
        // The limit is 1500 characters. 1501 shows -1 in red and disables send; 1460 leaves 40,
        // enables send and drops the red.
        input.setText("x".repeat(1501))
        assertEquals("-1", "${left.text}"); assertTrue(left.isShown && !send.isEnabled)
        assertEquals(red, left.currentTextColor)
        input.setText("x".repeat(1460))
        assertEquals("40", "${left.text}"); assertTrue(send.isEnabled)
        assertNotEquals(red, left.currentTextColor)
        // Whitespace-only text counts as empty, so send stays disabled and the counter hides.
        input.setText("  ")
        assertFalse(send.isEnabled || left.isShown)
    }

    @Test
    fun sendShowsAtOnceCountsAndDeletesThenErrorTakesItBack() {
        open("11", signIn("fan1"))
        // The comment appears before the server answers; right after the click the count is 2, the
        // post plus the comment.
        input.setText("Nice one"); send.performClick()
        assertEquals(2, count())
        // homeCommentsNumber, shared through CommentsActivity, and the server's counter must both
        // follow the send.
        assertTrue(waitUntil { CommentsActivity.homeCommentsNumber.value == 1L } && comments("11") == 1L)
        see("Nice one") { row(1) }
        menu(1, R.id.delete_comment_button)
        assertTrue(waitUntil { count() == 1 && CommentsActivity.homeCommentsNumber.value == 0L } && comments("11") == 0L)
        // With the post removed on the server, the next comment is first shown and then taken
        // back, and an error dialog explains why.
        store.remove("posts", "11")
        input.setText("Again"); send.performClick()
        assertTrue(waitUntil { count() == 1 })
        see("This post is not available") { dialog }
    }

    @Test
    fun mentionsListTheConversationThenSearchAndSendTheId() {
        open("2", signIn("fan1"))
        val found = c.view<RecyclerView>(R.id.mentions_recycler_view)
        // A bare @ lists the people in this conversation before any search runs.
        input.text.append("Hi @")
        see("artist|Frank Fanning|@frank_fan|Greta Gruber|@greta.g|") { found }
        // Adding gr narrows the list to a single match.
        input.text.append("gr")
        assertTrue(c.view<View>(R.id.mentions_text).isShown)
        see("Greta Gruber|@greta.g|") { found }
        assertEquals(1, found.adapter!!.itemCount)
        found.getChildAt(0).performClick()
        // Picking the match fills in the username and styles all 11 characters of "Hi @greta.g"
        // with exactly one span.
        assertEquals("Hi @greta.g", "${input.text}")
        assertEquals(1, input.text.getSpans(0, 11, CustomTypefaceSpan::class.java).size)
        send.performClick()
        // The stored comment lists the mentioned user by id, not by name.
        assertTrue(waitUntil { "${store.list("comments").last()}".contains("\"mentions\":[\"4\"]") })
        // A mention after other words is matched by the name alone.
        input.text.append("Hi @ar")
        see("artist|") { found }
    }

    @Test
    fun sentWhilePausedCountsOnResumeAndAMentionTypedBeforeLeavingIsDropped() {
        val home = signIn("fan1")
        NavigationRouter.goToCommentsActivity("2", home)
        // Built by hand instead of through next(), so the test keeps the controller and can pause
        // and resume it.
        val screen = Robolectric.buildActivity(CommentsActivity::class.java, started).setup()
        c = screen.get()
        waitUntil { list.childCount > 0 }
        val before = comments("2")
        // Paused right after sending, yet the request still reaches the server.
        input.setText("Bye"); send.performClick(); screen.pause()
        assertTrue(waitUntil { comments("2") == before + 1 })
        settle()
        screen.resume()
        // On resume, the post row shows the new count and the sent comment is listed.
        see("${before + 1} comments") { row(0) }
        see("Bye|")
        // A crash on a background thread would not fail the test by itself, so a temporary default
        // handler records it.
        var uncaught: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught = e }
        // A mention search is still pending when the screen is destroyed, and it must not crash
        // once it runs.
        input.text.append(" @gr")
        screen.pause().stop().destroy()
        // Past the search's half-second delay.
        Thread.sleep(800)
        // The handler is restored before asserting, so a failure cannot leave the temporary one
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertNull(uncaught)
    }

    @Test
    fun likesAndReportAreUndoneOnError() {
        open("4", signIn("fan1"))
        // Liking the post raises it to 3 and is mirrored in homeCommentsLikedHeart for the home
        // screen.
        tap(row(0), R.id.post_like_button); see("♥ 3") { row(0) }
        assertEquals(true, CommentsActivity.homeCommentsLikedHeart.value)
        tap(row(2), R.id.comment_likes); see("♥ 1") { row(2) }
        // The comment like is stored on comment 21 under likedBy.
        assertEquals("[\"3\"]", "${store.find("comments", "21")["likedBy"]}")
        menu(0, R.id.report_post_inappropriate); see("reported")
        // With both records removed on the server, the next taps fail. Each is toggled on screen,
        // then restored to 1 and 3.
        store.remove("comments", "21"); store.remove("posts", "4")
        tap(row(2), R.id.comment_likes); tap(row(0), R.id.post_like_button)
        // Logged after the undo.
        waitUntil { ShadowLog.getLogsForTag("CommentsFragment").size == 2 }
        see("♥ 1") { row(2) }; see("♥ 3") { row(0) }
    }

    @Test
    fun commentMenuReportsBlocksAndUnblocks() {
        open("6", signIn("artist"))
        // Reporting a comment shows a confirmation; blocking its author broadcasts to the fan wall
        // with postIdToBlock.
        menu(1, R.id.report_comment_button); see("Thank you, the comment was reported")
        menu(1, R.id.block_user_button); sent("fan_wall_block_user")
        assertEquals("3", shadowOf(app).broadcastIntents.last().getStringExtra("postIdToBlock"))
        // The blocked user's comment stays listed, and its menu now offers Unblock.
        see("Wow.") { row(1) }
        tap(row(1), R.id.comment_dots_menu); see("Unblock user") { dialog }
        tap(dialog, R.id.unblock_user_button); sent("fan_wall_unblock_user")
        // Unblocking removes the block record on the server.
        assertTrue(store.list("blocks").isEmpty)
    }

    @Test
    fun postMenuPinsEditsSharesAndDeletes() {
        open("10", signIn("artist"))
        // Post 10 starts pinned. The first pin action unpins it on screen at once and then on the
        // server.
        menu(0, R.id.pin_action)
        assertFalse("Pinned|" in shown(row(0)))
        assertTrue(waitUntil { !store.find("posts", "10")["pinned"].asBoolean })
        // Pinning again broadcasts to the artist wall and brings back the Pinned label.
        menu(0, R.id.pin_action); sent("comments_pin_post_return_artist_wall"); see("Pinned|") { row(0) }
        // Share starts a system chooser.
        menu(0, R.id.share_action); assertEquals(Intent.ACTION_CHOOSER, started.action)
        // Edit opens an editor, and the saved text appears on the post row.
        menu(0, R.id.edit_action)
        val edit = next<Activity>()
        edit.view<EditText>(R.id.post_text).setText("Edited text"); edit.view<View>(R.id.post_button).performClick()
        see("Edited text|") { row(0) }
        // Deleting the post broadcasts the deletion and finishes the comments screen.
        menu(0, R.id.delete_action); sent("home_post_deleted_successfully")
        assertTrue(c.isFinishing)
    }

    @Test
    fun mediaLinkAndAuthorOpenTheirScreens() {
        val home = signIn("fan1")
        open("3", home); tap(row(0), R.id.post_photo)
        // The photo opens with a url that carries a width parameter.
        assertTrue("${started.getStringExtra("url")}".contains("&w="))
        // Tapping the post author or a commenter's avatar shows that user's bottom sheet.
        tap(row(0), R.id.post_owner_container); see("The Artist|@artist|") { dialog }
        tap(row(1), R.id.comment_avatar); see("Frank Fanning|@frank_fan|") { dialog }
        // A video post opens the VOD player.
        open("6", home); tap(row(0), R.id.post_video_container)
        assertTrue("$started".contains("VodPlayerActivity"))
        open("2", home)
        val text = row(0).findViewById<TextView>(R.id.post_description)
        (text.text as android.text.Spanned).getSpans(0, text.length(), android.text.style.ClickableSpan::class.java)[0].onClick(text)
        assertEquals("https://tickets.example/tour", started.getStringExtra("url"))
    }

    @Test
    fun offlineShowsSnackbarAndReloadsWhenBackOnline() {
        val home = signIn("fan1")
        // Offline without an announcement, so the app finds out only when its request fails.
        setNetwork(false, announce = false)
        // Added after the failed load.
        NavigationRouter.goToCommentsActivity("77", home)
        // Built from the started intent while offline, so its first load fails and shows the
        // snackbar.
        c = Robolectric.buildActivity(CommentsActivity::class.java, started).setup().get()
        see("No internet connection")
        // Post 77 is created as a copy of post 5. The announced reconnection must then trigger a
        // reload that finds it.
        store.add("posts", store.find("posts", "5").deepCopy().apply { addProperty("id", "77") })
        setNetwork(true)
        see("Behind the scenes, on Vimeo.") { row(0) }
    }
}
