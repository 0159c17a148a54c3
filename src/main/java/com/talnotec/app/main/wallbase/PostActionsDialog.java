/*
 * Shows a per-post action menu as an alert dialog. The constructor builds everything: it inflates
 * the layout, finds each action row, sets which rows show from the wall type and the current
 * user's role and ownership, then registers this dialog as every row's click listener. A tap
 * closes the dialog and forwards the post to the Callback, except the "other" report row, which
 * opens a web page in a custom tab. Visibility is read from the UserDetails singleton once, when
 * the dialog is built.
 */
package com.talnotec.app.main.wallbase;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.talnotec.app.R;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.utility.ChromeCustomTabHelperKt;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

public class PostActionsDialog extends AlertDialog implements View.OnClickListener {
    private final FragmentActivity activity;
    /**
     * May be null; every callback-backed click checks it, so a null callback simply makes those
     * taps only close the dialog.
     */
    private final Callback callBack;
    private final Post post;
    private final boolean isArtistWall;

    private View reportInappropriate;
    private View reportOther;
    private View deleteAction;
    private View shareAction;
    private AppCompatButton pinAction;
    private View editAction;
    private View blockUser;
    private View unblockUser;

    public PostActionsDialog(FragmentActivity activity, Post post,
                              Callback callBack, boolean isArtistWall) {
        super(activity);
        this.activity = activity;
        this.isArtistWall = isArtistWall;
        this.callBack = callBack;
        this.post = post;
        // Building the view in the constructor means the dialog is ready as soon as it is created,
        // with no extra setup call.
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.post_actions_dialog, null);
        // Order matters: configureView and attachListeners both use the fields that obtainViews
        // fills, so swapping them would throw a NullPointerException.
        obtainViews(rootView);
        configureView();
        attachListeners();
        this.setView(rootView);
    }

    private void obtainViews(View rootView) {
        reportInappropriate = rootView.findViewById(R.id.report_post_inappropriate);
        reportOther = rootView.findViewById(R.id.report_post_other);
        deleteAction = rootView.findViewById(R.id.delete_action);
        editAction = rootView.findViewById(R.id.edit_action);
        shareAction = rootView.findViewById(R.id.share_action);
        pinAction = rootView.findViewById(R.id.pin_action);
        blockUser = rootView.findViewById(R.id.block_user_button);
        unblockUser = rootView.findViewById(R.id.unblock_user_button);
    }

    private void attachListeners(){
        reportOther.setOnClickListener(this);
        reportInappropriate.setOnClickListener(this);
        deleteAction.setOnClickListener(this);
        shareAction.setOnClickListener(this);
        pinAction.setOnClickListener(this);
        editAction.setOnClickListener(this);
        blockUser.setOnClickListener(this);
        unblockUser.setOnClickListener(this);
    }

    private void configureView() {

        // Computed once and used by both branches; on the fan wall it also defines the
        // fan-or-other-role case as its negation.
        boolean isArtistOrManager = Utils.isRoleArtistOrManager(UserDetails.getInstance().getRoleId());

        if (isArtistWall) {
            boolean canEditAsset = UserDetails.getInstance().canEditAsset(post.getOwner().getId());

            // A post whose media was deleted gets no share row on the artist wall.
            int shareVisibility = this.post.isMediaDeleted() ? View.GONE : View.VISIBLE;
            // Edit and delete follow canEditAsset, but only for artists and managers (see
            // displayItemsForArtistWall).
            int visibility = canEditAsset ? View.VISIBLE : View.GONE;

            displayItemsForArtistWall(isArtistOrManager, visibility, shareVisibility);
        } else {
            boolean isArtist = Utils.isRoleArtist(UserDetails.getInstance().getRoleId());
            boolean isManager = Utils.isRoleManager(UserDetails.getInstance().getRoleId());
            boolean isAssetOwner = UserDetails.getInstance().isAssetOwner(this.post.getOwner().getId());

            boolean isFanOrTalnotec = !isArtistOrManager;
            displayItemsForFanWall(isArtist, isManager, isAssetOwner, isFanOrTalnotec);
        }
    }

    private void displayItemsForArtistWall(boolean isArtistOrManager, int visibility, int shareVisibility) {
        shareAction.setVisibility(shareVisibility);
        // Viewers who are neither artist nor manager can only report (and share, when allowed).
        if (!isArtistOrManager) {
            editAction.setVisibility(View.GONE);
            pinAction.setVisibility(View.GONE);
            deleteAction.setVisibility(View.GONE);
            reportOther.setVisibility(View.VISIBLE);
            reportInappropriate.setVisibility(View.VISIBLE);
        } else {
            // For example, a manager with canEditAsset false sees only pin and share, because edit
            // and delete get View.GONE here.
            editAction.setVisibility(visibility);
            deleteAction.setVisibility(visibility);
            pinAction.setVisibility(View.VISIBLE);
            // The same button serves both directions; only its label changes, and onPinUnpinPost
            // receives the post to decide.
            if (this.post.pinned) {
                pinAction.setText(activity.getResources().getString(R.string.unpin_post));
            } else {
                pinAction.setText(activity.getResources().getString(R.string.pin_post));
            }
            reportOther.setVisibility(View.GONE);
            reportInappropriate.setVisibility(View.GONE);
        }
    }

    private void displayItemsForFanWall(boolean isArtist, boolean isManager, boolean isAssetOwner, boolean isFanOrTalnotec) {
        // Sharing is never offered on the fan wall.
        shareAction.setVisibility(View.GONE);
        if (isAssetOwner) {
            editAction.setVisibility(View.VISIBLE);
            deleteAction.setVisibility(View.VISIBLE);
            reportOther.setVisibility(View.GONE);
            reportInappropriate.setVisibility(View.GONE);
        } else if (!isArtist && !isFanOrTalnotec) {
            // If isManager is false here, no row is changed, so these rows keep their
            // layout-defined visibility.
            if (isManager) {
                editAction.setVisibility(View.GONE);
                deleteAction.setVisibility(View.VISIBLE);
                reportOther.setVisibility(View.GONE);
                reportInappropriate.setVisibility(View.GONE);
            }
        } else {
            editAction.setVisibility(View.GONE);
            deleteAction.setVisibility(View.GONE);
            reportOther.setVisibility(View.VISIBLE);
            reportInappropriate.setVisibility(View.VISIBLE);
        }
        // Block or unblock appears only when the viewer does not own the post and the post owner
        // is not an artist or manager. Exactly one of the two is shown, chosen by isBlocked.
        // Otherwise neither is touched here.
        if(!isAssetOwner){
            if(!Utils.isRoleArtistOrManager(this.post.getOwner().getRoleId())){
                if(this.post.getOwner().isBlocked()){
                    unblockUser.setVisibility(View.VISIBLE);
                } else {
                    blockUser.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the dialog for every row, including the one that opens a web
        // page.
        dismiss();
        Callback callback = this.callBack;
        switch (view.getId()) {
            case R.id.edit_action:
                if (callback != null) {
                    callback.onEditClick(post);
                }
                break;
            case R.id.delete_action:
                if (callback != null) {
                    callback.onDeleteClick(post);
                }
                break;
            case R.id.pin_action:
                if (callback != null) {
                    callback.onPinUnpinPost(post);
                }
                break;
            case R.id.share_action:
                if (callback != null) {
                    callback.onShareClick(post);
                }
                break;
            case R.id.report_post_other:
                // Needs no callback, so it still works when callBack is null.
                String url = "https://www.reports.example/report-content/";
                ChromeCustomTabHelperKt.presentChrome(activity, "", url);
                break;
            case R.id.report_post_inappropriate:
                if (callback != null) {
                    // Only the post id is passed here, unlike the other callbacks, which get the
                    // whole Post.
                    callback.onInappropriateClick(post.id);
                }
                break;
            case R.id.block_user_button:
                if (callback != null) {
                    callback.onBlockUserClick(post);
                }
                break;
            case R.id.unblock_user_button:
                if (callback != null) {
                    callback.onUnblockUserClick(post);
                }
                break;
        }
    }

    /**
     * Each clickable row except the "other" report maps to exactly one of these methods.
     */
    public interface Callback {
        void onDeleteClick(Post post);
        void onPinUnpinPost(Post post);
        void onShareClick(Post post);
        void onInappropriateClick(String postId);
        void onEditClick(Post post);
        void onBlockUserClick(Post post);
        void onUnblockUserClick(Post post);
    }
}
