/*
 * Base for screens that share the navigation drawer, the live stream banner, user authorization
 * and role-change handling. onCreate fetches environments, and onPostCreate and onNewIntent route
 * the intent and then authorize the user. onStart and onStop pair the role broadcast receiver with
 * the live stream timestamp listener, so neither outlives the visible period. Subclasses call
 * hostFragment from their own onCreate to set the layout and attach the content and drawer
 * fragments. onDestroy drops all provider subscriptions.
 */
package com.talnotec.app.main.mainActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderImpl
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderResponse
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.IntentHandler
import com.talnotec.app.main.navigation.NavigationBridge
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationDrawerProvider
import com.talnotec.app.main.navigation.NavigationDrawerProviderImpl
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.notifications.NotificationMarker
import com.talnotec.app.main.notifications.NotificationMarkerImpl
import com.talnotec.app.main.widget.DrawerLayoutWithSwipeControl
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.UserDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity(), NavigationBridge, NotificationMarker {

    /**
     * Set by hostFragment and null for subclasses that never call it, in which case back handling
     * and notification refresh skip the drawer.
     */
    var navigationDrawerFragment: NavigationDrawerFragment? = null

    /**
     * Cleared on every handleStreamStatus call.
     */
    var liveStreamEnded = false

    /**
     * Reset to false by BaseActivityLiveStreamErrorHandler when a stream read fails.
     */
    var fetchedLiveStreamUrl = false

    /**
     * When false, handleIntent only routes the intent data and skips authorizeUser.
     */
    var shouldAuthorizeUser = true

    /**
     * Main-thread scope for role-change handling. Both role handlers cancel it after showing their
     * dialog, so launches from later role broadcasts on this instance never run.
     */
    internal val headerScopeRole = CoroutineScope(Dispatchers.Main)

    private val splashProvider: SplashProvider = SplashProviderImpl()

    private val environmentProvider: EnvironmentProvider = EnvironmentProviderImpl()

    private val navigationDrawerProvider: NavigationDrawerProvider = NavigationDrawerProviderImpl()

    /**
     * The same instance is added in onStart and removed in onStop. LiveStreamManager keys its
     * watchers by listener, so reusing one instance keeps add and remove paired.
     */
    private val liveStreamTimestampListener = BaseActivityLiveStreamTimestampListener(this)

    /**
     * With this filter any action other than the upgrade action is the downgrade action. Handling
     * runs on the main scope, so the dialog is built on the UI thread.
     */
    private val roleIdChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            headerScopeRole.launch {
                if (intent.action == ACTION_ACCOUNT_UPGRADED) {
                    handleAccountUpgraded(intent)
                } else {
                    handleAccountDowngraded(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreation after a configuration change.
        fetchEnvironments()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs only on a fresh start, because after recreation the intent was already handled and
        // onNewIntent covers later intents.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the launching one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(ACTION_ACCOUNT_UPGRADED)
        filter.addAction(ACTION_ACCOUNT_DOWNGRADED)
        // The receiver-flag overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(roleIdChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(roleIdChangedReceiver, filter)
        }
        LiveStreamManager.addLiveStreamTimestampListener(liveStreamTimestampListener)
    }

    override fun onStop() {
        super.onStop()
        // Must mirror onStart exactly, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(roleIdChangedReceiver)
        LiveStreamManager.removeLiveStreamTimestampListener(liveStreamTimestampListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        splashProvider.unSubscribe()
        environmentProvider.unSubscribe()
        navigationDrawerProvider.unSubscribe()
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed or absent does the activity
     * handle back.
     */
    override fun onBackPressed() {
        val drawer = navigationDrawerFragment
        if (drawer != null && drawer.isNavigationDrawerOpen()) {
            drawer.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets the shared host layout. On a fresh start it adds the content fragment and the drawer
     * fragment in one synchronous transaction, then wires the drawer and the banner and returns
     * the fragment under tag. commitNow makes both fragments findable immediately below. On
     * recreation the FragmentManager restores them and create is never called. The final !! throws
     * if no fragment carries tag.
     */
    protected fun hostFragment(savedInstanceState: Bundle?, tag: String, create: () -> Fragment): Fragment {
        setContentView(R.layout.activity_fragment_host)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, create(), tag)
                .add(R.id.navigation_drawer_container, NavigationDrawerFragment(), NavigationDrawerFragment.TAG)
                .commitNow()
        }
        navigationDrawerFragment = supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG) as NavigationDrawerFragment?
        navigationDrawerFragment?.let {
            it.setUp(R.id.navigation_drawer_container, findViewById<DrawerLayoutWithSwipeControl>(R.id.drawer_layout))
            it.setPreviousNotificationsCount()
        }
        // Assumes the layout has the banner. LiveStreamFeedActivity also uses hostFragment, so its
        // banner reopens the same screen type.
        findViewById<View>(R.id.live_stream_banner).setOnClickListener {
            NavigationRouter.goTo(LiveStreamFeedActivity::class.java, this)
        }
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    private fun handleIntent(intent: Intent) {
        IntentHandler.handleIntentData(intent, this)
        // Authorization follows intent routing, so IntentHandler can clear shouldAuthorizeUser
        // first.
        if (shouldAuthorizeUser) {
            authorizeUser()
        }
    }

    /**
     * Skips the request when no user hash is stored. On success it persists the response, updates
     * the in-memory user details and broadcasts the deletion date, or an empty string when absent.
     * Errors are only logged, and a missing network is ignored.
     */
    fun authorizeUser() {
        if (TextUtils.isEmpty(AccountCredentials.getUserHash())) {
            return
        }
        splashProvider.authorise(object : SplashProviderResponse.Callback<AuthorizationResponse> {
            override fun onResult(response: AuthorizationResponse) {
                PersistedPreferences.getInstance().persistUserDetails(this@BaseActivity, response)
                UserDetails.getInstance().updateUserData(response)
                val intent = Intent("authentication_received_user_date")
                intent.putExtra("userdetails_deletiondate", response.data?.deletionDate ?: "")
                sendBroadcast(intent)
            }

            override fun onError(throwable: Throwable?, message: String?) {
                TalnoTecLogger.d(TAG, "authorizeUser: $message")
            }

            override fun onNoNetwork() {
            }
        })
    }

    /**
     * Cancels pending requests before clearing credentials, so no running request sees a
     * half-cleared account. Always returns true.
     */
    fun logout(): Boolean {
        TalnoTecApp.cancelAllNetworkRequests()
        AccountCredentials.clearAccountCredentials(this)
        return true
    }

    /**
     * Starts two independent requests that may finish in any order. The drawer environment is
     * persisted and also posted to buttonShareUri. The app environment is keyed by the package
     * name and only persisted. Failures are logged and leave earlier persisted values in place.
     */
    private fun fetchEnvironments() {
        navigationDrawerProvider.getEnvironment(object : NavigationDrawerProvider.EnvironmentFetchResult {
            override fun onSuccess(environmentResponse: EnvironmentResponse) {
                PersistedPreferences.getInstance().persistEnvironment(this@BaseActivity, environmentResponse)
                buttonShareUri.value = environmentResponse
            }

            override fun onError(throwable: Throwable, message: String) {
                TalnoTecLogger.d(TAG, "getEnvironment: $message")
            }
        })
        environmentProvider.getAppEnvironment(packageName, object : EnvironmentProviderResponse.Callback<AppEnvironmentResponse> {
            override fun onResult(result: AppEnvironmentResponse) {
                PersistedPreferences.getInstance().persistAppEnvironment(this@BaseActivity, result)
            }

            override fun onError(throwable: Throwable, message: String) {
                TalnoTecLogger.d(TAG, "getAppEnvironment: $message")
            }
        })
    }

    override fun markNotificationAsViewed(id: Int) {
        // The marker's completion callback refreshes the drawer count, but only when a drawer is
        // hosted.
        NotificationMarkerImpl { navigationDrawerFragment?.refreshNotificationsCount() }.markNotificationAsViewed(id)
    }

    /**
     * Shows the banner only while LiveStreamManager holds a non-blank URL. Here the banner lookup
     * may be null, unlike in hostFragment, so layouts without the banner are tolerated.
     */
    open fun handleStreamStatus() {
        liveStreamEnded = false
        val streamURL = LiveStreamManager.getStreamURL()
        val banner: View? = findViewById(R.id.live_stream_banner)
        banner?.visibility = if (streamURL.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    open fun hideLiveStreamBanner() {
        val banner: View? = findViewById(R.id.live_stream_banner)
        banner?.visibility = View.GONE
    }

    fun openBottomSheet(post: Post) {
        showUserBottomSheet(post.owner)
    }

    fun openBottomSheet(commentContentItem: CommentContentItem) {
        showUserBottomSheet(commentContentItem.user)
    }

    /**
     * Does nothing for a null user. The name joins whichever of the first and last names are
     * present with one space, so a user with only a first name shows just that name. A missing
     * username is formatted as empty, and Glide shows the placeholder when the avatar fails to
     * load.
     */
    private fun showUserBottomSheet(user: User?) {
        user ?: return
        val view = layoutInflater.inflate(R.layout.bottom_sheet_user, null)
        view.findViewById<TextView>(R.id.bottom_sheet_user_name).text =
            listOfNotNull(user.firstName, user.lastName).joinToString(" ")
        view.findViewById<TextView>(R.id.bottom_sheet_user_username).text =
            getString(R.string.bottom_sheet_user_username, user.username ?: "")
        view.findViewById<TextView>(R.id.bottom_sheet_user_role).text = user.roleLabel
        Glide.with(this)
            .load(user.avatarUrl)
            .error(R.drawable.avatar_placeholder)
            .into(view.findViewById<ImageView>(R.id.bottom_sheet_user_avatar))
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.show()
    }

    companion object {
        private const val TAG = "BaseActivity"
        private const val ACTION_ACCOUNT_UPGRADED = "role_id_changed_account_upgraded"
        private const val ACTION_ACCOUNT_DOWNGRADED = "role_id_changed_account_downgraded"

        /**
         * Lives in the companion, so every activity observes the same value. It keeps the last
         * environment until the next successful fetch.
         */
        val buttonShareUri = MutableLiveData<EnvironmentResponse?>()
    }
}
