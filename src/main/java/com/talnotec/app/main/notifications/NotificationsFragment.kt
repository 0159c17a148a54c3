/*
 * Shows the user's notifications in a paged list. Older pages load as the user scrolls near the
 * end, newer ones load on resume, and a tapped notification opens the screen its asset type calls
 * for. The injected presenter fetches data and calls back into the NotificationsView methods.
 * onDataReceived sorts each page by id and passes it to processNotificationsResponse, which
 * appends older pages or inserts newer ones at the top. firstId and lastId bound the loaded range
 * and edge stops older-page requests; the layout manager and adapter must exist before the first
 * request, which onActivityCreated sends.
 */
package com.talnotec.app.main.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationItemData
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.databinding.FragmentNotificationsBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.notifications.adapter.NotificationsAdapter
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import javax.inject.Inject

class NotificationsFragment : BaseFragment(), NotificationsAdapter.NotificationItemCallback, NotificationsView, IOnFocusListenable {

    private lateinit var binding: FragmentNotificationsBinding
    private var linearLayoutManager: LinearLayoutManager? = null
    private var notificationsAdapter: NotificationsAdapter? = null
    private var snackbarHelper: SnackbarHelper? = null

    @Inject
    @JvmField
    var mNotificationsPresenter: NotificationsPresenter? = null

    /**
     * Scroll metrics are refreshed on every scroll event and only feed the near-end threshold
     * check.
     */
    private var pastVisibleItems: Int = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    /**
     * Cleared while a scroll-triggered or pull-to-refresh request is pending, and set back when a
     * response is processed or getNewNotifications runs.
     */
    private var canLoadMore = true
    /**
     * Starts true, so no older page is requested until an initial or "prev" response reports
     * isEdge false.
     */
    private var edge = true
    /**
     * Id of the newest loaded notification, sent with "next" to fetch anything newer; empty until
     * the first page arrives.
     */
    private var firstId = ""
    /**
     * Id of the oldest loaded notification, used as the cursor for the next older page.
     */
    private var lastId = ""

    /**
     * Nothing here changes this away from "prev", so scroll requests always ask for older items.
     */
    private var direction = "prev"

    /**
     * Row of the last handled tap; onBroadcastReceived removes that row.
     */
    private var selectedNotificationPosition = INVALID_POSITION

    /**
     * Ids whose viewed report has been sent but not yet confirmed by onNotificationViewed.
     */
    private val unreadNotificationList = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen first, or the presenter is still null and the view is never
        // attached to it.
        TalnoTecApp.getInstance().presentersComponent.inject(this)

        (mNotificationsPresenter as? NotificationsPresenterImpl)?.setNotificationsView(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        notificationsAdapter = NotificationsAdapter(activity?.applicationContext, this)
        binding.notificationRecyclerView.adapter = notificationsAdapter
        // linearLayoutManager was created in onCreateView, which runs before this method, so it is
        // set here.
        binding.notificationRecyclerView.layoutManager = linearLayoutManager
        binding.notificationRecyclerView.itemAnimator = null

        setRecyclerViewOnScrollListener()
        setSwipeRefreshLayoutAction()

        // Empty id and direction request the first page; onDataReceived treats the empty direction
        // as an initial load.
        mNotificationsPresenter?.getNotifications("", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentNotificationsBinding.inflate(inflater, container, false)

        snackbarHelper = SnackbarHelper(activity)
        linearLayoutManager = LinearLayoutManager(activity)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Rebinds visible rows, then fetches newer items only if something is listed, so the first
        // load is not duplicated. A missing adapter counts as zero items.
        notificationsAdapter?.notifyDataSetChanged()
        if (notificationsAdapter?.itemCount ?: 0 > 0) {
            getNewNotifications()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanResources()
    }

    /**
     * Release all references for GC and reset variables.
     */
    private fun cleanResources() {
        linearLayoutManager = null
        notificationsAdapter = null
        direction = "prev"
    }

    /**
     * Get new notifications which come after the current first one.
     */
    fun getNewNotifications() {
        // The response comes back with direction "next" and is inserted at the top without
        // touching lastId or edge.
        mNotificationsPresenter?.getNotifications(firstId, "next")

        canLoadMore = true
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun setSwipeRefreshLayoutAction() {
        binding.notificationFragmentSwipeToRefresh.setOnRefreshListener {
            mNotificationsPresenter?.getNotifications("", "")
            // Blocks scroll paging until the reload response sets it back.
            canLoadMore = false
            if (Utils.isConnectedToInternet()) {
                // Rows are cleared only when online, so an offline refresh keeps the current list
                // visible.
                notificationsAdapter?.clear()
            }
            binding.notificationFragmentSwipeToRefresh.isRefreshing = true
        }
    }

    private fun setRecyclerViewOnScrollListener() {
        binding.notificationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                linearLayoutManager?.let {
                    visibleItemCount = it.childCount
                    totalItemCount = it.itemCount
                    pastVisibleItems = it.findFirstVisibleItemPosition()
                    // Fires within five rows of the end; e.g. 6 visible rows from position 9 with
                    // 20 items gives 15 >= 15.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 5) {
                        // Only one older-page request runs at a time; processNotificationsResponse
                        // sets canLoadMore back to true once a response arrives.
                        if (canLoadMore) {
                            canLoadMore = false
                            // With edge true no request is sent, though canLoadMore has just been
                            // cleared.
                            if (!edge) {
                                mNotificationsPresenter?.getNotifications(lastId, direction)
                            }
                        }
                        // Warns only while scrolling down (dy > 0) without a connection.
                        if (!Utils.isConnectedToInternet() && dy > 0) {
                            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                        }
                    }
                }
            }
        })
    }

    private fun processNotificationsResponse(notifications: List<NotificationItemData>, isEdge: Boolean, direction: String) {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = false
        // "prev" pages append at the end. Every other direction, including the empty one of a
        // first load or refresh, is inserted at index 0.
        if (direction == "prev") {
            notificationsAdapter?.addAll(notifications, isEdge)
        } else {
            notifications.firstOrNull()?.let {
                // The newest id of a top insert becomes the cursor for the next "next" request.
                firstId = it.id.toString()
            }

            val manager = binding.notificationRecyclerView.layoutManager as? LinearLayoutManager
            // A missing layout manager is treated as being at the top.
            val firstVisibleItemPosition = manager?.findFirstVisibleItemPosition() ?: 0

            notificationsAdapter?.addAll(notifications, isEdge, 0)
            // Stays pinned to the top only if the user was already there; otherwise the current
            // scroll position is kept.
            if (firstVisibleItemPosition == 0) {
                binding.notificationRecyclerView.scrollToPosition(0)
            }
        }

        // Shows the empty message when the list has no items after the update.
        if (binding.notificationRecyclerView.layoutManager?.itemCount == 0) {
            binding.noNotificationsMessage.visibility = View.VISIBLE
        } else {
            binding.noNotificationsMessage.visibility = View.GONE
        }

        canLoadMore = true
    }

    /**
     * Despite its name, this returns nothing and only updates the cursors. For ids [9, 7, 4],
     * lastId becomes "4" and firstId becomes "9" only if still empty. An empty page changes
     * neither.
     */
    private fun getLastNotificationItemId(notifications: List<NotificationItemData>) {
        if (notifications.isNotEmpty()) {
            lastId = notifications.last().id.toString()
            if (firstId.isEmpty()) {
                firstId = notifications.first().id.toString()
            }
        }
    }

    override fun notificationItemClicked(
        notificationId: Int,
        uriId: Int,
        uri: String,
        assetType: String?,
        position: Int,
        relatedToFanWall: Boolean,
        relatedToPremiumWall: Boolean
    ) {

        // A tap with no asset type is ignored and its position is not recorded.
        if (assetType == null) {
            return // early return
        }
        selectedNotificationPosition = position

        when (assetType) {
            // Asset types are compared against string resources, so these values must match what
            // the server sends.
            getString(R.string.notification_post_liked),
            getString(R.string.notification_comment_liked),
            getString(R.string.notification_like),
            getString(R.string.notification_post),
            getString(R.string.notification_post_commented),
            getString(R.string.notification_mention),
            getString(R.string.notification_comment_added) -> {
                if (relatedToPremiumWall) {
                    NavigationDrawerFragment.setPremiumWall(true)
                    // For role "0", either an external verification URL opens or the subscription
                    // screen opens, and both skip the comments screen. Any other case opens
                    // comments with the premium flag.
                    if (UserDetails.getInstance().roleId == "0" && Utils.getSlugWebHas3(activity)) {
                        val stringUrl = "${Utils.getUserSlug(activity)}/web/nft-verify?userHash=${Utils.getUserHash(activity)}"
                        val intentUri = Uri.parse(stringUrl)
                        Utils.openURL(activity, intentUri)
                        return
                    }

                    if (UserDetails.getInstance().roleId == "0" && !Utils.getSlugWebHas3(activity) && Utils.getHasSubscriptions(activity)) {
                        activity?.let { activity ->
                            NavigationRouter.goToSubscriptionActivity(activity)
                        }
                        return
                    }
                    activity?.let {  NavigationRouter.goToCommentsActivity(uriId.toString(), it, relatedToPremiumWall) }
                } else {
                    NavigationDrawerFragment.setPremiumWall(false)
                    activity?.let {  NavigationRouter.goToCommentsActivity(uriId.toString(), it, relatedToFanWall) }
                }

            }

            getString(R.string.notification_video_publish) -> {
                // The result arrives in onVideoReceived or onError.
                mNotificationsPresenter?.getVideoById(uriId.toString())
            }

            else -> {
                // Any other asset type is routed by its uri.
                activity?.let {  NavigationRouter.routeTo( uri, true, it) }
            }
        }
    }

    //***************** Implement NotificationCallback interface *******************//

    override fun notificationItemViewed(notificationId: Int, position: Int) {
        // A set, so viewing the same id twice adds one pending entry, though the report is sent
        // each time.
        unreadNotificationList.add(notificationId)
        mNotificationsPresenter?.viewNotification(notificationId)
    }

    //********************* Implement NotificationsView interface ********************//

    /**
     * Show alert dialog with error message if a video not exist anymore.
     */
    private fun showVideoNoExistDialog() {
        activity?.let {
            ErrorDialog.newInstance(it).displayError(getString(R.string.live_video_unavailable))
        }
    }

    /**
     * Handle video response in which we will decide to open the VOD player or show error.
     * This is the video response after the getVideoById()
     * @param liveVideo - the video for given id.
     */
    private fun handleVideoResponse(liveVideo: LiveVideo?) {
        // A missing video or empty hls stream shows the unavailable dialog instead of opening the
        // player.
        if (liveVideo == null || TextUtils.isEmpty(liveVideo.hls)) {
            showVideoNoExistDialog()
        } else {

            activity?.let {
                NavigationRouter.openVodPlayerActivity(it, liveVideo.hls)
            }

        }
    }

    override fun showLoading() {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = false
    }

    override fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String) {
        binding.progressBar.visibility = View.GONE
        // Sorted newest first, so first() and last() give the newest and oldest ids of the page.
        val notifications = notificationsResponse.data.sortedByDescending { it.id }

        // Only initial and "prev" responses move edge and lastId; "next" responses leave the
        // older-page cursor alone.
        if (direction.isEmpty() || direction == "prev") {
            edge = notificationsResponse.isEdge
            getLastNotificationItemId(notifications)
        }

        processNotificationsResponse(notifications, notificationsResponse.isEdge, direction)
    }

    override fun onNotificationViewed(notificationId: Int) {
        unreadNotificationList.remove(notificationId)

        // The drawer count is refreshed only after every pending viewed report has been confirmed.
        if (unreadNotificationList.isEmpty()) {
            (activity as? BaseActivity)?.navigationDrawerFragment?.refreshNotificationsCount()
        }
    }

    override fun onVideoReceived(liveVideo: LiveVideo) {
        handleVideoResponse(liveVideo)
    }

    override fun onError(error: String) {
        binding.progressBar.visibility = View.GONE
        TalnoTecLogger.d(TAG, error)
        activity?.let {
            ErrorDialog.newInstance(it).displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, it))
            // Setting edge stops further older-page requests. This and the empty addAll run only
            // while the fragment has an activity.
            edge = true
            notificationsAdapter?.addAll(arrayListOf(), true)
        }
    }

    /**
     * Call in case of authentication error; logs the user out.
     * @param error - the error message
     */
    override fun onAuthenticationError(error: String) {
        logout()
    }

    /**
     * Call in case of no network connection.
     * Show message to user that he/she currently not connected to network.
     */
    override fun onNoNetworkConnection() {
        binding.progressBar.visibility = View.GONE
        // Stops older-page requests and passes an empty page with edge true to the adapter.
        edge = true
        notificationsAdapter?.addAll(arrayListOf(), true)
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    override fun onNetworkAlive() {
        // The spinner appears only when nothing is listed, so existing rows are not covered.
        if (notificationsAdapter?.itemCount == 0) {
            binding.progressBar.visibility = View.VISIBLE
        }
        // The list is cleared and reloaded from the first page when the connection returns.
        notificationsAdapter?.clear()
        mNotificationsPresenter?.getNotifications("", "")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    override fun onBroadcastReceived(intent: Intent) {
        // Reset after removal, so a later broadcast cannot remove a second row for the same tap.
        if (selectedNotificationPosition != INVALID_POSITION) {
            notificationsAdapter?.removeAt(selectedNotificationPosition)
            selectedNotificationPosition = INVALID_POSITION
        }
    }

    companion object {
        /**
         * Sentinel for "no tapped row"; adapter positions start at 0.
         */
        private const val INVALID_POSITION = -1
        private const val TAG = "NotificationsFragment"
    }
}
