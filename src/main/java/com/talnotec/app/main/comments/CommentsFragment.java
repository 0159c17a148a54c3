package com.talnotec.app.main.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.common.BaseFragment;
import com.talnotec.app.data.models.response.authentication.MessageResponse;
import com.talnotec.app.data.models.response.homefeed.CommentContentItem;
import com.talnotec.app.data.models.response.homefeed.CommentItemObject;
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse;
import com.talnotec.app.data.models.response.homefeed.IdResponse;
import com.talnotec.app.data.models.response.homefeed.Photo;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.data.models.response.homefeed.PostItemResponse;
import com.talnotec.app.data.models.response.homefeed.User;
import com.talnotec.app.data.models.response.homefeed.UserType;
import com.talnotec.app.data.models.response.homefeed.Video;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.dialogs.UpdateAppDialog;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.main.comments.adapter.CommentsRecyclerViewAdapter;
import com.talnotec.app.main.comments.adapter.CommentsRecyclerViewAdapterObject;
import com.talnotec.app.main.comments.adapter.MentionsRecyclerViewAdapter;
import com.talnotec.app.main.comments.data.Mention;
import com.talnotec.app.main.comments.data.PostItemFromComments;
import com.talnotec.app.main.mainActivity.BaseActivity;
import com.talnotec.app.main.navigation.NavigationDrawerFragment;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.userblocking.UserBlockingPresenter;
import com.talnotec.app.main.userblocking.UserBlockingProvider;
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl;
import com.talnotec.app.main.wallbase.PostActionsDialog;
import com.talnotec.app.main.wallbase.WallBaseFragment;
import com.talnotec.app.main.widget.Separator;
import com.talnotec.app.network.NetworkStateObserver;
import com.talnotec.app.utility.ChromeCustomTabHelperKt;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;
import com.talnotec.app.utility.customviews.CustomTypefaceSpan;
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget;
import com.talnotec.app.utility.mentions.MentionsWordTokenizer;
import com.talnotec.app.utility.sharing.ShareManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the view for the comments presenter, the comment list adapter's callback, the mention
 * list's click listener, the spyglass query receiver and suggestion manager, and the user-blocking
 * presenter, so most public methods here are callbacks from those collaborators rather than entry
 * points.
 */
public class CommentsFragment extends BaseFragment implements CommentsView, NetworkStateObserver.NetworkStateListener,
        CommentsRecyclerViewAdapter.Callback, MentionsRecyclerViewAdapter.OnMentionUserItemClickListener, QueryTokenReceiver, SuggestionsVisibilityManager,
        UserBlockingPresenter {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Milliseconds; used both to delay the scroll after a comment is sent and as the debounce
     * delay before a mention search is run.
     */
    private static final int SCROLL_UPDATE_DELAY = 500;

    private SnackbarHelper snackbarHelper;
    private Activity activity;
    private CommentsPresenter mCommentsPresenter;
    @BindView(R.id.create_comment_edit_Text)
    EditTextOutputControllerWidget newCommentInputTextView;
    @BindView(R.id.create_comment_button)
    TextView createCommentButton;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.comments_recycler_view)
    RecyclerView commentsRecyclerView;
    @BindView(R.id.comments_swipe_to_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.input_text_chars_left)
    TextView inputFieldCharsLeftText;
    @BindView(R.id.mentions_recycler_view)
    RecyclerView mentionsRecycleView;
    @BindView(R.id.mentions_text)
    TextView mentionTextView;
    @BindView(R.id.send_progress)
    ProgressBar mSendProgressBar;

    /**
     * Screen width in pixels, read in onCreate and passed to Photo.getUrl when a photo is opened
     * full screen.
     */
    private int width;

    private String newCommentText;
    private CommentsRecyclerViewAdapter commentsRecyclerViewAdapter;
    private MentionsRecyclerViewAdapter mentionsRecyclerViewAdapter;
    /**
     * Backing list handed to the mentions adapter when it is built; the adapter is then filled
     * through addAll in the mention callbacks.
     */
    private List<User> usersToMention;
    /**
     * Every user picked from the suggestion list since the last send, in pick order and possibly
     * with repeats; it is cleared after a send, and mentionedUsers() keeps only those whose span
     * is still present in the text.
     */
    private List<User> mentionedUsers;
    /**
     * Created in getExtraData during onCreate so it exists before onCreateView hands it to the
     * adapter object; dialog actions, like clicks and the conversation-user lists read comments
     * from it by adapter position.
     */
    private LinkedList<CommentItemObject> commentItems;
    /**
     * Placeholder comment most recently added by the send button; onCommentSent replaces its local
     * id with the id returned by the server.
     */
    private CommentContentItem commentContentItem;

    /**
     * Scrolls by the first visible row's height times the item count, e.g. 120 px rows and 15
     * items give 1800 px, which moves far enough to reach the end when rows are not much taller
     * than the first; it does nothing if no rows are laid out yet.
     */
    private final Runnable smoothScrollRunnable = new Runnable() {
        public void run() {

            if (commentsRecyclerView.getChildCount() > 0) {
                commentsRecyclerView.smoothScrollBy(0, commentsRecyclerView.getChildAt(0).getHeight()*commentsRecyclerViewAdapter.getItemCount());
            }
        }
    };
    /**
     * True while the adapter holds the post header; it lets processCommentItemResponse remove the
     * old header before adding a new one, and lets updateCommentsNumber replace the header only
     * when one exists.
     */
    private boolean headerAdded = false;
    private String postId;
    /**
     * Local counter for placeholder ids: successive sends produce "0", "1", "2" and so on until
     * the server id overwrites each one.
     */
    private int lastCommentId = 0;
    private PostItemFromComments postItemFromComments;
    private Post mPost;
    private Post copyPost;
    /**
     * Paging cursor: the id of the tenth comment of the last full page, sent with the "prev"
     * direction when more comments are requested; refreshComments resets it to an empty string.
     */
    private String lastId;
    private boolean isFan;
    /**
     * Set just before a "prev" request so the next comments response is added as older comments
     * instead of replacing the list; it is cleared once that response is used.
     */
    private boolean addPreviousComments = false;
    private final Handler smoothScrollHandler = new Handler();
    private String userMentionPrefix = "";
    private final UserBlockingProvider userBlockingProvider = new UserBlockingProviderImpl(this);
    private AlertDialog dotsMenuAlertDialog;


    /**
     * Words break at a space or the platform line separator, so a mention token ends at either a
     * space or a new line.
     */
    private static final WordTokenizerConfig tokenizerConfig = new WordTokenizerConfig.Builder()
            .setWordBreakChars(" " + System.getProperty("line.separator"))
            .build();

    /**
     * Receives events from the input widget; the counter below assumes the same 1500 character
     * limit that is passed to setTextController.
     */
    private final EditTextOutputControllerWidget.TextControlEventDispatcher textController = new EditTextOutputControllerWidget.TextControlEventDispatcher() {
        @Override
        public void characterCount(int counter) {
            // Shows characters remaining, e.g. 1200 typed characters display 300.
            inputFieldCharsLeftText.setText(String.valueOf(1500 - counter));
        }

        @Override
        public void displayColoredCounter() {
            inputFieldCharsLeftText.setTextColor(ContextCompat.getColor(activity, R.color.redColor));
        }

        @Override
        public void displayStandardCounterColor() {
            inputFieldCharsLeftText.setTextColor(ContextCompat.getColor(activity, android.R.color.tab_indicator_text));
        }

        @Override
        public void invalidateSendButton() {
            // A disabled send button is painted gray, and an enabled one in the theme's primary
            // color.
            handleSendButtonValidation(false, ContextCompat.getColor(getContext(), R.color.grayColor));
        }

        @Override
        public void validateSendButton() {
            handleSendButtonValidation(true, Utils.themeAttributeToColor(R.attr.colorPrimary, getContext()));
        }

        @Override
        public void showCounter() {
            inputFieldCharsLeftText.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideCounter() {
            inputFieldCharsLeftText.setVisibility(View.GONE);
        }

        @Override
        public void onBackPressed() {

        }

    };
    /**
     * One timer per fragment, running tasks on its own background thread until onDestroy cancels
     * it. Tasks hop back to the UI thread before calling the presenter.
     */
    private final Timer mentionsSearchDelayTimer = new Timer();
    private TimerTask mentionsSearchDelayTimerTask;
    /**
     * Keywords of the newest mention query; a pending timer task reads this field when it fires,
     * so a search always uses the latest text, and the dummy-artist checks use it as the prefix to
     * match.
     */
    private String mentionsLatestUsername = "";

    /**
     * Stores the post id under "assetId" and the fan flag under "is_fan_extra"; getExtraData reads
     * back these same keys.
     */
    public static CommentsFragment newInstance(String idExtra, boolean isFanExtra) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("assetId", idExtra);
        args.putBoolean("is_fan_extra", isFanExtra);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity field is already set here because onAttach runs before onCreate.
        snackbarHelper = new SnackbarHelper(activity);
        // Must run before the presenter is built, because the presenter constructor takes isFan.
        getExtraData();
        mCommentsPresenter = new CommentsPresenterImpl(this, isFan);
        width = Utils.getScreenWidth(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        ButterKnife.bind(this, rootView);
        // The lists are created before the adapters because each adapter is constructed with its
        // list.
        this.usersToMention = new ArrayList<>();
        mentionedUsers = new ArrayList<>();

        createCommentsRecyclerViewAdapter();
        createMentionRecycleViewAdapter();

        commentsRecyclerView.setAdapter(commentsRecyclerViewAdapter);
        mentionsRecycleView.setAdapter(mentionsRecyclerViewAdapter);

        LinearLayoutManager commentLinearLayoutManager = new LinearLayoutManager(activity);
        commentsRecyclerView.setLayoutManager(commentLinearLayoutManager);

        LinearLayoutManager mentionsLayoutManager = new LinearLayoutManager(activity);
        mentionsRecycleView.setLayoutManager(mentionsLayoutManager);

        setSwipeToRefreshListener();
        configureCommentInputText();
        // Starts the load chain: the post response triggers loadPost and then the first comments
        // request.
        mCommentsPresenter.getPost(postId);
        setUpCreateCommentEditTextController();

        // When the list shrinks by more than the keyboard threshold (e.g. the keyboard opens), scroll to the end
        commentsRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Threshold in pixels is the banner height plus 25 dp; for instance, with a 150 px
            // banner and 25 dp equal to 75 px the threshold is 225 px, so a keyboard that shrinks
            // the list by 800 px triggers the scroll while a 100 px change does not.
            int keyboardThresholdPx = (int) (getResources().getDimension(R.dimen.banner_height) + Utils.dp2px(getResources(), 25));
            if (bottom < oldBottom && (oldBottom - bottom) > keyboardThresholdPx) {
                // Delayed by 100 ms so the scroll runs after the resized layout has settled.
                commentsRecyclerView.postDelayed(() -> commentsRecyclerView.smoothScrollToPosition(commentsRecyclerViewAdapter.getItemCount()), 100);
            }
        });

        Separator commentsSeparator = new Separator(ContextCompat.getDrawable(getContext(), R.drawable.separator), true, true);
        commentsRecyclerView.addItemDecoration(commentsSeparator);

        Separator mentionsSeparator = new Separator(ContextCompat.getDrawable(getContext(), R.drawable.separator), false, true);
        mentionsRecycleView.addItemDecoration(mentionsSeparator);


        return rootView;
    }

    /**
     * The fragment itself receives typed mention queries and controls the suggestion list
     * visibility for the input field.
     */
    private void configureCommentInputText() {
        newCommentInputTextView.setQueryTokenReceiver(this);
        newCommentInputTextView.setSuggestionsVisibilityManager(this);
        newCommentInputTextView.setTokenizer(new MentionsWordTokenizer(tokenizerConfig));


        MentionSpanConfig config = new MentionSpanConfig.Builder()
                .setMentionTextBackgroundColor(getResources().getColor(android.R.color.transparent))
                .setMentionTextColor(getResources().getColor(R.color.black))
                .setSelectedMentionTextColor(getResources().getColor(android.R.color.white))
                .setSelectedMentionTextBackgroundColor(getResources().getColor(android.R.color.holo_blue_light))
                .build();

        // Mention text is black on transparent, and white on light blue while a mention is
        // selected.
        newCommentInputTextView.setMentionSpanConfig(config);
    }

    private void setUpCreateCommentEditTextController() {
        // Skipped if the view binding has not produced the input field.
        if (newCommentInputTextView != null) {
            newCommentInputTextView.setTextController(textController, 1500, false);
        }
    }

    private void handleSendButtonValidation(boolean isEnabled, int color) {
        createCommentButton.setEnabled(isEnabled);
        createCommentButton.setBackgroundColor(color);
    }

    /**
     * Does nothing until a post has arrived; this matters on the first onResume, which can run
     * before onPostReceived.
     */
    private void loadPost() {
        if (mPost != null) {
            copyPost = mPost;
            // Header data for the adapter; onPause clears it and the next loadPost rebuilds it
            // from mPost.
            postItemFromComments = new PostItemFromComments(
                    postId,
                    mPost.getOwner(),
                    mPost.getLikes(),
                    mPost.getViews(),
                    mPost.getLastCommentTs(),
                    mPost.getMsg(),
                    mPost.getPhotos(),
                    mPost.getVideos(),
                    mPost.getTs(),
                    mPost.getComments(),
                    mPost.getLiked(),
                    mPost.getPinned(),
                    mPost.getRate(),
                    mPost.getReports()
            );

            // fanPost was set from the launch argument in onPostReceived, so this choice follows
            // how the screen was opened: home post values go to the home set of live values, fan
            // post values to the fan set.
            if (!copyPost.fanPost) {
                // postValue is used, which may be called from any thread and delivers the value to
                // observers on the main thread.
                CommentsActivity.Companion.getHomeCommentsPostId().postValue(copyPost.id);
                CommentsActivity.Companion.getHomeCommentsLikedHeart().postValue(copyPost.getLiked());
                CommentsActivity.Companion.getHomeCommentsLikesNumber().postValue(copyPost.getLikes());
                CommentsActivity.Companion.getHomeCommentsNumber().postValue(copyPost.getComments());
                CommentsActivity.Companion.getHomeLastCommentTimestamp().postValue(copyPost.lastCommentTs);
                CommentsActivity.Companion.getHomeNumberOfViews().postValue(copyPost.views);
            } else {
                CommentsActivity.Companion.getFanCommentsPostId().postValue(copyPost.id);
                CommentsActivity.Companion.getFanCommentsLikedHeart().postValue(copyPost.getLiked());
                CommentsActivity.Companion.getFanCommentsLikesNumber().postValue(copyPost.getLikes());
                CommentsActivity.Companion.getFanCommentsNumber().postValue(copyPost.getComments());
                CommentsActivity.Companion.getFanLastCommentTimestamp().postValue(copyPost.lastCommentTs);
                CommentsActivity.Companion.getFanNumberOfViews().postValue(copyPost.views);
            }

        }
    }

    private void setSwipeToRefreshListener() {
        // Offline refresh attempts stop the spinner at once and only show a snackbar.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (Utils.isConnectedToInternet()) {
                refreshComments();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        });
    }

    private void refreshComments() {
        // Clears the header flag, adapter, local list and paging cursor so the reload starts from
        // the first page; the new post response then fetches comments again.
        headerAdded = false;
        commentsRecyclerViewAdapter.clear();
        commentItems.clear();
        lastId = "";
        mCommentsPresenter.getPost(postId);
    }

    private void getExtraData() {
        Bundle args = getArguments();
        // Falls back to an empty post id and non-fan mode when the arguments lack these keys; an
        // empty id blocks sending comments.
        postId = args.getString("assetId", "");
        isFan = args.getBoolean("is_fan_extra", false);
        commentItems = new LinkedList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping header data while paused means updateCommentsNumber skips header updates until
        // onResume rebuilds it.
        postItemFromComments = null;
    }

    private void createCommentsRecyclerViewAdapter() {
        // The adapter object gets the same commentItems list this fragment reads by position.
        CommentsRecyclerViewAdapterObject recyclerViewAdapterObject = new CommentsRecyclerViewAdapterObject(activity, commentItems);
        commentsRecyclerViewAdapter = new CommentsRecyclerViewAdapter(recyclerViewAdapterObject, this);
        commentsRecyclerViewAdapter.isFan = isFan;

    }

    private void createMentionRecycleViewAdapter() {
        mentionsRecyclerViewAdapter = new MentionsRecyclerViewAdapter(usersToMention);
        mentionsRecyclerViewAdapter.setOnMentionUserItemClickListener(this);
    }

    @Override
    public void dotsMenuClicked(int position) {
        // The dialog is kept in a field so the button listeners created with it can dismiss it
        // after acting.
        AlertDialog.Builder alertDialog = createAlertDialog(position);
        dotsMenuAlertDialog = alertDialog.create();
        dotsMenuAlertDialog.show();
    }

    /**
     * Visibility rules: a comment the user owns shows only delete; another user's comment shows
     * report, or delete instead of report for a manager; block or unblock is shown only when the
     * comment author is neither artist nor manager, choosing by the author's blocked flag.
     */
    public AlertDialog.Builder createAlertDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_dots_menu, null);

        Button reportButton = view.findViewById(R.id.report_comment_button);
        setReportCommentButtonAction(reportButton, position);

        Button deleteButton = view.findViewById(R.id.delete_comment_button);
        setDeleteCommentButtonAction(deleteButton, position);

        Button blockUserBtn = view.findViewById(R.id.block_user_button);
        setBlockUserButtonAction(blockUserBtn, position);

        Button unBlockUserButton = view.findViewById(R.id.unblock_user_button);
        setUnblockUserButtonAction(unBlockUserButton, position);

        alertDialogBuilder.setView(view);

        // The click position is captured here and used again later by the button listeners when a
        // button is tapped.
        CommentContentItem comment = getClickedCommentInfo(position);
        boolean commentOwner = userOwnsComment(comment);
        if (!commentOwner) {
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

            if (userIsManager()) {
                deleteButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.GONE);
            }

            User owner = comment.getUser();
            // Show block/unblock button only for fans
            if (owner != null && !Utils.isRoleArtistOrManager(owner.getRoleId())) {
                if (!owner.isBlocked()) {
                    blockUserBtn.setVisibility(View.VISIBLE);
                } else {
                    unBlockUserButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
        }

        return alertDialogBuilder;
    }

    /**
     * Returns null when the item at this position is not a CommentContentItem; the cast failure is
     * only logged.
     */
    private CommentContentItem getClickedCommentInfo(int position) {

        CommentContentItem commentContentItem = null;
        try {
            commentContentItem = (CommentContentItem) commentItems.get(position);
        } catch (ClassCastException e) {
            TalnoTecLogger.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        return commentContentItem;
    }

    private boolean userOwnsComment(CommentContentItem comment) {
        // A null comment counts as not owned; otherwise ownership compares the signed-in user's id
        // with the comment author's id.
        return comment != null && UserDetails.getInstance().getId().equals(comment.getUser().getId());
    }

    private boolean userIsManager() {
        // The stored role id is a string, so it is parsed to an int before being compared with the
        // manager role id.
        return Integer.parseInt(UserDetails.getInstance().getRoleId()) == UserType.MANAGER.getId();
    }

    private void setReportCommentButtonAction(Button button, int position) {
        // The comment is looked up from commentItems when the button is tapped, using the position
        // captured when the dialog was built.
        button.setOnClickListener(v -> {
            if (Utils.isConnectedToInternet()) {
                CommentContentItem comment = (CommentContentItem) commentItems.get(position);
                mCommentsPresenter.reportComment(comment.getId());
                dotsMenuAlertDialog.dismiss();
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        });
    }

    private void setDeleteCommentButtonAction(Button button, int position) {
        button.setOnClickListener(v -> {
            if (Utils.isConnectedToInternet()) {
                // The progress bar stays visible until the delete response triggers a reload of
                // the post and comments.
                mProgressBar.setVisibility(View.VISIBLE);

                CommentContentItem comment = (CommentContentItem) commentItems.get(position);

                String commentId = comment.getId();
                mCommentsPresenter.deleteComment(commentId, position);
                dotsMenuAlertDialog.dismiss();
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

        });
    }

    /**
     * Blocking goes through the user-blocking provider; its result arrives in
     * onUserSuccessfullyBlocked or onFailedToBlockUser.
     */
    private void setBlockUserButtonAction(Button button, int position) {
        button.setOnClickListener(v -> {
            if (Utils.isConnectedToInternet()) {
                mProgressBar.setVisibility(View.VISIBLE);

                CommentContentItem comment = (CommentContentItem) commentItems.get(position);

                String userId = comment.getUser().getId();
                userBlockingProvider.blockUser(userId);
                dotsMenuAlertDialog.dismiss();
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

        });
    }

    /**
     * Mirrors the block action through the provider; the result arrives in
     * onUserSuccessfullyUnblocked or onFailedToUnblockUser.
     */
    private void setUnblockUserButtonAction(Button button, int position) {
        button.setOnClickListener(v -> {
            if (Utils.isConnectedToInternet()) {
                mProgressBar.setVisibility(View.VISIBLE);

                CommentContentItem comment = (CommentContentItem) commentItems.get(position);

                String userId = comment.getUser().getId();
                userBlockingProvider.unblockUser(userId);
                dotsMenuAlertDialog.dismiss();
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

        });
    }

    @Override
    public void commentLikeButtonClicked(TextView heart, int position, boolean isLiked) {
        CommentContentItem comment = (CommentContentItem) commentItems.get(position);

        String commentId = comment.getId();

        if (isLiked) {
            mCommentsPresenter.unlikeComment(commentId, position);
        } else {
            mCommentsPresenter.likeComment(commentId, position);
        }
    }

    @Override
    public void postLikeButtonClicked(Post post, int position) {
        if (Utils.isConnectedToInternet()) {
            // The request follows the post's current liked flag, and the adapter refreshes its
            // like display right away; onLikePostInteraction later updates the shared counters,
            // and onLikePostError refreshes the display again.
            if (post.liked) mCommentsPresenter.unlikePost(post.getId(), position);
            else mCommentsPresenter.likePost(post.getId(), position);

            commentsRecyclerViewAdapter.updateLikes();
        } else {
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wired here, after the view has been created and bound in onCreateView.
        setSendButtonAction();
    }

    private void setSendButtonAction() {
        createCommentButton.setOnClickListener(v -> {
            Utils.hideSoftInput(activity);

            // Both no connection and an empty post id lead to the no-internet snackbar, while
            // whitespace-only text does nothing beyond hiding the keyboard.
            if (Utils.isConnectedToInternet() && !TextUtils.isEmpty(postId)) {
                newCommentText = newCommentInputTextView.getText().toString();

                if (newCommentText.trim().length() > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Mentions are collected before the field is cleared, because mentionedUsers()
                    // reads the mention spans from the current text.
                    List<User> commentMentionedUsers = mentionedUsers();
                    List<String> mentionedUsersIds = mentionedUsersIds(commentMentionedUsers);
                    mCommentsPresenter.sendComment(postId, newCommentText, mentionedUsersIds);
                    newCommentInputTextView.setText("");
                    // Input stays disabled until onCommentSent or onCommentSentError enables it
                    // again, so only one comment is in flight.
                    newCommentInputTextView.setEnabled(false);
                    // The placeholder appears immediately; onCommentSent refetches the post, which
                    // reloads the comments, and onCommentSentError removes the last comment.
                    commentsRecyclerViewAdapter.addCommentItem(setMockComment(newCommentText, commentMentionedUsers));

                    // Automatically scroll down the comments list to the point of the newly added comment
                    smoothScrollHandler.postDelayed(smoothScrollRunnable, SCROLL_UPDATE_DELAY);
                    mentionedUsers.clear();
                    newCommentText = "";
                }
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        });
    }

    /**
     * Builds a placeholder authored by the signed-in user with zero likes and reports, not liked
     * and not blocked; the item is also kept in commentContentItem so the send response can set
     * its real id.
     */
    private CommentContentItem setMockComment(String newCommentText, List<User> mentionedUsers) {
        commentContentItem = new CommentContentItem();

        commentContentItem.setMsg(newCommentText);
        commentContentItem.setLikes(0);
        commentContentItem.setId(String.valueOf(lastCommentId++));
        commentContentItem.setReports(0);
        // Timestamp in seconds, e.g. 1234567 ms becomes 1234.
        commentContentItem.setTs((new Date()).getTime() / 1000);
        commentContentItem.setLiked(false);
        commentContentItem.setMentions(mentionedUsers);

        commentContentItem.setUser(new User(
                UserDetails.getInstance().getId(),
                UserDetails.getInstance().getFirstName(),
                UserDetails.getInstance().getLastName(),
                UserDetails.getInstance().getUsername(),
                UserDetails.getInstance().getRoleId(),
                UserDetails.getInstance().getUser().getRoleLabel(),
                UserDetails.getInstance().getAvatarUrl(),
                UserDetails.getInstance().getColor(),
                UserDetails.getInstance().getAbout(),
                UserDetails.getInstance().getDeletionDate(),
                false));

        return commentContentItem;
    }

    @Override
    public void shareButtonClicked(String postId) {
        // Shares by the post id passed in from the adapter.
        ShareManager.sharePost(getActivity(), postId);
    }

    @Override
    public void showMoreCommentsClicked() {
        if (Utils.isConnectedToInternet()) {
            addPreviousComments = true;
            // Requests comments older than the last full page's final id, using the "prev"
            // direction.
            mCommentsPresenter.getComments(postId, lastId, "prev");
        } else {
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    /**
     * A null response counts as an empty page; in the non-paging case the adapter is cleared, so
     * an empty page leaves only the header.
     */
    private void processCommentItemResponse(CommentItemsResponse response) {
        swipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        // Only the adapter receives these items here.
        LinkedList<CommentItemObject> receivedItems = new LinkedList<>();


        if (response != null) {
            receivedItems.addAll(response.getData());
        }

        // The old header is removed first, so that after the new items are added exactly one
        // header is added back.
        if (headerAdded) {
            commentsRecyclerViewAdapter.removeHeader();
        }

        if (addPreviousComments) {
            commentsRecyclerViewAdapter.addPreviousComments(receivedItems);
            addPreviousComments = false;
        } else {
            commentsRecyclerViewAdapter.clear();
            commentsRecyclerViewAdapter.addAll(receivedItems);
        }

        commentsRecyclerViewAdapter.addHeader(postItemFromComments);

        headerAdded = true;
        commentsRecyclerView.scheduleLayoutAnimation();

        getLastCommentItemId(response);
    }

    // A full page of 10 comments means older ones may exist; remember the last id for paging.
    private void getLastCommentItemId(CommentItemsResponse response) {
        if (response != null) {

            if (response.getData().size() == 10) {
                // With exactly 10 items the cursor becomes the id at index 9; a shorter page, e.g.
                // 7 items, leaves lastId at its previous value.
                lastId = ((CommentContentItem) response.getData().get(9)).getId();
            }

        }
    }

    private void showPostNotAvailableDialog(String message) {
        Context context = getContext();
        // No dialog is shown when the fragment has no context or when UpdateAppDialog has already
        // shown its message.
        if (context != null && !UpdateAppDialog.messageShown) {
            ErrorDialog dialog = ErrorDialog.newInstance(context);
            dialog.show();
            // Not cancelable, so the user must tap OK, which also leaves the screen through
            // DialogClickListener.
            dialog.setCancelable(false);
            dialog.setErrorMessage(Utils.getErrorMessageOrDefault(message, R.string.post_unavailable, activity));
            dialog.setOkButtonOnClickListener(new DialogClickListener(dialog));
        }
    }

    @Override
    public void onCommentReported(MessageResponse messageResponse) {
        snackbarHelper.showSnackBarWithText(messageResponse.getMessage());
    }

    @Override
    public void onCommentDeleted(MessageResponse messageResponse, int commentPosition) {
        // Refetching the post reloads the comments list; the decrement then updates the shared
        // comment count and the header.
        mCommentsPresenter.getPost(postId);
        updateCommentsNumber(true);
    }

    @Override
    public void onPostDeleted() {

        // Variable 1: action for intent filter
        // Variable 2: home/fan post is deleted
        // Variable 3: fan post is deleted from which wall ( premium or soft)

        Intent intent = new Intent();
        // The broadcast action tells listeners whether a home or fan post was deleted; for fan
        // posts it adds whether the premium wall is current, and the screen closes after sending.
        if (!mPost.fanPost) {
            intent.setAction("home_post_deleted_successfully");
        } else {
            intent.setAction("fan_post_deleted_successfully");
            intent.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.Companion.isPremiumWall());
        }
        requireActivity().sendBroadcast(intent);

        getActivity().finish();
    }

    @Override
    public void onCommentsReceived(CommentItemsResponse commentItemsResponse) {

        mProgressBar.setVisibility(View.GONE);
        // Stores the response's edge in a static field of Utils before the items are processed.
        Utils.COMMENTS_EDGE = commentItemsResponse.getEdge();
        processCommentItemResponse(commentItemsResponse);

    }

    @Override
    public void onCommentSent(IdResponse postIdResponse) {
        // Increments the shared count before the post is refetched.
        updateCommentsNumber(false);

        // Relies on commentContentItem holding the placeholder created by the same send.
        commentContentItem.setId(postIdResponse.getId());
        newCommentInputTextView.setEnabled(true);
        mCommentsPresenter.getPost(postId);
    }

    @Override
    public void onCommentSentError(String error) {
        mProgressBar.setVisibility(View.GONE);
        // Removes the last comment, the placeholder added by the failed send.
        commentsRecyclerViewAdapter.removeLastComment();
        try {
            ErrorDialog dialog = ErrorDialog.newInstance(activity);
            dialog.displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity));
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
        newCommentInputTextView.setEnabled(true);
        // Resets the field, which was already cleared at send time, so no text is kept after a
        // failed send.
        newCommentInputTextView.setText("");
    }

    /**
     * Adjusts the count by one in place on the shared Post and publishes it to the home or fan
     * live value, e.g. 5 becomes 6 after a send or 4 after a delete.
     */
    private void updateCommentsNumber(boolean decrement) {

        if (!decrement) {
            if (!copyPost.fanPost) {
                long comments = copyPost.getComments() + 1;

                CommentsActivity.Companion.getHomeCommentsNumber().postValue(comments);

                copyPost.setComments(comments);
            } else {
                long comments = copyPost.getComments() + 1;

                CommentsActivity.Companion.getFanCommentsNumber().postValue(comments);

                copyPost.setComments(comments);
            }
        } else {
            if (!copyPost.fanPost) {
                long comments = copyPost.getComments() - 1;

                CommentsActivity.Companion.getHomeCommentsNumber().postValue(comments);

                copyPost.setComments(comments);
            } else {
                long comments = copyPost.getComments() - 1;

                CommentsActivity.Companion.getFanCommentsNumber().postValue(comments);

                copyPost.setComments(comments);
            }
        }

        // mPost is read here even though copyPost was just updated. Both names point at the same
        // Post, so the new count is already in it. While paused there is no header state:
        // onResume rebuilds it from mPost.
        if (postItemFromComments != null) {
            postItemFromComments.setCommentsNumber(mPost.getComments());

            if (headerAdded) {
                commentsRecyclerViewAdapter.replaceHeader(postItemFromComments);
            }
        }

    }

    @Override
    public void onPostReceived(PostItemResponse postResponse) {
        // fanPost is overwritten with the launch flag before the post is stored, which decides
        // which live values loadPost and the counter updates write to.
        postResponse.getData().fanPost = isFan;
        mPost = postResponse.getData();

        loadPost();
        //get comments after post is received
        mCommentsPresenter.getComments(postId, "", "");

    }

    @Override
    public void onPostReceivedError(String error) {
        showPostNotAvailableDialog(error);
    }

    @Override
    public void onPostReportError(String error) {
        snackbarHelper.showSnackBarWithText(error);
    }

    @Override
    public void onPostReported(String postReportResponse) {
        snackbarHelper.showSnackBarWithText(postReportResponse);
    }

    @Override
    public void onRetrievedUserMentions(List<User> users) {
        // The dummy artist entry is shown first when its username starts with the latest keywords;
        // after a bare "@" the keywords are empty, so it always matches.
        String prefix = getCleanMentionPrefix();
        User dummyArtistUser = User.dummyArtistUser(getActivity());
        if (dummyArtistUser.getUsername().startsWith(prefix)) {
            users.add(0, dummyArtistUser);
        }
        // Showing suggestions hides the comments list and the searching message.
        mentionsRecycleView.setVisibility(View.VISIBLE);
        mentionsRecyclerViewAdapter.addAll(users);
        commentsRecyclerView.setVisibility(View.GONE);
        mentionTextView.setVisibility(View.GONE);
    }

    private String getCleanMentionPrefix() {
        return mentionsLatestUsername;
    }

    @Override
    public void onEmptyUserMentions() {
        // Even with no server matches, the dummy artist entry is offered if its username matches
        // the typed keywords; otherwise the comment list returns.
        String prefix = getCleanMentionPrefix();
        User dummyArtistUser = User.dummyArtistUser(getActivity());
        if (dummyArtistUser.getUsername().startsWith(prefix)) {
            List<User> users = new ArrayList<>();
            users.add(dummyArtistUser);
            mentionsRecycleView.setVisibility(View.VISIBLE);
            mentionsRecyclerViewAdapter.addAll(users);
            commentsRecyclerView.setVisibility(View.GONE);
            mentionTextView.setVisibility(View.GONE);
        } else {
            mentionsRecycleView.setVisibility(View.GONE);
            commentsRecyclerView.setVisibility(View.VISIBLE);
            mentionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailedToRetrievedUserMentions() {
        mentionsRecycleView.setVisibility(View.GONE);
        commentsRecyclerView.setVisibility(View.VISIBLE);
        mentionTextView.setVisibility(View.GONE);
    }

    @Override
    public void onNoNetworkConnection() {
        // Clears both loading indicators so nothing keeps spinning while offline.
        mProgressBar.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(false);
        snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
    }

    @Override
    public void onPinPostError(String message) {
        // Shows the server message, or a generic error string when none is usable.
        ErrorDialog dialog = ErrorDialog.newInstance(activity);
        dialog.displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity));
    }

    @Override
    public void onPinPostSuccess(String message) {
        // The pinned state changes in the adapter only after the server confirms, and the
        // broadcast tells the artist wall.
        pinUnPinActionOrError(true);
        snackbarHelper.showSnackBarWithText(message);
        Intent intent = new Intent();
        intent.setAction("comments_pin_post_return_artist_wall");
        requireActivity().sendBroadcast(intent);
    }

    @Override
    public void onUnPinPostError(String message) {
        ErrorDialog dialog = ErrorDialog.newInstance(activity);
        dialog.displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, activity));

        // Reverts the adapter to pinned, because the unpin action had already marked the post
        // unpinned before the request finished.
        pinUnPinActionOrError(true);
    }

    @Override
    public void onUnPinPostSuccess(String message) {
        // The adapter was already updated when the unpin was requested, so only the message and
        // broadcast remain.
        snackbarHelper.showSnackBarWithText(message);
        Intent intent = new Intent();
        intent.setAction("comments_unpin_post_and_return_to_artist_wall");
        requireActivity().sendBroadcast(intent);
    }

    @Override
    public void onGetCommentsError(String error, int errorCode) {
        // Skipped once the fragment is detached, since the dialog needs the activity.
        if (activity != null) {
            mProgressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            ErrorDialog dialog = ErrorDialog.newInstance(activity);
            dialog.displayError(getResources().getString(R.string.something_went_wrong), error);
        }
    }

    @Override
    public void onLikePostInteraction(String likeResponse, int postPosition) {

        // Only the exact text "Post liked" counts as a like; any other response is treated as an
        // unlike, e.g. 12 likes become 13 or 11.
        if (likeResponse.equals("Post liked")) {
            if (!copyPost.fanPost) {
                CommentsActivity.Companion.getHomeCommentsLikedHeart().postValue(true);
                copyPost.setLiked(true);

                long likes = copyPost.getLikes() + 1;

                CommentsActivity.Companion.getHomeCommentsLikesNumber().postValue(likes);

                copyPost.setLikes(likes);
            } else {
                CommentsActivity.Companion.getFanCommentsLikedHeart().postValue(true);
                copyPost.setLiked(true);

                long likes = copyPost.getLikes() + 1;

                CommentsActivity.Companion.getFanCommentsLikesNumber().postValue(likes);

                copyPost.setLikes(likes);
            }

        } else {
            if (!copyPost.fanPost) {
                CommentsActivity.Companion.getHomeCommentsLikedHeart().postValue(false);
                copyPost.setLiked(false);

                long likes = copyPost.getLikes() - 1;

                CommentsActivity.Companion.getHomeCommentsLikesNumber().postValue(likes);

                copyPost.setLikes(likes);
            } else {
                CommentsActivity.Companion.getFanCommentsLikedHeart().postValue(false);
                copyPost.setLiked(false);

                long likes = copyPost.getLikes() - 1;

                CommentsActivity.Companion.getFanCommentsLikesNumber().postValue(likes);

                copyPost.setLikes(likes);
            }
        }

    }

    @Override
    public void onLikeCommentInteraction(String response, int position) {

    }

    @Override
    public void onLikeCommentInteractionError(String error, int commentPosition) {
        // Has the adapter refresh that comment's like display after the request failed.
        commentsRecyclerViewAdapter.updateCommentLikes(commentPosition);
        TalnoTecLogger.d(TAG, error);
    }

    @Override
    public void onLikePostError(String error, int postPosition) {
        TalnoTecLogger.d(TAG, error);
        // Refreshes the post header's like display after the request failed.
        commentsRecyclerViewAdapter.updateLikes();
    }

    @Override
    public void editButtonClicked(Post post) {
        // Users not allowed to change this post's content get an explanatory error instead of the
        // editor.
        if (UserDetails.getInstance().contentChangeDenied(post.getOwner())) {
            try {
                ErrorDialog dialog = ErrorDialog.newInstance(activity);
                String message = Utils.getNotOwnerMessage(post.getOwner(), "post", activity);
                dialog.displayError(message);
            } catch (Exception e) {
                Log.e("Error dialog", e.getMessage());
            }
            return;
        }

        Bundle bundle = Utils.configurePostBundle(post);
        NavigationRouter.Companion.goToMakeAPostActivity(bundle, getActivity());
    }

    /**
     * Parses the edited post from JSON with Gson and rebuilds the list header from it, keeping
     * this fragment's postId as the header's id.
     */
    public void updateEditedPost(String newPostMessage) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        final Gson gson = gsonBuilder.create();

        Post post = gson.fromJson(newPostMessage, Post.class);

        commentsRecyclerViewAdapter.replaceHeader(new PostItemFromComments(
                postId,
                post.getOwner(),
                post.getLikes(),
                post.getViews(),
                post.getLastCommentTs(),
                post.getMsg(),
                post.getPhotos(),
                post.getVideos(),
                post.getTs(),
                post.getComments(),
                post.getLiked(),
                post.getPinned(),
                post.getRate(),
                post.getReports()
        ));

    }


    // Called when connectivity returns: reloads the post if it was never loaded and re-attaches the input controller.
    @Override
    public void onNetworkAlive() {
        // copyPost is null only when loadPost never ran with a post, so the whole screen is loaded
        // again.
        if (copyPost == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            refreshComments();
        }
        newCommentInputTextView.setTextController(textController, 1500, false);

        // Keeps the send button disabled when the re-attached controller finds nothing to send.
        if (newCommentInputTextView.getText().toString().trim().isEmpty()) {
            int color = ContextCompat.getColor(getContext(), R.color.grayColor);
            handleSendButtonValidation(false, color);
        }
    }

    @Override
    public void onNetworkDown() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header data that onPause cleared and republishes the post counters.
        loadPost();

        if (!Utils.isConnectedToInternet()) {
            onNoNetworkConnection();
        }
    }

    @Override
    public void onNoInternetConnection() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the host activity, which listeners and dialogs use until
        // onDetach clears it.
        activity = getActivity();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the mention timer thread; after cancel the timer rejects new tasks, so no mention
        // search can be scheduled once the fragment is destroyed.
        mentionsSearchDelayTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending mention tasks check this field and skip the search when it is null.
        activity = null;
    }

    @Override
    public void onOverflowClick(Post post) {
        showActionsDialog(post);
    }

    private void showActionsDialog(Post post) {
        PostActionsDialog dialog = new PostActionsDialog(getActivity(), post, new PostActionsDialog.Callback() {
            @Override
            public void onInappropriateClick(String postId) {
                if (Utils.isConnectedToInternet()) {
                    mCommentsPresenter.reportPost(postId);
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onDeleteClick(Post post) {
                if (Utils.isConnectedToInternet()) {
                    // Deletion result arrives in onPostDeleted, which broadcasts and closes the
                    // screen.
                    mCommentsPresenter.deletePost(post.id);
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onEditClick(Post post) {
                Bundle bundle = Utils.configurePostBundle(post);
                NavigationRouter.Companion.goToMakeAPostActivity(bundle, post, getActivity());
            }

            @Override
            public void onShareClick(Post post) {
                // Shares this fragment's post id rather than the id of the post passed in.
                ShareManager.sharePost(getActivity(), postId);
            }

            @Override
            public void onBlockUserClick(Post post) {
                if (Utils.isConnectedToInternet()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    userBlockingProvider.blockUser(post.getOwner().getId());
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onUnblockUserClick(Post post) {
                if (Utils.isConnectedToInternet()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    userBlockingProvider.unblockUser(post.getOwner().getId());
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onPinUnpinPost(Post post) {
                if (Utils.isConnectedToInternet()) {
                    // Unpinning updates the adapter before the request completes and
                    // onUnPinPostError reverts it; pinning waits for onPinPostSuccess.
                    if (post.pinned) {
                        mCommentsPresenter.onUnPinPost(post.id);
                        pinUnPinActionOrError(false);
                    } else {
                        mCommentsPresenter.onPinPost(post.id);
                    }
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }
        }, !isFan);

        dialog.show();
    }

    /**
     * Passes the pinned state to the adapter so it can redraw the post header.
     */
    private void pinUnPinActionOrError(Boolean pinned) {
        commentsRecyclerViewAdapter.updatePinned(pinned);
    }

    @Override
    public void onVideoPlay(Video video) {
        NavigationRouter.Companion.openVideoPlaybackActivity(getActivity(), video);
    }

    @Override
    public void onReportClick(String postId) {

    }

    @Override
    public void onPhotoClick(Photo photo) {
        // Requests the photo URL sized for the screen width stored in onCreate.
        NavigationRouter.Companion.openDismissibleSinglePhotoActivity(getActivity(), photo.getUrl(width));
    }

    @Override
    public void onExternalUrl(String url) {
        ChromeCustomTabHelperKt.presentChrome(this, "", url);
    }

    @Override
    public void onSubscriptionClick() {
        // Only users who are neither subscribed nor artist or manager get here; the web verify
        // page is used when getSlugWebHas3 is true, otherwise the subscription screen opens.
        if (!UserDetails.getInstance().isSubscribed() && !UserDetails.getInstance().isArtistOrManager()) {
            if (Utils.getSlugWebHas3(getActivity())) {
                // The URL is the user slug followed by the verify path, with the user hash as the
                // userHash query parameter.
                android.net.Uri uri = Uri.parse(Utils.getUserSlug(getActivity())+"/web/nft-verify?userHash="+ Utils.getUserHash(requireActivity()));
                Utils.openURL(getActivity(), uri);
            } else {
                NavigationRouter.Companion.goToSubscriptionActivity(getActivity());
            }
        }
    }

    @Override
    public void onAvatarAndDetailsClicked(Post post) {
        ((BaseActivity) activity).openBottomSheet(post);
    }

    @Override
    public void onAvatarAndDetailsCommentsClicked(CommentContentItem commentContentItem) {
        ((BaseActivity) activity).openBottomSheet(commentContentItem);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onUserSelected(User user) {
        // The pick is recorded here; mentionedUsers() later matches it against the spans left in
        // the text.
        mentionedUsers.add(user);
        String mention = "@" + user.getUsername();
        Mention chosenMention = new Mention(mention);

        // Read before insertMention, since inserting moves the cursor; this is where the typed
        // query ended.
        int mentionStartPosition = newCommentInputTextView.getSelectionStart();

        newCommentInputTextView.insertMention(chosenMention);

        mentionsRecycleView.setVisibility(View.GONE);
        commentsRecyclerView.setVisibility(View.VISIBLE);

        // Bolding rewrites the text, so the cursor is placed afterwards from the saved start
        // position.
        updateUserMentionsFont();

        updateCursorPosition(mentionStartPosition, mention);
    }

    /**
     * Returns ids in the same order as the given users, including any repeats.
     */
    private List<String> mentionedUsersIds(List<User> mentionedAllUsers) {

        List<String> mentionedIds = new ArrayList<>();

        for (User user : mentionedAllUsers) {
            mentionedIds.add(user.getId());
        }

        return mentionedIds;
    }

    /**
     * Builds the mention list from the spans left in the text, so a mention deleted by the user is
     * not sent even though it is still in the mentionedUsers field.
     */
    private List<User> mentionedUsers() {
        List<MentionSpan> mentionSpans = newCommentInputTextView.getMentionsText().getMentionSpans();


        List<User> mentionedAllUsers = new ArrayList<>();

        for (MentionSpan mentionSpan : mentionSpans) {
            // Drops the leading "@" that onUserSelected added, e.g. "@john" becomes "john" before
            // usernames are compared.
            String mention = mentionSpan.getMention().getSuggestiblePrimaryText().substring(1);

            for (User user : this.mentionedUsers) {
                if (mention.equals(user.getUsername())) {
                    // The first user with a matching username is taken; a name mentioned twice
                    // yields that user twice.
                    mentionedAllUsers.add(user);
                    break;
                }
            }
        }

        return mentionedAllUsers;
    }

    // Make the mention names bold.
    private void updateUserMentionsFont() {
        Typeface boldFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_font_bold);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(newCommentInputTextView.getText());
        // Each mention span's range gets a bold typeface span; the builder starts as a copy of the
        // current text and is then set back into the field.
        MentionSpan[] mentionSpans = stringBuilder.getSpans(0, stringBuilder.length(), MentionSpan.class);

        for (MentionSpan mentionSpan : mentionSpans) {
            int startingPoint = stringBuilder.getSpanStart(mentionSpan);
            int stoppingPoint = stringBuilder.getSpanEnd(mentionSpan);

            stringBuilder.setSpan(new CustomTypefaceSpan(boldFace), startingPoint, stoppingPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        newCommentInputTextView.setText(stringBuilder);
    }


    // Utility method for make users experience a better cursor positioning after inserting a mention.
    private void updateCursorPosition(int mentionStart, String mention) {
        // The prefix normally comes from the query token; the "@" is added when missing so its
        // length counts the same characters as the mention.
        if (!userMentionPrefix.startsWith("@")) {
            userMentionPrefix = "@" + userMentionPrefix;
        }

        // Moves from where the query ended past the inserted mention minus the typed part, e.g.
        // start 9, "@john" (5) and "@jo" (3) give 11; a position at or past the text length is
        // pulled back to length minus one, and a negative one is ignored.
        int newCursorPos = mentionStart + mention.length() - userMentionPrefix.length();
        int textLength = newCommentInputTextView.getText().length();

        if (newCursorPos >= textLength) newCursorPos = textLength - 1;


        if (newCursorPos >= 0) {
            Selection.setSelection(newCommentInputTextView.getText(), newCursorPos);
        }

        userMentionPrefix = "";
    }

    @Override
    public void displaySuggestions(boolean display) {
        if (!display) {
            mentionsRecycleView.setVisibility(View.GONE);
            commentsRecyclerView.setVisibility(View.VISIBLE);
            mentionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        // Always reports that no suggestions are shown.
        return false;
    }

    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        // A bare "@" shows people from this conversation at once and searches with a null name;
        // longer "@" tokens show the searching message and search after the debounce delay; other
        // tokens only update the message text.
        userMentionPrefix = queryToken.getTokenString();

        String message = getString(R.string.searching_message, queryToken.getKeywords());
        mentionTextView.setText(message);

        if (userMentionPrefix.equals("@")) {
            if (Utils.isConnectedToInternet()) {

                List<User> users = conversationUsers();

                mentionsRecyclerViewAdapter.addAll(users);
                mentionsRecycleView.setVisibility(View.VISIBLE);
                commentsRecyclerView.setVisibility(View.GONE);
                mentionTextView.setVisibility(View.GONE);

                mentionsLatestUsername = "";

                // Cancels any pending typed-name search so it cannot overwrite the bare "@"
                // results.
                if (mentionsSearchDelayTimerTask != null) {
                    mentionsSearchDelayTimerTask.cancel();
                }

                mCommentsPresenter.findUserMentions(null);
            }
        } else if (userMentionPrefix.startsWith("@")) {

            if (Utils.isConnectedToInternet()) {

                mentionsLatestUsername = queryToken.getKeywords();

                // Stops earlier timerTasks having priority over more recent ones.
                if (mentionsSearchDelayTimerTask != null) {
                    mentionsSearchDelayTimerTask.cancel();
                }

                mentionTextView.setVisibility(View.VISIBLE);
                mentionsRecycleView.setVisibility(View.GONE);
                commentsRecyclerView.setVisibility(View.GONE);

                mentionsSearchDelayTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // The response needs to be taken on the main thread as the method is running in the background.
                        // onDetach may have cleared the activity by then.
                        Activity current = activity;
                        if (current != null) {
                            current.runOnUiThread(() -> mCommentsPresenter.findUserMentions(mentionsLatestUsername));
                        }
                    }
                };

                // Every keystroke restarts the delay, so a search runs only after typing pauses
                // for the delay.
                mentionsSearchDelayTimer.schedule(mentionsSearchDelayTimerTask, SCROLL_UPDATE_DELAY);
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

        }

        return null;
    }

    private List<User> conversationUsers() {
        List<User> users = new ArrayList<>();

        // Which list is offered depends on whether the post owner is an artist or a manager.
        if (Utils.isRoleArtistOrManager(mPost.getOwner().getRoleId())) {
            users.addAll(conversationUsersArtistPost());
        } else {
            users.addAll(conversationUsersFanPost());
        }

        return users;
    }

    /**
     * Collects distinct fan commenters, ignoring artists and managers, and puts the dummy artist
     * entry first; the loop starts at index 1, so the first entry of commentItems is never read.
     */
    private List<User> conversationUsersArtistPost() {
        List<User> filteredUsers = new ArrayList<>();

        for (int i = 1; i < commentItems.size(); i++) {
            CommentContentItem commentItemObject = (CommentContentItem) commentItems.get(i);

            if (!Utils.isRoleArtistOrManager(commentItemObject.getUser().getRoleId())
                    && !containsUser(filteredUsers, commentItemObject.getUser().getId())) {
                filteredUsers.add(commentItemObject.getUser());
            }
        }

        filteredUsers.add(0, User.dummyArtistUser(getActivity()));
        return filteredUsers;
    }

    /**
     * Collects distinct commenters other than the post creator and drops artists and managers; if
     * any were dropped, the dummy artist entry goes in front, and the creator is placed first,
     * e.g. creator, dummy artist, then fans.
     */
    private List<User> conversationUsersFanPost() {
        List<User> filteredUsers = new ArrayList<>();
        User postCreator = mPost.getOwner();

        for (int i = 1; i < commentItems.size(); i++) {
            CommentContentItem commentItemObject = (CommentContentItem) commentItems.get(i);

            if (!commentItemObject.getUser().getId().equals(postCreator.getId())
                    && !containsUser(filteredUsers, commentItemObject.getUser().getId())) {
                filteredUsers.add(commentItemObject.getUser());
            }
        }

        List<User> users = new ArrayList<>();
        boolean containsArtistOrManager = false;

        for (User user : filteredUsers) {
            if (!Utils.isRoleArtistOrManager(user.getRoleId())) {
                users.add(user);
            } else {
                containsArtistOrManager = true;
            }
        }

        if (containsArtistOrManager) {
            users.add(0, User.dummyArtistUser(getActivity()));
        }

        users.add(0, postCreator);
        return users;
    }

    /**
     * Linear scan comparing user ids.
     */
    private boolean containsUser(List<User> users, String userId) {
        for (User user : users) {
            if (user.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUserSuccessfullyBlocked(String userId) {

        // When offline the list is not reloaded and no broadcast is sent.
        if (Utils.isConnectedToInternet()) {
            refreshComments();

            Intent intentBlockAction = new Intent();
            intentBlockAction.setAction("fan_wall_block_user");
            // The blocked user id travels under the POST_ID_BLOCK key together with the current
            // wall type, so the walls can update.
            intentBlockAction.putExtra(WallBaseFragment.POST_ID_BLOCK, userId);
            intentBlockAction.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.Companion.isPremiumWall());
            requireActivity().sendBroadcast(intentBlockAction);

        }


    }

    @Override
    public void onFailedToBlockUser(String userId, String errorMessage) {
        // Only the progress bar and an error dialog change, and the list is left as it was.
        mProgressBar.setVisibility(View.GONE);
        try {
            ErrorDialog dialog = ErrorDialog.newInstance(activity);
            dialog.displayError(Utils.getErrorMessageOrDefault(errorMessage, R.string.error_failed_to_block, activity));
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    @Override
    public void onUserSuccessfullyUnblocked(String userId) {
        if (Utils.isConnectedToInternet()) {
            refreshComments();

            // Same broadcast shape as blocking, with the unblock action.
            Intent intentUnblockAction = new Intent();
            intentUnblockAction.setAction("fan_wall_unblock_user");
            intentUnblockAction.putExtra(WallBaseFragment.POST_ID_BLOCK, userId);
            intentUnblockAction.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.Companion.isPremiumWall());
            requireActivity().sendBroadcast(intentUnblockAction);
        }

    }

    @Override
    public void onFailedToUnblockUser(String userId, String errorMessage) {
        mProgressBar.setVisibility(View.GONE);
        try {
            ErrorDialog dialog = ErrorDialog.newInstance(activity);
            dialog.displayError(Utils.getErrorMessageOrDefault(errorMessage, R.string.error_failed_to_unblock, activity));
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    /**
     * OK handler for the post-not-available dialog: it dismisses the dialog and then backs out of
     * the screen through the host activity.
     */
    private class DialogClickListener implements View.OnClickListener {

        ErrorDialog dialog;

        private DialogClickListener(ErrorDialog errorDialog) {
            dialog = errorDialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            activity.onBackPressed();
        }
    }
}
