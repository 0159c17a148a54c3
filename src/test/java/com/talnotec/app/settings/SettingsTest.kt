/*
 * Tests the settings screen, account deletion and the subscription screen against the server's
 * account store. Screens open from the right navigation drawer by menu uri. Most tests take the
 * started activity through next(), while those that need its lifecycle build it from the started
 * intent with Robolectric. Edits are checked on screen, through colours, toasts and counters, and
 * in the server account after saving.
 */
package com.talnotec.app.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.Gravity.END
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.talnotec.app.AppTest
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.subscriptions.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    private fun BaseActivity.drawerTo(uri: String) = view<DrawerLayout>(R.id.drawer_layout).run {
        openDrawer(END, false)
        // List positions are one past the menuItems indexes, so a uri at index 0 is clicked at
        // position 1. An unknown uri gives index -1 and clicks position 0.
        view<ListView>(R.id.right_drawer_list_home_feed).performItemClick(null, navigationDrawerFragment!!.menuItems.indexOfFirst { it.uri == uri } + 1, 0)
        closeDrawer(END, false)
    }

    private fun open(user: String): SettingsActivity = signIn(user).run { drawerTo("settings"); next() }
    private fun Activity.field(id: Int) = view<EditText>(id)
    private fun Activity.click(id: Int) = view<View>(id).performClick().also { settle() }
    private fun account(id: String) = server.store().account(id)
    /**
     * True if any toast with exactly that text has been shown so far in the test, not only the
     * latest one.
     */
    private fun toasted(id: Int) = ShadowToast.showedToast(app.getString(id))
    /**
     * Does not throw when no snackbar is shown: the ?. call yields null, which toString() turns
     * into "null".
     */
    private fun Activity.snack() = findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    @Test
    fun editNamesAboutAndUsernameThenSave() {
        // The about text is changed on the server before the screen opens, so seeing "Changed"
        // shows the account is loaded from the server.
        val s = signIn("fan1").run { account("3").addProperty("about", "Changed"); drawerTo("settings"); next<SettingsActivity>() }
        assertTrue(waitUntil { s.field(R.id.username).text.toString() == "frank_fan" })
        assertEquals(listOf("Fanning", "Changed"), listOf(R.id.last_name, R.id.about_me_details).map { s.field(it).text.toString() })
        val nameColor = { s.view<TextView>(R.id.username_text).currentTextColor }
        s.field(R.id.username).setText("mia_manager")
        // mia_manager is already taken, so the label turns red and the invalid-user toast appears.
        assertTrue(waitUntil { nameColor() == ContextCompat.getColor(s, R.color.redColor) && toasted(R.string.user_invalid) })
        s.field(R.id.username).setText("abc")
        assertTrue(toasted(R.string.username_min_length_6_chars))
        // The @ is filtered out as typed, leaving "frnk.fan" with a toast; that name is then
        // accepted in green.
        s.field(R.id.username).setText("fr@nk.fan")
        assertEquals("frnk.fan", s.field(R.id.username).text.toString())
        assertTrue(toasted(R.string.username_invalid))
        assertTrue(waitUntil { nameColor() == ContextCompat.getColor(s, R.color.greenColor) })
        s.field(R.id.about_me_details).apply { requestFocus(); setText("x".repeat(250)) }
        // 250 characters leave 5, so the about limit is 255.
        assertEquals("5", s.view<TextView>(R.id.input_text_chars_left).text.toString())
        // Ten line breaks make eleven lines, which shows the warning and disables saving.
        s.field(R.id.about_me_details).setText("a\n".repeat(10) + "b")
        assertTrue(s.view<View>(R.id.warning_max_lines_text).isShown && !s.view<View>(R.id.save_button).isEnabled)
        s.field(R.id.about_me_details).setText("New about")
        s.field(R.id.first_name).setText("Fr")
        s.click(R.id.save_button)
        // Saving is refused while the first name is under three characters.
        assertTrue(toasted(R.string.first_name_min_length_3_chars_error))
        s.field(R.id.first_name).setText("Franz")
        s.click(R.id.save_button)
        assertTrue(waitUntil { toasted(R.string.user_settings_saved) })
        // After a successful save, the server holds the new first name, the filtered username and
        // the new about text.
        assertEquals(listOf("Franz", "frnk.fan", "New about"), listOf("firstName", "username", "about").map { account("3")[it].asString })
    }

    @Test
    fun pictureFromCameraOrGallerySentWithSave() {
        val screen = signIn("fan2").run { drawerTo("settings"); Robolectric.buildActivity(SettingsActivity::class.java, nextIntent()).setup() }
        var s: Activity = screen.get()
        waitUntil { s.field(R.id.username).text.isNotEmpty() }
        // Taps the picture area, picks dialog item 1 for the gallery or 0 for the camera, and
        // returns the intent started for a result.
        val pick = { item: Int -> s.click(R.id.profile_picture_layout); ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(item) }; shadowOf(s).nextStartedActivityForResult.intent }
        assertEquals(Intent.ACTION_GET_CONTENT, pick(1).action)
        val camera = pick(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera result carries a 4x4 bitmap in its data extra.
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        // Still to be saved after the screen is rotated.
        s = screen.recreate().get()
        // The picture received before recreation is still sent with this save, and the server then
        // stores an avatar URL naming account 4.
        s.click(R.id.save_button)
        assertTrue(waitUntil { account("4")["avatarUrl"].asString.contains("avatar-4") })
    }

    @Test
    fun leftOrRotatedBeforeTheUserHasLoaded() {
        signIn("fan3").drawerTo("settings")
        val intent = nextIntent()
        // Left while its user is still on the way: nothing is reported.
        Robolectric.buildActivity(SettingsActivity::class.java, intent).create().start().resume().also { Thread.sleep(300) }.pause().stop().destroy()
        // Settling lets any late answer for the destroyed activity arrive before the log is read.
        settle()
        assertTrue(ShadowLog.getLogs().none { "SettingsFragment/onError" in it.msg })
        // Rotated offline, before any user has loaded.
        setNetwork(false, announce = false)
        // Without a network, details stored on the device fill the form both before and after
        // recreate().
        val s = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().recreate().get()
        assertEquals("Hugo", s.field(R.id.first_name).text.toString())
    }

    @Test
    fun deleteThenKeepAccount() {
        val s = open("fan2")
        // Clicks the given button, then the confirm text in the alert it opens.
        val confirm = { id: Int -> s.click(id); ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.textConfirm).performClick() }
        confirm(R.id.text_view_deletion)
        assertTrue(waitUntil { s.view<View>(R.id.constraint_account_deletion_warning).isShown })
        // Confirming deletion shows a warning that starts with the deletion-date text and a
        // snackbar naming a 30-day period.
        assertTrue(s.view<TextView>(R.id.text_view_account_deletion_warning).text.startsWith(s.getString(R.string.account_deleted_on)))
        assertTrue(s.snack().contains("30 days"))
        confirm(R.id.keep_account_deletion_warning)
        // Keeping the account brings back the delete option and removes the server's deletion
        // date.
        assertTrue(waitUntil { s.view<View>(R.id.text_view_deletion).isShown && !account("4").has("deletionDate") })
    }

    @Test
    fun offlineStoredDetailsThenLeaveGuardByBackAndDrawer() {
        val home = signIn("fan3")
        setNetwork(false, announce = false)
        home.drawerTo("settings")
        // Not next(): its settling would outlast the snackbar.
        val s = Robolectric.buildActivity(SettingsActivity::class.java, nextIntent()).setup().get()
        assertTrue(waitUntil { s.snack() == s.getString(R.string.snackbar_no_internet) })
        assertEquals("Hugo", s.field(R.id.first_name).text.toString())
        // Offline, the stored name is shown but the field stays disabled until the network
        // returns.
        assertFalse(s.field(R.id.first_name).isEnabled)
        setNetwork(true)
        assertTrue(waitUntil { s.field(R.id.first_name).isEnabled })
        s.field(R.id.first_name).setText("Hugh")
        // Triggers leaving, settles, answers the alert that appears with the given button and
        // settles again.
        val leave = { go: () -> Unit, button: Int -> go(); settle(); ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick(); settle() }
        // The negative button cancels leaving, so the activity stays open.
        leave({ s.onBackPressed() }, AlertDialog.BUTTON_NEGATIVE)
        assertFalse(s.isFinishing)
        // The positive button lets the drawer open music, and the unsaved edit is dropped from the
        // field.
        leave({ s.drawerTo("music") }, AlertDialog.BUTTON_POSITIVE)
        assertEquals(".main.music.albums.MusicActivity", nextIntent()!!.component!!.shortClassName)
        assertEquals("Hugo", s.field(R.id.first_name).text.toString())
    }

    @Test
    fun subscriptionShowsBalancePlatformAndServerAnswer() {
        signIn("fan1").drawerTo("premiumwall")
        val p = next<SubscriptionActivity>()
        // The fan's wallet shows 150, and the platform shown is Android.
        assertEquals(p.getString(R.string.wallet_balance, 150), p.view<TextView>(R.id.wallet_balance).text)
        assertEquals(p.getString(R.string.subscription_platform, p.getString(R.string.platform_android)), p.view<TextView>(R.id.subscription_platform).text)
        // Billing is unavailable here, so no products are listed.
        assertTrue(waitUntil { p.view<TextView>(R.id.billing_status).text == p.getString(R.string.billing_unavailable) })
        assertEquals(0, p.view<ViewGroup>(R.id.products).childCount)
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // A purchase reported by the billing callback must be verified by the server. Unverified,
        // the balance stays 150 and the account gets no subscribed flag.
        p.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"productId":"coins_100","purchaseToken":"t","purchaseState":1}""", "sig")))
        assertTrue(waitUntil { p.view<TextView>(R.id.payment_message).text.contains("could not be verified") })
        assertEquals(150, server.store().find("wallets", "3")["balance"].asInt)
        assertFalse(account("3").has("subscribed"))
    }
}
