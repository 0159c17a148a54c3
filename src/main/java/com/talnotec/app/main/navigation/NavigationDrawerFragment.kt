/*
 * Builds a side-drawer menu from boolean and string resources, shows it through an adapter whose
 * row 0 is a header, and runs navigation only after the drawer has closed. It also passes
 * notification counts from a presenter to the adapter and the toolbar. onAttach creates the
 * presenter and takes the hosting activity as a NavigationBridge, and onCreateView builds the menu
 * and its adapter. setUp must run before any call that touches drawerLayout, navDrawerView or
 * toolbarView, because those lateinit fields are assigned only there. The last notification count
 * is kept in the companion object, so every instance shares it.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.widget.DrawerLayoutWithSwipeControl
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils

class NavigationDrawerFragment : Fragment(), NavigationDrawerView {

    /**
     * Filled by ButterKnife.bind in onCreateView, so reading it before the view is inflated
     * throws.
     */
    @BindView(R.id.right_drawer_list_home_feed)
    lateinit var navigationDrawerList: ListView

    /**
     * Assigned in onCreateView. Index i here is adapter row i + 1, because the adapter puts a
     * header at HEADER_POSITION.
     */
    lateinit var menuItems: List<MenuItem>

    private lateinit var navigationDrawerAdapter: NavigationDrawerAdapter

    private lateinit var navigationDrawerPresenter: NavigationDrawerPresenterContract

    private lateinit var navigationBridge: NavigationBridge

    private lateinit var navDrawerView: View

    private lateinit var toolbarView: ToolbarView

    private lateinit var drawerLayout: DrawerLayoutWithSwipeControl

    /**
     * Keyed by the id passed as the last MenuItem argument, with a string resource id as the
     * value. Filled once per onCreateView.
     */
    private val navItemsToIconsMap = HashMap<Int, Int>()

    private val navItemsToTitlesMap = HashMap<Int, Int>()

    /**
     * Registered with the drawer layout in setUp. Without that, its onDrawerClosed never fires and
     * click navigation never runs.
     */
    private val drawerLayoutToggle: DrawerLayoutToggle = DrawerLayoutToggle()

    /**
     * Creates the presenter and casts the activity to NavigationBridge. The cast throws
     * ClassCastException if the host does not implement that interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        initPresenter()
        bindToActivity()
    }

    /**
     * Runs the same two steps as the Context overload, so each reassigns both fields.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        initPresenter()
        bindToActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView: View? = inflater.inflate(R.layout.navigation_drawer_fragment, container, false)

        rootView?.let { ButterKnife.bind(this, it) }

        initNavigationSectionsToIconsMap()
        initNavigationSectionsToTitlesMap()

        // Must run before the adapter is built, because menuItemsTitles and menuItemsIcons read
        // this list.
        menuItems = menuItems()

        // The lambda lets the adapter's own controls open or close the drawer through the same
        // toggle, without a pending callback.
        navigationDrawerAdapter = NavigationDrawerAdapter(activity, menuItemsTitles(), menuItemsIcons(), { drawerLayoutToggle.toggleDrawer() }, HEADER_POSITION)
        navigationDrawerList.adapter = navigationDrawerAdapter

        navigationDrawerList.setOnItemClickListener { _, _, position, _ ->
            onItemSelected(position)
        }

        return rootView
    }

    /**
     * Navigation is deferred to the drawer-close callback. If the drawer is open, it closes and
     * then the chosen item opens. For example, tapping row 3 routes to menuItems[2]. Tapping the
     * header only toggles the drawer.
     */
    private fun onItemSelected(position: Int) {

        // The adapter shows a header before the menu items
        drawerLayoutToggle.toggleDrawer {
            if (position != HEADER_POSITION) {
                navigateTo(menuItems[position - 1])
            }
        }
    }

    /**
     * Free users (roleId "0") who choose the premium-wall route are sent elsewhere. If the
     * getSlugWebHas3 flag is set, a web page is opened. Otherwise the subscription screen opens,
     * but only if the user has subscriptions, and if not, nothing happens. Every other item goes
     * through NavigationRouter.
     */
    fun navigateTo(menuItem: MenuItem) {

        //If user is not premium and tries to open premium wall
        if (UserDetails.getInstance().user.roleId == "0" && menuItem.uri == Routes.premiumwall.rawValue) {

            val slugWebHas3: Boolean = Utils.getSlugWebHas3(context)

            if (slugWebHas3) {
                // The URL is the user slug followed by a fixed path, with the user hash as a query
                // parameter.
                val uri: Uri = Uri.parse(Utils.getUserSlug(context) + "/web/nft-verify?userHash=" + Utils.getUserHash(context))
                Utils.openURL(context, uri)
            } else if (!Utils.getSlugWebHas3(context)) {

                val hasSubscriptions: Boolean = Utils.getHasSubscriptions(context)

                if (hasSubscriptions) {
                    context?.let { NavigationRouter.goToSubscriptionActivity(it) }
                }
            }
        } else {

            activity?.let { NavigationRouter.routeTo(menuItem.uri, true, it) }
        }
    }

    /**
     * Asks for a count only when hosted by HomeWallActivity and a user hash is stored. A null
     * activity becomes the string "null" in the template, so that comparison fails.
     */
    override fun onResume() {
        super.onResume()

        val simpleName = activity?.javaClass?.simpleName

        if ("$simpleName" == "HomeWallActivity") {

            if (!TextUtils.isEmpty(AccountCredentials.getUserHash())) {

                if (activity != null) {
                    navigationDrawerPresenter.getNotificationsCount()
                }
            }
        }
    }

    /**
     * Releases whatever the presenter subscribed to, for example a count request started in
     * onResume. A reply that has not arrived by then does not update the views.
     */
    override fun onStop() {
        super.onStop()

        navigationDrawerPresenter.unSubscribe()
    }

    private fun initPresenter() {
        navigationDrawerPresenter = NavigationDrawerPresenter(this)
    }

    private fun bindToActivity() {
        navigationBridge = activity as NavigationBridge
    }

    /**
     * Titles and icons come from the same list in the same order, so adapter row positions line up
     * between the two.
     */
    private fun menuItemsTitles() : List<String> {

        return menuItems.map { it.title }
    }

    private fun menuItemsIcons() : List<String> {

        return menuItems.map { it.icon }
    }

    // Items flagged as premium are shown only to users with a positive role id
    private fun menuItems(): List<MenuItem> {

        val res: Resources = this.resources

        return listOf(
                if (res.getBoolean(R.bool.show_item_home) && (!res.getBoolean(R.bool.premium_item_home) || (res.getBoolean(R.bool.premium_item_home) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_home), res.getString(R.string.nav_icon_font_home), res.getString(R.string.uri_item_home), 0) else null,

                if (res.getBoolean(R.bool.show_item_fan_wall) && (!res.getBoolean(R.bool.premium_item_fan_wall) || (res.getBoolean(R.bool.premium_item_fan_wall) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_fan_wall), res.getString(R.string.nav_icon_font_fan_wall), res.getString(R.string.uri_item_fan_wall), 13) else null,

                if (res.getBoolean(R.bool.show_item_premium_wall) && (!res.getBoolean(R.bool.premium_item_premium_wall) || (res.getBoolean(R.bool.premium_item_premium_wall) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_premium_wall), res.getString(R.string.nav_icon_font_premium_wall), res.getString(R.string.uri_item_premium_wall), 14) else null,

                if (res.getBoolean(R.bool.show_item_notifications) && (!res.getBoolean(R.bool.premium_item_notifications) || (res.getBoolean(R.bool.premium_item_notifications) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_notifications), res.getString(R.string.nav_icon_font_notification), res.getString(R.string.uri_item_notifications), 1) else null,

                if (res.getBoolean(R.bool.show_item_live_broadcast) && (!res.getBoolean(R.bool.premium_item_live_broadcast) || (res.getBoolean(R.bool.premium_item_live_broadcast) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_live_broadcast), res.getString(R.string.nav_icon_font_live_broadcast), res.getString(R.string.uri_item_live_broadcast), 2) else null,

                if (res.getBoolean(R.bool.show_item_live_archives) && (!res.getBoolean(R.bool.premium_item_live_archives) || (res.getBoolean(R.bool.premium_item_live_archives) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_live_archives), res.getString(R.string.nav_icon_font_live_archives), res.getString(R.string.uri_item_live_archives), 3) else null,

                if (res.getBoolean(R.bool.show_item_gigs_tickets) && (!res.getBoolean(R.bool.premium_item_gigs_tickets) || (res.getBoolean(R.bool.premium_item_gigs_tickets) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_gigs_tickets), res.getString(R.string.nav_icon_font_tickets), res.getString(R.string.uri_item_gigs_tickets), 4) else null,

                if (res.getBoolean(R.bool.show_item_photos) && (!res.getBoolean(R.bool.premium_item_photos) || (res.getBoolean(R.bool.premium_item_photos) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_photos), res.getString(R.string.nav_icon_font_photos), res.getString(R.string.uri_item_photos), 5) else null,

                if (res.getBoolean(R.bool.show_item_videos) && (!res.getBoolean(R.bool.premium_item_videos) || (res.getBoolean(R.bool.premium_item_videos) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_videos), res.getString(R.string.nav_icon_font_videos), res.getString(R.string.uri_item_videos), 6) else null,

                if (res.getBoolean(R.bool.show_item_music) && (!res.getBoolean(R.bool.premium_item_music) || (res.getBoolean(R.bool.premium_item_music) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_music), res.getString(R.string.nav_icon_font_music), res.getString(R.string.uri_item_music), 7) else null,

                if (res.getBoolean(R.bool.show_item_url_1) && (!res.getBoolean(R.bool.premium_item_url_1) || (res.getBoolean(R.bool.premium_item_url_1) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_url_1), res.getString(R.string.nav_icon_font_url_1), res.getString(R.string.uri_item_url_1), 10) else null,

                if (res.getBoolean(R.bool.show_item_url_2) && (!res.getBoolean(R.bool.premium_item_url_2) || (res.getBoolean(R.bool.premium_item_url_2) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_url_2), res.getString(R.string.nav_icon_font_url_2), res.getString(R.string.uri_item_url_2), 11) else null,

                if (res.getBoolean(R.bool.show_item_settings) && (!res.getBoolean(R.bool.premium_item_settings) || (res.getBoolean(R.bool.premium_item_settings) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_settings), res.getString(R.string.nav_icon_font_settings), res.getString(R.string.uri_item_settings), 8) else null,

                if (res.getBoolean(R.bool.show_item_help) && (!res.getBoolean(R.bool.premium_item_help) || (res.getBoolean(R.bool.premium_item_help) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_help), res.getString(R.string.nav_icon_font_help), res.getString(R.string.uri_item_help), 9) else null,

                if (res.getBoolean(R.bool.show_item_log_out) && (!res.getBoolean(R.bool.premium_item_log_out) || (res.getBoolean(R.bool.premium_item_log_out) && UserDetails.getInstance().user.roleId.toInt() > 0))) MenuItem(res.getString(R.string.item_log_out), res.getString(R.string.nav_icon_font_logout), res.getString(R.string.uri_item_log_out), 12) else null)
                .filterNotNull()
    }

    /**
     * If the activity is null, nothing is assigned, and later calls to toggleDrawer, closeDrawer,
     * isNavigationDrawerOpen, lockDrawer or setPreviousNotificationsCount throw
     * UninitializedPropertyAccessException.
     */
    fun setUp(fragmentId: Int, drawerLayout: DrawerLayoutWithSwipeControl) {

        val activity = activity

        activity?.let {
            // The view found by fragmentId is the one opened and closed by the toggle.
            navDrawerView = it.findViewById(fragmentId)
            toolbarView = it.findViewById(R.id.toolbarLayout)

            this.drawerLayout = drawerLayout
            drawerLayout.addDrawerListener(drawerLayoutToggle)
        }
    }

    /**
     * Shows the count kept from the last successful update, which may come from another instance,
     * without asking the presenter again.
     */
    fun setPreviousNotificationsCount() {

        toolbarView.updateNotificationsCount(lastNotificationCount)
    }

    fun toggleDrawer() {

        drawerLayoutToggle.toggleDrawer()
    }

    fun closeDrawer() {

        drawerLayoutToggle.closeDrawer()
    }

    /**
     * Adds 1 to skip the header row. With ids [0, 13, 1], selectItem(1) finds index 2 and selects
     * row 3. An unknown id gives index 0, so the first menu row is selected.
     */
    fun selectItem(itemId: Int) {

        navigationDrawerAdapter.selectItem(findItemIndex(itemId) + 1)
    }

    /**
     * Returns the first matching index. When no item matches it returns 0, which cannot be told
     * apart from a match at the first position.
     */
    private fun findItemIndex(itemId: Int): Int {

        menuItems.forEachIndexed { index, menuItem ->
            if (menuItem.id == itemId) {
                return index
            }
        }

        return 0
    }

    fun isNavigationDrawerOpen(): Boolean {
        // The drawer is checked on the END side. The toggle uses the same gravity.
        return drawerLayout.isDrawerOpen(Gravity.END)
    }

    /**
     * Ids match the last argument of each MenuItem in menuItems(), and the resources are icon code
     * strings.
     */
    private fun initNavigationSectionsToIconsMap() {

        navItemsToIconsMap.put(0, R.string.nav_icon_font_home_code)
        navItemsToIconsMap.put(13, R.string.nav_icon_font_fan_wall_code)
        navItemsToIconsMap.put(14, R.string.nav_icon_font_fan_wall_code)
        navItemsToIconsMap.put(1, R.string.nav_icon_font_notification)
        navItemsToIconsMap.put(2, R.string.nav_icon_font_live_video)
        navItemsToIconsMap.put(3, R.string.nav_icon_font_live_archives)
        navItemsToIconsMap.put(4, R.string.nav_icon_font_tickets)
        navItemsToIconsMap.put(5, R.string.nav_icon_font_photos)
        navItemsToIconsMap.put(6, R.string.nav_icon_font_videos)
        navItemsToIconsMap.put(7, R.string.nav_icon_font_music)
        navItemsToIconsMap.put(8, R.string.nav_icon_font_settings)
        navItemsToIconsMap.put(9, R.string.nav_icon_font_help)
        navItemsToIconsMap.put(10, R.string.nav_icon_font_url_1)
        navItemsToIconsMap.put(11, R.string.nav_icon_font_url_2)
        navItemsToIconsMap.put(12, R.string.nav_icon_font_logout)
    }

    /**
     * Uses the same ids as the icon map, with title string resources as values.
     */
    private fun initNavigationSectionsToTitlesMap() {

        navItemsToTitlesMap.put(0, R.string.item_home)
        navItemsToTitlesMap.put(13, R.string.item_fan_wall)
        navItemsToTitlesMap.put(14, R.string.item_premium_wall)
        navItemsToTitlesMap.put(1, R.string.item_notifications)
        navItemsToTitlesMap.put(2, R.string.item_live_broadcast)
        navItemsToTitlesMap.put(3, R.string.item_live_archives)
        navItemsToTitlesMap.put(4, R.string.item_gigs_tickets)
        navItemsToTitlesMap.put(5, R.string.item_photos)
        navItemsToTitlesMap.put(6, R.string.item_videos)
        navItemsToTitlesMap.put(7, R.string.item_music)
        navItemsToTitlesMap.put(8, R.string.item_settings)
        navItemsToTitlesMap.put(9, R.string.item_help)
        navItemsToTitlesMap.put(10, R.string.item_url_1)
        navItemsToTitlesMap.put(11, R.string.item_url_2)
        navItemsToTitlesMap.put(12, R.string.item_log_out)
    }

    /**
     * Updates the adapter badge and the toolbar, then caches the value in the companion object for
     * setPreviousNotificationsCount.
     */
    override fun updateNotificationsCounts(notificationsCount: Int) {

        navigationDrawerAdapter.updateNotificationsNumber(notificationsCount)
        toolbarView.updateNotificationsCount(notificationsCount)
        lastNotificationCount = notificationsCount
    }

    /**
     * Shows the presenter's message, or the something_went_wrong string as a fallback through
     * Utils. Any exception while building or showing the dialog is logged and not rethrown.
     */
    override fun onErrorNotificationsCount(errorMessage: String) {

        try {
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(errorMessage, R.string.something_went_wrong, activity))
        } catch (e: Exception) {
            // Nothing is logged when the exception has no message.
            e.message?.let { Log.e("Error dialog", it) }
        }
    }

    /**
     * Unlike onResume, this asks the presenter with no check on the activity class or the user
     * hash.
     */
    fun refreshNotificationsCount() {

        navigationDrawerPresenter.getNotificationsCount()
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops it from being opened by swipe until
     * unlockDrawer runs.
     */
    fun lockDrawer() {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unlockDrawer() {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Runs a callback once the drawer finishes closing, so navigation starts only after the close.
     * It also hides the keyboard while the drawer moves.
     */
    inner class DrawerLayoutToggle : DrawerLayout.DrawerListener {

        /**
         * Holds at most one pending callback, which onDrawerClosed runs and then clears.
         */
        private var onClosed: (() -> Unit)? = null

        fun toggleDrawer(onClosed: () -> Unit = {}) {

            // Each call replaces the pending callback, and the default {} clears it. The callback
            // is also stored when opening. It is cleared after it runs.
            this.onClosed = onClosed

            // Opens or closes the drawer depending on its current state on the END side.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(navDrawerView)
            } else {
                drawerLayout.openDrawer(navDrawerView)
            }
        }

        /**
         * Leaves onClosed untouched, so a callback stored by an earlier toggle still runs when
         * this close completes.
         */
        fun closeDrawer() {

            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(navDrawerView)
            }
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            // Called on every slide step, so the keyboard is hidden as soon as the drawer starts
            // to move.
            Utils.hideSoftInput(activity)
        }

        override fun onDrawerStateChanged(newState: Int) {
            //no-op
        }

        /**
         * Clearing after the call means each stored callback runs at most once.
         */
        override fun onDrawerClosed(drawerView: View) {

            onClosed?.invoke()
            onClosed = null
        }

        override fun onDrawerOpened(drawerView: View) {
            //no-op
        }
    }

    companion object {
        /**
         * Passed to the adapter as the header row, and used as the offset when rows are mapped to
         * menuItems.
         */
        @JvmStatic
        val HEADER_POSITION = 0
        val TAG = "NavigationDrawerFragment"
        /**
         * Shared by all instances for the whole process. It is written only by
         * updateNotificationsCounts.
         */
        var lastNotificationCount: Int = 0
        private var premiumWall: Boolean = false
        @JvmStatic fun isPremiumWall() = premiumWall
        @JvmStatic fun setPremiumWall(isPremiumWall: Boolean) { premiumWall = isPremiumWall }
    }
}
