/*
 * Abstract screen that shows a scrolling wall of posts in one of two modes, home wall or
 * fan/premium wall, chosen from the tag of the adapter that the subclass builds. Post lists arrive
 * through WallBaseProvider LiveData. The newPostCreated and afterRefresh flags decide whether an
 * incoming list merges in a new post, replaces the list outright or is diffed in. Counts, likes
 * and timestamps edited in CommentsActivity are copied into the matching post through more
 * observers, keyed by the selected post id. Presenter callbacks change the adapter's current list,
 * and processResponse then sets the empty state, footer and toolbar collapse. The adapter,
 * observers and broadcast receiver are set up in onCreateView, and onDestroyView releases the
 * adapter and the receiver.
 */
package com.talnotec.app.main.wallbase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.databinding.FragmentHomeFeedBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.getTAG
import com.talnotec.app.isDebug
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingProvider
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.sharing.ShareManager
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Implements HomefeedView so the presenter can report back. Every `adapter as HomeWallAdapter` or
 * `adapter as FanWallAdapter` cast assumes buildAdapter returned the type that isHomeAdapter
 * implies, and otherwise throws ClassCastException.
 */
abstract class WallBaseFragment : BaseFragment(), HomefeedView {

    companion object {
        const val TAG = "WallBaseFragment"

        const val POST_EDITED = "postEditedSuccessfully"
        const val POST_ID_BLOCK = "postIdToBlock"

        const val TYPE_OF_FAN_WALL = "typeOfFanWall"
        /**
         * Compared in onActivityResult: any result with this request code deletes the temporary
         * image, whatever the result code.
         */
        const val REQUEST_CODE = 1
    }

    lateinit var binding: FragmentHomeFeedBinding
    /**
     * Assigned in setUpBroadcastReceiver from onCreateView and unregistered in onDestroyView.
     * Unregistering before it was assigned would throw UninitializedPropertyAccessException.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Scoped to the host activity through activityViewModels, so the same instance outlives this
     * fragment's views and is shared with any fragment of that activity that asks for it.
     */
    private val viewModel: WallBaseViewModel by activityViewModels()

    var snackbarHelper: SnackbarHelper? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set by createAdapter on every new view and set to null in onDestroyView. Callbacks that cast
     * it after that point throw.
     */
    var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    private var sendButtonText: String? = null
    private var sendButtonUri: String? = null

    var userBlockingProvider: UserBlockingProvider? = null
    var wallPresenter: WallPresenter? = null

    var width = 0
    /**
     * Set true by cleanRefresh and reset by whichever list observer consumes it. While it is true,
     * the next list for the current wall replaces the adapter contents instead of being diffed in.
     */
    var afterRefresh = false
    /**
     * Refreshed on every scroll event with the last visible adapter position. It is
     * RecyclerView.NO_POSITION (-1) when no item is laid out.
     */
    internal var lastPosition = 0
    /**
     * Within this class it is set false only in cleanRefresh. It is set back to true by
     * onDataReceived, onError, onNoNetworkConnection and onAuthenticationError.
     */
    var isLoading = true
    /**
     * Each copies the edge flag of the last non-null response for its wall. The copy happens
     * before the isHomeAdapter check, so it tracks responses even for the wall not on screen.
     */
    internal var isEdgeHome = false
    internal var isEdgeFan = false
    /**
     * Set in onResume when NewPost reports a new post. It stays true until a list observer merges
     * the post into the list.
     */
    private var newPostCreated = false
    /**
     * Starts true and is recomputed by createAdapter. Any adapter whose tag does not start with
     * "Home" puts the fragment in fan-wall mode.
     */
    internal var isHomeAdapter = true
    var postId = ""
    /**
     * Filled from the CommentsActivity post-id LiveData. They are the keys for comment, like, pin
     * and delete updates in the matching mode.
     */
    internal var homeSelectedPostId = ""
    internal var fanSelectedPostId = ""

    /**
     * Holds the layout manager state taken in onSaveInstanceState. It lives only in this field,
     * not in the outState bundle, so a new fragment instance starts with null.
     */
    var state: Parcelable? = null

    /**
     * Evaluated once, when the fragment object is constructed. The fan comment observers compare
     * it with the live value and skip updates once the wall kind has changed since then.
     */
    internal val isPremiumWallBoolean: Boolean = NavigationDrawerFragment.isPremiumWall()

    /**
     * Called to do initial creation of a fragment.  This is called before
     * [.onCreateView].
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        width = Utils.getScreenWidth(activity)

        // The subclass may return null. In that case nothing is attached to the view model, and
        // requestPosts does nothing.
        wallPresenter = createWallPresenter()
        wallPresenter?.let {
            viewModel.attachWallPresenter(it)
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The
     * fragment should not add the view itself, but this can be used to generate the
     * LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given
     * here.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        binding = FragmentHomeFeedBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(activity)

        // Shows the stored button label, falling back to the share_the_app string when the
        // preference is absent.
        binding.shareTheAppArtistButton.text = PersistedPreferences.getInstance().getStringValue(requireActivity(),
                                                                                                "home_wall_button_text",
                                                                                                requireActivity()
                                                                                                    .resources
                                                                                                    .getString(
                                                                                                        R.string.share_the_app)
        )
        // Same key and fallback as the label above, kept so the click handler and the
        // buttonShareUri observer can test and replace it.
        sendButtonText = PersistedPreferences.getInstance().getStringValue(requireActivity(),
                                                                           "home_wall_button_text",
                                                                           requireActivity().resources.getString(
                                                                               R.string.share_the_app)
        )
        // The fallback "do nothing uri" has spaces and no "http" prefix, so setUpHeader's click
        // handler neither opens nor routes it, as long as the label is non-empty.
        sendButtonUri = PersistedPreferences.getInstance().getStringValue(requireActivity(),
                                                                          "home_wall_button_uri",
                                                                          "do nothing uri")

        // Runs before the observers and the refresh listener are set up, because both cast adapter
        // as soon as they fire.
        createAdapter()
        setUpHeader()
        setSwipeRefreshLayoutAction()
        setRecyclerViewScrollListener()

        binding.makeAPostButton.setOnClickListener {
            val bundle = PostBundleBuilder().mediaType(0)
                                            .ratio(0F)
                                            .build()
            activity?.let { NavigationRouter.goToMakeAPostActivity(bundle, it) }
        }

        observeValues()
        // Registered on the activity each time a view is created. The matching unregister is in
        // onDestroyView, so there is one registration per view.
        setUpBroadcastReceiver()

        return binding.root

    }

    private fun observeValues() {
        // Every observer here uses the view as lifecycle owner, so it is removed with the view and
        // registered once again with the next one.
        BaseActivity.buttonShareUri.observe(viewLifecycleOwner, { buttonShareObj ->
            if (isHomeAdapter) {
                // A null share object leaves the current label and uri alone. A non-null object
                // with null data sets both to null, so the label falls back to share_the_app and a
                // click takes the shareApp path, because the text is empty.
                if (buttonShareObj != null) {
                    sendButtonText = buttonShareObj.data?.buttonText
                    sendButtonUri = buttonShareObj.data?.buttonUri
                    if (!sendButtonText.isNullOrEmpty()) {
                        binding.shareTheAppArtistButton.text = sendButtonText
                    } else {
                        binding.shareTheAppArtistButton.text = requireActivity().resources.getString(
                            R.string.share_the_app)
                    }
                }
            }
        })

        // Home-wall list observer. It acts only in home mode and only on a non-null response.
        WallBaseProvider.postsListHomeWall.observe(viewLifecycleOwner, { postsListResponse ->
            if (postsListResponse != null) {
                isEdgeHome = postsListResponse.edge
            }
            if (isHomeAdapter) {
                if (postsListResponse != null) {
                    // Three outcomes: merge the newly made post into the current list, replace the
                    // list wholesale after a pull-to-refresh, or submit the response as is.
                    if (newPostCreated) {
                        val currentList: MutableList<Post>
                        var numberOfPinnedPosts = 0
                        // Counts pinned posts in the list on screen before the merge. For example,
                        // if 2 are pinned, the new post is read from response index 2.
                        currentList =
                            (adapter as HomeWallAdapter).currentList.toMutableList()
                        for (i in currentList.indices) {
                            if (currentList[i].pinned) numberOfPinnedPosts++
                        }
                        // Locale.ROOT keeps the lowercase brand independent of the device
                        // language, so the "lge" comparison is stable.
                        val deviceBrand = Build.BRAND.lowercase(Locale.ROOT)
                        // LG devices on Android 6.0 only add the new post when the response has posts
                        if (deviceBrand == "lge" && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                            // On this device an empty response leaves newPostCreated true and only
                            // re-installs the refresh listener, so the next home list is again
                            // handled as a new-post merge.
                            if (postsListResponse.data.isNotEmpty()) {
                                newPostWithSortedPinPosts(currentList,
                                                          postsListResponse,
                                                          numberOfPinnedPosts)
                            } else {
                                setSwipeRefreshLayoutAction()
                            }
                        } else {
                            newPostWithSortedPinPosts(currentList,
                                                      postsListResponse,
                                                      numberOfPinnedPosts)
                        }
                    } else if (afterRefresh) {
                        (adapter as HomeWallAdapter).submitList(null)
                        (adapter as HomeWallAdapter).submitList(postsListResponse.data)
                        // Submitting null and then the new list takes ListAdapter's clear and
                        // first-insert paths. Both update currentList at once without a diff,
                        // before onDataReceived is launched.
                        lifecycleScope.launch {
                            onDataReceived(postsListResponse)
                        }

                        afterRefresh = false
                    } else {
                        // invokeOnCompletion calls onDataReceived after the launched block
                        // finishes. It also runs if the job is cancelled, for instance when the
                        // lifecycle scope is destroyed.
                        lifecycleScope.launch {
                            (adapter as HomeWallAdapter).submitList(postsListResponse.data)
                        }.invokeOnCompletion {
                            onDataReceived(postsListResponse)
                        }
                    }
                }
            }
        })

        // Fan-wall list observer. It mirrors the home branches, but the merge takes response index
        // 0 with no pinned-post handling.
        WallBaseProvider.postsListFanWall.observe(viewLifecycleOwner, { postsListResponse ->
            if (postsListResponse != null) {
                isEdgeFan = postsListResponse.edge
            }
            if (!isHomeAdapter) {
                if (postsListResponse != null) {
                    if (newPostCreated) {
                        val currentList: MutableList<Post> =
                            (adapter as FanWallAdapter).currentList.toMutableList()
                        // Needs a non-empty response. An empty data list throws
                        // IndexOutOfBoundsException here.
                        currentList.add(0, postsListResponse.data[0])
                        (adapter as FanWallAdapter).submitList(currentList)
                        newPostCreated = false
                        lifecycleScope.launch {
                            onDataReceived(postsListResponse)
                        }
                    } else if (afterRefresh) {
                        (adapter as FanWallAdapter).submitList(null)
                        (adapter as FanWallAdapter).submitList(postsListResponse.data)
                        lifecycleScope.launch {
                            onDataReceived(postsListResponse)
                        }
                        afterRefresh = false
                    } else if (!NavigationDrawerFragment.isPremiumWall()) {
                        lifecycleScope.launch {
                            (adapter as FanWallAdapter).submitList(postsListResponse.data)
                        }.invokeOnCompletion {
                            onDataReceived(postsListResponse)
                        }
                    }
                }
            }
        })

        // Premium-wall list observer. It feeds the same fan adapter and also writes isEdgeFan. Its
        // plain replace runs only when the wall is premium.
        WallBaseProvider.postsListPremiumWall.observe(viewLifecycleOwner, { postsListResponse ->
            if (postsListResponse != null) {
                isEdgeFan = postsListResponse.edge
            }
            if (!isHomeAdapter) {
                if (postsListResponse != null) {
                    if (newPostCreated) {
                        val currentList: MutableList<Post> =
                            (adapter as FanWallAdapter).currentList.toMutableList()
                        currentList.add(0, postsListResponse.data[0])
                        (adapter as FanWallAdapter).submitList(currentList)
                        newPostCreated = false
                        lifecycleScope.launch {
                            onDataReceived(postsListResponse)
                        }
                    } else if (afterRefresh) {
                        (adapter as FanWallAdapter).submitList(null)
                        (adapter as FanWallAdapter).submitList(postsListResponse.data)
                        lifecycleScope.launch {
                            onDataReceived(postsListResponse)
                        }
                        afterRefresh = false
                    } else if (NavigationDrawerFragment.isPremiumWall()) {
                        lifecycleScope.launch {
                            (adapter as FanWallAdapter).submitList(postsListResponse.data)
                        }.invokeOnCompletion {
                            onDataReceived(postsListResponse)
                        }
                    }
                }
            }
        })

        // Each comment-side observer scans the whole list and changes the matching Post in place.
        // Submitting the same list instance is ignored by ListAdapter, so notifyDataSetChanged is
        // what redraws. A null value skips the update even when the id matches.
        CommentsActivity.homeCommentsNumber.observe(viewLifecycleOwner, { numberOfComments ->
            if (isHomeAdapter) {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        (homeSelectedPostId) && numberOfComments != null) {
                        (adapter as HomeWallAdapter).currentList[i].comments = numberOfComments
                        (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                    }
                }
            }
        })

        CommentsActivity.homeCommentsLikedHeart.observe(viewLifecycleOwner, { liked ->
            if (isHomeAdapter) {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        (homeSelectedPostId) && liked != null) {
                        (adapter as HomeWallAdapter).currentList[i].liked = liked
                        (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                    }
                }
            }
        })

        // The timestamp and view-count observers match against the live value of
        // homeCommentsPostId, not the cached homeSelectedPostId that the other home observers use.
        CommentsActivity.homeLastCommentTimestamp.observe(viewLifecycleOwner, { lastCommentTimestamp ->
            if (isHomeAdapter) {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        CommentsActivity.homeCommentsPostId.value && lastCommentTimestamp != null) {
                        (adapter as HomeWallAdapter).currentList[i].lastCommentTs =
                            lastCommentTimestamp
                        (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                    }
                }
            }
        })

        CommentsActivity.homeNumberOfViews.observe(viewLifecycleOwner, { numberOfViews ->
            if (isHomeAdapter) {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        CommentsActivity.homeCommentsPostId.value && numberOfViews != null) {
                        (adapter as HomeWallAdapter).currentList[i].views = numberOfViews
                        (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                    }
                }
            }
        })

        CommentsActivity.homeCommentsLikesNumber.observe(viewLifecycleOwner, { numberOfLikes ->
            if (isHomeAdapter) {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        (homeSelectedPostId) && numberOfLikes != null) {
                        (adapter as HomeWallAdapter).currentList[i].likes = numberOfLikes
                        (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                    }
                }
            }
        })

        CommentsActivity.fanCommentsNumber.observe(viewLifecycleOwner, { numberOfComments ->
            if (!isHomeAdapter) {
                // Applies fan updates only if the wall kind, premium or not, is still the one seen
                // when this fragment was constructed.
                if (isPremiumWallBoolean == NavigationDrawerFragment.isPremiumWall()) {
                    for (i in (adapter as FanWallAdapter).currentList.indices) {
                        if ((adapter as FanWallAdapter).currentList[i].id ==
                            (fanSelectedPostId) && numberOfComments != null) {
                            (adapter as FanWallAdapter).currentList[i].comments = numberOfComments
                            (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        CommentsActivity.fanCommentsLikedHeart.observe(viewLifecycleOwner, { liked ->
            if (!isHomeAdapter) {
                if (isPremiumWallBoolean == NavigationDrawerFragment.isPremiumWall()) {
                    for (i in (adapter as FanWallAdapter).currentList.indices) {
                        if ((adapter as FanWallAdapter).currentList[i].id ==
                            (fanSelectedPostId) && liked != null) {
                            (adapter as FanWallAdapter).currentList[i].liked = liked
                            (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        CommentsActivity.fanLastCommentTimestamp.observe(viewLifecycleOwner, { lastCommentTimestamp ->
            if (!isHomeAdapter) {
                if (isPremiumWallBoolean == NavigationDrawerFragment.isPremiumWall()) {
                    for (i in (adapter as FanWallAdapter).currentList.indices) {
                        if ((adapter as FanWallAdapter).currentList[i].id ==
                            CommentsActivity.fanCommentsPostId.value && lastCommentTimestamp != null) {
                            (adapter as FanWallAdapter).currentList[i].lastCommentTs =
                                lastCommentTimestamp
                            (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        CommentsActivity.fanNumberOfViews.observe(viewLifecycleOwner, { numberOfViews ->
            if (!isHomeAdapter) {
                if (isPremiumWallBoolean == NavigationDrawerFragment.isPremiumWall()) {
                    for (i in (adapter as FanWallAdapter).currentList.indices) {
                        if ((adapter as FanWallAdapter).currentList[i].id ==
                            CommentsActivity.fanCommentsPostId.value && numberOfViews != null) {
                            (adapter as FanWallAdapter).currentList[i].views = numberOfViews
                            (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        CommentsActivity.fanCommentsLikesNumber.observe(viewLifecycleOwner, { numberOfLikes ->
            if (!isHomeAdapter) {
                if (isPremiumWallBoolean == NavigationDrawerFragment.isPremiumWall()) {
                    for (i in (adapter as FanWallAdapter).currentList.indices) {
                        if ((adapter as FanWallAdapter).currentList[i].id ==
                            (fanSelectedPostId) && numberOfLikes != null) {
                            (adapter as FanWallAdapter).currentList[i].likes = numberOfLikes
                            (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        // Caches the post id for home mode only. The like, comment-count, pin and delete paths
        // then match against this cached value.
        CommentsActivity.homeCommentsPostId.observe(viewLifecycleOwner, { commentsPostId ->
            if (isHomeAdapter) homeSelectedPostId = commentsPostId
        })

        // Fan-mode counterpart of the home post-id cache above.
        CommentsActivity.fanCommentsPostId.observe(viewLifecycleOwner, { commentsPostId ->
            if (!isHomeAdapter) fanSelectedPostId = commentsPostId
        })

    }

    /**
     * Inserts the new post and re-sorts. sortedWith is stable, so the second sort puts pinned
     * posts first and keeps each group in the newest-first order of the first sort.
     */
    private fun newPostWithSortedPinPosts(currentList: MutableList<Post>,
                                          postsListResponse: PostItemsResponse,
                                          numberOfPinnedPosts: Int) {
        // Takes the response entry just past as many positions as there are pinned posts on
        // screen. The response needs more than numberOfPinnedPosts entries, or this throws
        // IndexOutOfBoundsException.
        currentList.add(0, postsListResponse.data[numberOfPinnedPosts])
        // The result is a new list instance, so submitList diffs it against the old one.
        // notifyDataSetChanged then forces a full redraw as well.
        val returnedList = currentList.sortedWith(NewPostTsComparator())
                                      .sortedWith(NewPostPinnedComparator())
        (adapter as HomeWallAdapter).submitList(returnedList)
        (adapter as HomeWallAdapter).notifyDataSetChanged()
        // Cleared only after the merge, so the flag holds across any earlier responses that did
        // not reach this method.
        newPostCreated = false
        lifecycleScope.launch {
            onDataReceived(postsListResponse)
        }
    }

    /**
     * Configures the header differently for the home host and for every other host.
     */
    private fun setUpHeader() {
        // Compares the host's simple class name as a string. Any host with another name gets the
        // else branch, which hides the home progress bar and the share button.
        if (activity?.javaClass?.simpleName == "HomeWallActivity") {

            binding.progressBarFan.visibility = View.GONE
            binding.headerNoContent.visibility = View.VISIBLE

            // The post-creation button appears only when UserDetails reports an artist or manager.
            if (UserDetails.getInstance().isArtistOrManager()){
                binding.makeAPostButton.visibility = View.VISIBLE
            } else {
                binding.makeAPostButton.visibility = View.GONE
            }

            binding.shareTheAppArtistButton.setOnClickListener {
                val text = sendButtonText
                val uri = sendButtonUri
                // An empty or null label means there is no custom action, so the app share sheet
                // is used.
                if (text.isNullOrEmpty()) {
                    ShareManager.shareApp(requireContext())
                } else {
                    when {
                        uri != null && uri.startsWith("http") -> {
                            presentChrome(requireActivity(), text, uri)
                        }
                        uri != null && !uri.startsWith("http") -> {
                            // Non-web uris are routed only if they have no inner space after
                            // trimming. For example, "do nothing uri" is ignored, while "profile"
                            // is routed.
                            if (!uri.trim().contains(" ")) {
                                NavigationRouter.routeTo(uri, false, requireActivity())
                            }
                        }
                        else -> {
                            ShareManager.shareApp(requireContext())
                        }
                    }
                }
            }

            // Pull-to-refresh works only when the app bar is fully expanded, at offset 0. Any
            // collapse gives a negative offset and disables it.
            binding.appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
                binding.homeFeedSwipeToRefresh.isEnabled = verticalOffset == 0
            }
        } else {
            // Non-home hosts hide the home progress bar and the share button, and leave their
            // other header views as the layout defines them.
            binding.progressBar.visibility = View.GONE
            binding.shareTheAppArtistButton.visibility = View.GONE
        }
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Debug builds show debugView when the user id or role id is missing, and log the invalid
        // user through PersistedPreferences.
        if (isDebug()) {
            binding.debugView.visibility =
                if (UserDetails.getInstance().id != null && UserDetails.getInstance().roleId != null)
                    View.GONE
                else
                    View.VISIBLE
            PersistedPreferences.logInvalidUser()
        }

        // The toolbar stays fixed until processResponse finds posts and enables collapsing.
        setExpandEnabled(false)
        // The first fetch goes through the shared view model, not the presenter's paged getPosts.
        requestLatestPosts()
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to [Activity.onResume] of the containing
     * Activity's lifecycle.
     */
    override fun onResume() {
        super.onResume()
        // A pending new post triggers a fresh fetch and sets newPostCreated, so the list observers
        // merge the post instead of replacing the list.
        if (NewPost.getInstance().isNewPost) {
            requestLatestPosts()
            newPostCreated = true
        }

    }

    /**
     * Called when the view previously created by [.onCreateView] has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after [.onStop] and before [.onDestroy].  It is called
     * *regardless* of whether [.onCreateView] returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The observers go with the view, so none of them casts the dropped adapter.
        adapter = null
        // Stops the presenter's work for this view. onCreate attached the presenter once, so a
        // later view reuses the same presenter.
        wallPresenter?.unSubscribe()
        // Pairs with the registration in setUpBroadcastReceiver.
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it
     * can later be reconstructed in a new instance of its process is
     * restarted.  If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available
     * in the Bundle given to [.onCreate],
     * [.onCreateView], and
     * [.onActivityCreated].
     *
     *
     * This corresponds to [Activity.onSaveInstanceState(Bundle)][Activity.onSaveInstanceState] and
     * most of the discussion there applies here as well.  Note however: *this method
     * may be called at any time before* [.onDestroy].  There are many situations
     * where a fragment may be mostly torn down (such as when placed on the
     * back stack with no UI showing), but its state will not be saved until
     * its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the state through the binding. This assumes a view exists, because binding is
        // lateinit and is set only in onCreateView.
        state = binding.commentsRecyclerView.layoutManager?.onSaveInstanceState()
    }

    fun goToSubscription() {
        // Subscribed users get no navigation at all.
        if (!UserDetails.getInstance().isSubscribed) {
            // When the slug flag is set, a web page built from the user slug and user hash is
            // opened. Otherwise the native subscription screen is opened, provided an activity is
            // attached.
            if (Utils.getSlugWebHas3(requireContext())) {
                val uri = Uri.parse(
                    Utils.getUserSlug(requireContext()) + "/web/nft-verify?userHash=" + Utils.getUserHash(
                        activity))
                Utils.openURL(activity, uri)
            } else {
                activity?.let {
                    NavigationRouter.goToSubscriptionActivity(it)
                }
            }
        }
    }

    fun scrollToTop() {
        // Elvis binds tighter than the comparison, so a null adapter counts as 0 items and nothing
        // scrolls.
        if (adapter?.itemCount ?: 0 > 0) {
            binding.commentsRecyclerView.scrollToPosition(0)
            binding.appBarLayout.setExpanded(true)
        }
    }

    /**
     * Must return a HomeWallAdapter or a FanWallAdapter whose tag matches isHomeAdapter, because
     * the casts in this class rely on that.
     */
    abstract fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder>

    /**
     * May return null, which makes requestPosts, the pin sort paths' presenter calls and
     * unSubscribe do nothing.
     */
    abstract fun createWallPresenter(): WallPresenter?

    private fun createAdapter() {

        adapter = buildAdapter()
        // Takes the first four characters of the adapter's getTAG value. For example,
        // "HomeWallAdapter" gives "Home" (home mode) and "FanWallAdapter" gives "FanW" (fan mode).
        // A null adapter also gives fan mode.
        isHomeAdapter = adapter?.getTAG()?.take(4) == "Home"

        binding.commentsRecyclerView.adapter = adapter
        // A new layout manager is made for each view, so the field always refers to the one
        // attached to the current RecyclerView.
        linearLayoutManager = LinearLayoutManager(activity)
        binding.commentsRecyclerView.layoutManager = linearLayoutManager
        if (isHomeAdapter) {
            // Only the home wall's list runs without an item animator.
            binding.commentsRecyclerView.itemAnimator = null
        }
    }

    private fun requestLatestPosts() {
        viewModel.fetchPosts()
    }

    private fun setSwipeRefreshLayoutAction() {
        binding.homeFeedSwipeToRefresh.setOnRefreshListener {
            cleanRefresh()
        }
    }

    /**
     * Shows a spinner and hides the empty state only when the current list is empty, so a
     * populated wall keeps its content during the refresh.
     */
    private fun cleanRefresh() {
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                binding.progressBar.visibility = View.VISIBLE
                binding.noContentHeader.noContentContainer.visibility = View.GONE
            }
        } else {
            if ((adapter as FanWallAdapter).currentList.size == 0) {
                binding.progressBarFan.visibility = View.VISIBLE
                binding.noContent.noContentContainer.visibility = View.GONE
            }
        }
        // Marks the refresh as pending. afterRefresh makes the next list observer replace the list
        // instead of diffing.
        isLoading = false
        afterRefresh = true
        requestLatestPosts()
    }

    private fun setRecyclerViewScrollListener() {
        // Two listeners run on each scroll: WallBaseScrollListener, which gets this fragment, and
        // the local one that tracks lastPosition.
        binding.commentsRecyclerView.addOnScrollListener(WallBaseScrollListener(this))
        binding.commentsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Remembers the last visible post of the wall
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                lastPosition = layoutManager.findLastVisibleItemPosition()
            }
        })
    }

    internal fun requestPosts(dir: String, lastId: String) {
        // The presenter receives lastId first and dir second, the reverse of this method's
        // parameter order.
        wallPresenter?.getPosts(lastId, dir)
    }

    /**
     * Toggles the loading row of whichever adapter type is active.
     */
    internal fun showFooter() {
        if (isHomeAdapter) {
            (adapter as HomeWallAdapter).showLoading(true)
        } else {
            (adapter as FanWallAdapter).showLoading(true)
        }
    }

    internal fun hideFooter() {
        if (isHomeAdapter) {
            (adapter as HomeWallAdapter).showLoading(false)
        } else {
            (adapter as FanWallAdapter).showLoading(false)
        }
    }

    /**
     * Sets the empty state, list visibility, footer and toolbar collapse from the current list
     * size. Callers include onDataReceived and onPostDeleted.
     */
    internal fun processResponse() {
        if (isHomeAdapter) {
            val itemCount = (adapter as HomeWallAdapter).currentList.size
            // Home with no posts keeps the toolbar fixed and shows the empty header. The header
            // and footer changes are posted through lifecycleScope.
            if (itemCount == 0) {
                setExpandEnabled(false)
                lifecycleScope.launch {
                    binding.noContentHeader.noContentContainer.visibility = View.VISIBLE
                    hideFooter()
                }
            } else if (itemCount in 1..9) {
                binding.noContentHeader.noContentContainer.visibility = View.GONE
                binding.commentsRecyclerView.visibility = View.VISIBLE
                hideFooter()
                setExpandEnabled(true)
            } else {
                binding.noContentHeader.noContentContainer.visibility = View.GONE
                binding.commentsRecyclerView.visibility = View.VISIBLE
                lifecycleScope.launch {
                    hideFooter()
                    setExpandEnabled(true)
                }
            }
        } else {
            val itemCount = (adapter as FanWallAdapter).currentList.size
            if (itemCount == 0) {
                // The fan empty state appears only when a connection exists. The list is hidden
                // either way.
                if (Utils.isConnectedToInternet()) {
                    binding.noContent.noContentContainer.visibility = View.VISIBLE
                }
                binding.commentsRecyclerView.visibility = View.GONE
                hideFooter()
            } else if (itemCount in 1..9) {
                binding.noContent.noContentContainer.visibility = View.GONE
                binding.commentsRecyclerView.visibility = View.VISIBLE
                hideFooter()
            } else {
                binding.noContent.noContentContainer.visibility = View.GONE
                binding.commentsRecyclerView.visibility = View.VISIBLE
                lifecycleScope.launch {
                    hideFooter()
                }
            }
        }
        // The NewPost flag is cleared only while the fragment is resumed. Otherwise onResume sees
        // it still set and fetches again.
        if (isResumed) NewPost.getInstance().isNewPost = false
    }

    /**
     * Turns app bar collapsing on or off by changing the collapsing toolbar's scroll flags.
     */
    internal fun setExpandEnabled(isExpandEnabled: Boolean) {
        val params = binding.collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
        if (isExpandEnabled) {
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        } else {
            // Flags of 0 pin the toolbar, so it neither scrolls away nor collapses.
            params.scrollFlags = 0
        }
        // The changed params are assigned back so the new flags take effect. The relayout of the
        // app bar is then requested from a launched coroutine.
        binding.collapsingToolbar.layoutParams = params

        lifecycleScope.launch {
            binding.appBarLayout.requestLayout()
        }
    }

    /**
     * The dialog gets an ActionsDialogCallback tied to this fragment, which is how its choices
     * reach back into the wall.
     */
    fun showActionsDialog(post: Post, isArtistWall: Boolean) {
        val dialog = PostActionsDialog(activity,
                                       post,
                                       ActionsDialogCallback(this),
                                       isArtistWall)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Deletes tmp/Image.jpg under the external storage root. It does nothing when the file is
        // absent.
        if (requestCode == REQUEST_CODE) {
            val outputFileDir = Environment.getExternalStorageDirectory().toString()
            val tempImage = File(outputFileDir + "/tmp/Image" + ".jpg")
            if (tempImage.exists()) {
                tempImage.delete()
            }
        }
    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param error The error message.
     */
    override fun onError(error: String) {
        // Ends every loading indicator and marks loading as finished before showing the error.
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        binding.progressBar.visibility = View.GONE
        binding.progressBarFan.visibility = View.GONE
        TalnoTecLogger.d(getTAG(), error)

        // Any exception while creating or showing the dialog is logged under "Error dialog", and
        // only if it has a message.
        try {
            ErrorDialog.newInstance(activity)
                       .displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
        } catch (exception: Exception) {
            exception.message?.let { Log.e("Error dialog", it) }
        }
    }

    override fun onNoInternetConnection() {
    }

    /**
     * Stops the indicators and shows the no-internet snackbar. Only the empty home wall also fixes
     * the toolbar.
     */
    override fun onNoNetworkConnection() {
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        binding.progressBar.visibility = View.GONE
        binding.progressBarFan.visibility = View.GONE
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                setExpandEnabled(false)
            }
        }
    }

    /**
     * On reconnection, a refresh runs only if the active wall has no posts, so a filled wall is
     * left as it is.
     */
    override fun onNetworkAlive() {
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                cleanRefresh()
            }
        } else {
            if ((adapter as FanWallAdapter).currentList.size == 0) {
                cleanRefresh()
            }
        }
    }

    /**
     * Stops the loading indicators and updates the wall views once posts were received.
     *
     * @param postItemsResponse The [PostItemsResponse] returned by the api.
     */
    override fun onDataReceived(postItemsResponse: PostItemsResponse) {
        // Called by the list observers after a submit. It ends refresh and progress indicators,
        // then derives the layout from the list size.
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        binding.progressBar.visibility = View.GONE
        binding.progressBarFan.visibility = View.GONE
        processResponse()
    }

    /**
     * The receiver gets this fragment and listens for the eight post-change actions listed below
     * on the host activity.
     */
    private fun setUpBroadcastReceiver() {
        broadcastReceiver = PostChangeReceiver(this)

        val intentFilter = IntentFilter()

        intentFilter.addAction("home_post_edited_successfully")
        intentFilter.addAction("fan_post_edited_successfully")
        intentFilter.addAction("home_post_deleted_successfully")
        intentFilter.addAction("fan_post_deleted_successfully")
        intentFilter.addAction("fan_wall_block_user")
        intentFilter.addAction("fan_wall_unblock_user")
        intentFilter.addAction("comments_pin_post_return_artist_wall")
        intentFilter.addAction("comments_unpin_post_and_return_to_artist_wall")
        requireActivity().registerReceiver(broadcastReceiver, intentFilter)

    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param message  A [String] message error
     * @param position The [Int] position of the item.
     */
    override fun onPostLikedOrDislikedError(message: String, position: Int) {
        revertBackLikeOnError(position)
    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param position The [Int] position of the item.
     */
    override fun onPostLikedOrDislikedNoNetworkError(position: Int) {
        revertBackLikeOnError(position)
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    /**
     * Undoes an optimistic like toggle at the given position. For example, liked=true and likes=5
     * becomes liked=false and likes=4. A position outside the current list throws
     * IndexOutOfBoundsException.
     */
    private fun revertBackLikeOnError(position: Int) {
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList[position].liked) {
                (adapter as HomeWallAdapter).currentList[position]
                    .liked = false
                (adapter as HomeWallAdapter).currentList[position].likes =
                    (adapter as HomeWallAdapter).currentList[position]
                        .likes.plus(-1)
                (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                (adapter as HomeWallAdapter).notifyDataSetChanged()
            } else {
                (adapter as HomeWallAdapter).currentList[position]
                    .liked = true
                (adapter as HomeWallAdapter).currentList[position].likes =
                    (adapter as HomeWallAdapter).currentList[position]
                        .likes.plus(1)
                (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                (adapter as HomeWallAdapter).notifyDataSetChanged()
            }
        } else {
            if ((adapter as FanWallAdapter).currentList[position].liked) {
                (adapter as FanWallAdapter).currentList[position]
                    .liked = false
                (adapter as FanWallAdapter).currentList[position].likes =
                    (adapter as FanWallAdapter).currentList[position]
                        .likes.plus(-1)
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            } else {
                (adapter as FanWallAdapter).currentList[position]
                    .liked = true
                (adapter as FanWallAdapter).currentList[position].likes =
                    (adapter as FanWallAdapter).currentList[position]
                        .likes.plus(1)
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            }
        }
    }

    override fun onPostLikedOrDisliked(position: Int) {
    }

    @Suppress("UNUSED_PARAMETER")
    private fun updateCommentsNumber(plus: Boolean) {
    }

    /**
     * Called when the post was reported successfully.
     *
     * @param message The message to show.
     */
    override fun onPostReportedSuccess(message: String) {
        snackbarHelper?.showSnackBarWithText(message)
    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param error The error message.
     */
    override fun onPostReportedError(error: String) {
        snackbarHelper?.showSnackBarWithText(error)
    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param error The error message.
     */
    override fun onPinPostError(error: String) {
        ErrorDialog.newInstance(activity)
                   .displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
    }

    /**
     * Called when the network call is successful.
     */
    override fun onPinPostSuccess(message: String) {
        // After a successful pin, the selected home post is marked pinned and the list is
        // re-sorted.
        snackbarHelper?.showSnackBarWithText(message)
        pinUnPinActionOrError(true)
    }

    /**
     * Called when an error occurs during the network call.
     *
     * @param error The error message.
     */
    override fun onUnPinPostError(error: String) {
        ErrorDialog.newInstance(activity)
                   .displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
        pinUnPinActionOrError(true)
    }

    /**
     * Called when the network call is successful.
     */
    override fun onUnPinPostSuccess(message: String) {
        snackbarHelper?.showSnackBarWithText(message)
    }

    /**
     * Acts only in home mode and does nothing on the fan wall. Exceptions from the loop are logged
     * and dropped.
     */
    internal fun pinUnPinActionOrError(pinned: Boolean) {
        if (isHomeAdapter) {
            try {
                for (i in (adapter as HomeWallAdapter).currentList.indices) {
                    if ((adapter as HomeWallAdapter).currentList[i].id ==
                        homeSelectedPostId) {
                        (adapter as HomeWallAdapter).currentList[i].pinned = pinned
                        // The two stable sorts build a new list instance, so submitList diffs
                        // against the old order. Re-sorting inside the loop happens for each post
                        // whose id matches.
                        val returnedList =
                            (adapter as HomeWallAdapter).currentList
                                                         .sortedWith(PinUnPinTsComparator())
                                                         .sortedWith(PinUnPinPinnedComparator())
                        (adapter as HomeWallAdapter).submitList(returnedList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                        // Refreshes index i, which is the post's position before sorting, in a
                        // launched coroutine after the full redraw.
                        lifecycleScope.launch {
                            adapter?.notifyItemChanged(i)
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(getTAG(), e.toString())
            }
        }
    }

    override fun onAuthenticationError(error: String) {
        isLoading = true
        // With no attached context, nothing happens: credentials are kept and no screen is opened.
        context?.let {
            AccountCredentials.clearAccountCredentials(it)
            startAuthenticationActivity()
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Opens the authentication pager and finishes the host, so back navigation does not return to
     * the wall.
     */
    private fun startAuthenticationActivity() {
        startActivity(Intent(activity, ViewPagerActivity::class.java))
        activity?.finish()
    }

    /**
     * The post to remove is found by homeSelectedPostId or fanSelectedPostId, not by postId. Any
     * exception in the loop is logged and dropped.
     */
    override fun onPostDeleted(deletePostResponse: DeletePostResponse) {
        if (isHomeAdapter) {
            val currentList: MutableList<Post> =
                (adapter as HomeWallAdapter).currentList.toMutableList()

            try {
                for (i in currentList.indices) {
                    if (currentList[i].id == homeSelectedPostId) {
                        currentList.removeAt(i)
                        (adapter as HomeWallAdapter).submitList(currentList)
                        lifecycleScope.launch {
                            processResponse()
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(getTAG(), e.toString())
            }
        } else {
            val currentList: MutableList<Post> =
                (adapter as FanWallAdapter).currentList.toMutableList()
            try {
                for (i in currentList.indices) {
                    if (currentList[i].id == fanSelectedPostId) {
                        currentList.removeAt(i)
                        (adapter as FanWallAdapter).submitList(currentList)
                        lifecycleScope.launch {
                            processResponse()
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(getTAG(), e.toString())
            }
        }
        // Runs whether or not a post matched, so postId and the NewPost holder are always reset
        // after a delete callback.
        postId = ""
        NewPost.getInstance().clear()
    }
}
