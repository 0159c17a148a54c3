/*
 * Callbacks through which the comments presenter hands results back to the screen: one success and
 * one error method per operation, plus mention search outcomes and a shared no-network signal.
 * CommentsPresenterImpl invokes them on the main thread. Position arguments echo the adapter
 * position passed in with the request.
 */
package com.talnotec.app.main.comments;

import com.talnotec.app.data.models.response.authentication.MessageResponse;
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse;
import com.talnotec.app.data.models.response.homefeed.IdResponse;
import com.talnotec.app.data.models.response.homefeed.PostItemResponse;
import com.talnotec.app.data.models.response.homefeed.User;

import java.util.List;

public interface CommentsView {

    void onPostReceived(PostItemResponse postResponse);

    void onPostReceivedError(String error);

    void onCommentsReceived(CommentItemsResponse commentItemsResponse);

    /**
     * errorCode is the HTTP status, or 0 when the failure was not an HTTP error.
     */
    void onGetCommentsError(String error, int errorCode);

    void onCommentSent(IdResponse idResponse);

    /**
     * error is null when the send failed for lack of network.
     */
    void onCommentSentError(String error);

    void onCommentReported(MessageResponse messageResponse);

    void onCommentDeleted(MessageResponse messageResponse, int commentPosition);

    void onLikeCommentInteraction(String response, int position);

    /**
     * When offline, error holds the presenter's fixed no-network text.
     */
    void onLikeCommentInteractionError(String error, int commentPosition);

    void onLikePostInteraction(String response, int postPosition);

    void onLikePostError(String error, int postPosition);

    void onPostReported(String postReportResponse);

    void onPostReportError(String error);

    void onPostDeleted();

    void onPinPostSuccess(String message);

    void onPinPostError(String message);

    void onUnPinPostSuccess(String message);

    void onUnPinPostError(String message);

    void onRetrievedUserMentions(List<User> users);

    void onEmptyUserMentions();

    void onFailedToRetrievedUserMentions();

    void onNoNetworkConnection();

    void onNoInternetConnection();

    void showLoading();

    void hideLoading();
}
