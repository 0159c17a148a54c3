/*
 * Declares the app's REST API for Retrofit. Each method maps to one HTTP request built from its
 * annotations, and its Observable emits the parsed response. Form-encoded and multipart methods
 * send their fields in the request body, while query values go into the URL. A null query or field
 * value is left out of the request entirely, so callers pass null to mean the parameter is absent.
 */
package com.talnotec.app.network

import com.google.gson.JsonObject
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.homefeed.IdResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.live.DeleteLiveVideoResponse
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.live.LiveVideoResponse
import com.talnotec.app.data.models.response.main.DataStringListResponse
import com.talnotec.app.data.models.response.main.EnvironmentResponse
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.data.models.response.videos.LiveStreamResponse
import com.talnotec.app.data.models.response.videos.VideoItem
import com.talnotec.app.data.models.response.videos.VideosResponse
import com.talnotec.app.data.models.response.wallet.WalletBalanceResponse
import com.talnotec.app.data.models.response.wallet.WalletPaymentResponse
import com.talnotec.app.main.homefeed.data.GalleryImage
import com.talnotec.app.main.navigation.NotificationsCountResponse
import com.talnotec.app.main.photos.PhotosResponse
import com.talnotec.app.music.Album
import com.talnotec.app.music.AlbumsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.*
import rx.Observable

/**
 * Each Observable is cold: nothing is sent until it is subscribed, and every new subscription
 * sends the request again. Failures, including non-success HTTP status codes, arrive through
 * onError rather than as a response object. signIn sends email and password as form fields in a
 * POST body, not in the URL.
 */
interface ApiService {
    // region core
    @FormUrlEncoded
    @POST("auth/sign-in")
    fun signIn(
        @Field("email") email: String,
        @Field("password") password: String
    ): Observable<AuthorizationResponse>

    /**
     * Takes no parameters; getAppEnvironment below is a separate call that needs an apiKey and
     * answers with a different model.
     */
    @GET("environment")
    fun getEnvironment(): Observable<EnvironmentResponse>

    /**
     * Its path sits under the same notifications resource that getNotifications pages and
     * viewNotification marks.
     */
    @GET("notifications/count")
    fun getNotificationsCount(): Observable<NotificationsCountResponse>

    /**
     * Answers with the same AuthorizationResponse type as signIn but takes no arguments.
     */
    @GET("auth/me")
    fun requestAuthorisation(): Observable<AuthorizationResponse>

    /**
     * The key travels in the URL's query string as apiKey, unlike signIn's credentials, which go
     * in the body.
     */
    @GET("app-environment")
    fun getAppEnvironment(@Query("apiKey") apiKey: String): Observable<AppEnvironmentResponse>
    // endregion core

    // region wall
    /**
     * A page of a wall ("home", "fan" or "premium"): pinned posts first on the newest page, then newest first;
     * lastId "" = the newest page, dir "prev" = older than lastId. edge: no older posts follow.
     */
    @GET("walls/{wall}/posts")
    fun getWallPosts(
        @Path("wall") wall: String,
        @Query("lastId") lastId: String,
        @Query("dir") direction: String
    ): Observable<PostItemsResponse>

    /** One post; each call counts a view. */
    @GET("posts/{id}")
    fun getPost(@Path("id") postId: String): Observable<PostItemResponse>

    /**
     * A new post on a wall. mediaType: 0 text only, 1 photo, 2 live archive, 3 YouTube, 6 Vimeo, 7 HLS video;
     * null fields are left out. Answers the stored post.
     */
    @FormUrlEncoded
    @POST("walls/{wall}/posts")
    fun createPost(
        @Path("wall") wall: String,
        @Field("msg") msg: String,
        @Field("mediaType") mediaType: Int,
        @Field("mediaId") mediaId: String?,
        @Field("mediaUrl") mediaUrl: String?,
        @Field("thumb") thumb: String?,
        @Field("ratio") ratio: Float
    ): Observable<PostItemResponse>

    /** Replaces a post's text and media (fields as in createPost). Answers the edited post. */
    @FormUrlEncoded
    @PUT("posts/{id}")
    fun editPost(
        @Path("id") postId: String,
        @Field("msg") msg: String,
        @Field("mediaType") mediaType: Int,
        @Field("mediaId") mediaId: String?,
        @Field("mediaUrl") mediaUrl: String?,
        @Field("thumb") thumb: String?,
        @Field("ratio") ratio: Float
    ): Observable<PostItemResponse>

    /**
     * DELETE on the same posts/{id} path that getPost reads and editPost replaces. It answers with
     * its own DeletePostResponse, not a MessageResponse.
     */
    @DELETE("posts/{id}")
    fun deletePost(@Path("id") postId: String): Observable<DeletePostResponse>

    /** Message "Post liked". */
    @POST("posts/{id}/like")
    fun likePost(@Path("id") postId: String): Observable<MessageResponse>

    /** Message "Post unliked". */
    @DELETE("posts/{id}/like")
    fun unlikePost(@Path("id") postId: String): Observable<MessageResponse>

    /**
     * Pinning and unpinning share one path and differ only by POST versus DELETE, the same pattern
     * as liking.
     */
    @POST("posts/{id}/pin")
    fun pinPost(@Path("id") postId: String): Observable<MessageResponse>

    /**
     * The DELETE counterpart of pinPost on the same path.
     */
    @DELETE("posts/{id}/pin")
    fun unpinPost(@Path("id") postId: String): Observable<MessageResponse>

    /** Reports a post as inappropriate; the message is shown to the user. */
    @POST("posts/{id}/report")
    fun reportPost(@Path("id") postId: String): Observable<MessageResponse>

    /** The signed-in user blocks a user: their posts come marked (owner.isBlocked) for this user. */
    @POST("users/{id}/block")
    fun blockUser(@Path("id") userId: String): Observable<MessageResponse>

    /**
     * The DELETE counterpart of blockUser on the same path.
     */
    @DELETE("users/{id}/block")
    fun unblockUser(@Path("id") userId: String): Observable<MessageResponse>
    // endregion wall

    // region comments
    /** A page of a post's comments, newest first; lastId "" = the newest page, direction "prev" = older than lastId. */
    @GET("posts/{postId}/comments")
    fun getComments(
        @Path("postId") postId: String,
        @Query("lastId") lastId: String?,
        @Query("dir") direction: String?
    ): Observable<CommentItemsResponse>

    /** Body: {"msg": text, "mentions": [user ids]}. */
    @POST("posts/{postId}/comments")
    fun createComment(
        @Path("postId") postId: String,
        @Body comment: JsonObject
    ): Observable<IdResponse>

    /**
     * Comments are addressed here by their own id, not under their post as in getComments and
     * createComment.
     */
    @DELETE("comments/{commentId}")
    fun deleteComment(@Path("commentId") commentId: String): Observable<MessageResponse>

    /**
     * The comment counterpart of reportPost, with the same MessageResponse answer.
     */
    @POST("comments/{commentId}/report")
    fun reportComment(@Path("commentId") commentId: String): Observable<MessageResponse>

    /**
     * Liking and unliking a comment share one path and differ only by POST versus DELETE, as for
     * posts.
     */
    @POST("comments/{commentId}/like")
    fun likeComment(@Path("commentId") commentId: String): Observable<MessageResponse>

    /**
     * The DELETE counterpart of likeComment on the same path.
     */
    @DELETE("comments/{commentId}/like")
    fun unlikeComment(@Path("commentId") commentId: String): Observable<MessageResponse>

    /** Users whose username starts with the given text, to mention in a comment. */
    @GET("users/mentions")
    fun searchMentionUsers(@Query("username") username: String): Observable<MutableList<User>>
    // endregion comments

    // region notifications
    /** A page of the signed-in user's notifications, newest first; lastId "" = the newest page, dir "prev" = older than lastId, "next" = newer. */
    @GET("notifications")
    fun getNotifications(
        @Query("lastId") lastId: String,
        @Query("dir") direction: String
    ): Observable<NotificationsResponse>

    /** Marks a notification of the signed-in user as viewed. */
    @POST("notifications/{id}/view")
    fun viewNotification(@Path("id") notificationId: Int): Observable<ResponseBody>
    // endregion notifications

    // region settings
    /** Multipart: the text fields, and the part "avatar" (a picture file) only when it changes. */
    @Multipart
    @PUT("users/{id}")
    fun updateUser(
        @Path("id") userId: String?,
        @Part("firstName") firstName: RequestBody,
        @Part("lastName") lastName: RequestBody,
        @Part("username") username: RequestBody,
        @Part("about") about: RequestBody,
        @Part avatar: MultipartBody.Part?
    ): Observable<ModifyUserResponse>

    /** Schedules the account's deletion (its deletionDate is set). */
    @DELETE("users/{id}")
    fun deleteUser(@Path("id") userId: String?): Observable<DeleteUserResponse>

    /** Cancels the account's pending deletion. */
    @POST("users/{id}/keep")
    fun keepUser(@Path("id") userId: String?): Observable<DeleteUserResponse>

    /** Whether the username is well formed and not taken by another account. */
    @GET("users/validate-username")
    fun validateUsername(@Query("username") username: String): Observable<UserValidationResponse>

    /** The signed-in user's coin balance. */
    @GET("wallet/balance")
    fun getBalance(): Observable<WalletBalanceResponse>

    /** An in-app (coins) purchase for the server to verify with the store and credit. */
    @POST("wallet/payments")
    fun setInAppPayment(@Body purchase: JsonObject): Observable<WalletPaymentResponse>

    /** The stores the signed-in user paid in, oldest first. */
    @GET("wallet/platforms")
    fun getPastPaymentPlatforms(): Observable<DataStringListResponse>
    // endregion settings

    // region photos
    /** A page of the artist's photo gallery, newest first; lastId "" = the newest page. */
    @GET("photos")
    fun getPhotos(
        @Query("lastId") lastId: String,
        @Query("dir") direction: String
    ): Observable<PhotosResponse>

    /**
     * Emits the GalleryImage model itself rather than a response wrapper like the one getPhotos
     * pages return.
     */
    @GET("photos/{id}")
    fun getPhoto(@Path("id") photoId: String): Observable<GalleryImage>

    /**
     * The answer stays a raw Gson JsonObject, so callers read its members by name.
     */
    @DELETE("photos/{id}")
    fun deletePhoto(@Path("id") photoId: String): Observable<JsonObject>

    /** A page of archived live videos, newest first; lastId "" = the newest page. */
    @GET("live-videos")
    fun getLiveVideos(
        @Query("dir") direction: String,
        @Query("lastId") lastId: String
    ): Observable<LiveVideoResponse>

    /**
     * Emits the LiveVideo model directly, while editing and deleting answer with
     * DeleteLiveVideoResponse.
     */
    @GET("live-videos/{id}")
    fun getLiveVideo(@Path("id") videoId: String): Observable<LiveVideo>

    /** Sets the title, the rate ("0" free, "1" premium; null leaves it) and the public flag. */
    @FormUrlEncoded
    @PUT("live-videos/{id}")
    fun modifyLiveVideo(
        @Path("id") videoId: String,
        @Field("title") title: String?,
        @Field("rate") rate: String?,
        @Field("public") publicParameter: Boolean
    ): Observable<DeleteLiveVideoResponse>

    /**
     * Shares its response type with modifyLiveVideo.
     */
    @DELETE("live-videos/{id}")
    fun deleteLiveVideo(@Path("id") videoId: String): Observable<DeleteLiveVideoResponse>
    // endregion photos

    // region music
    /** The albums, newest first, without their tracks. */
    @GET("albums")
    fun getAlbums(): Observable<AlbumsResponse>

    /** One album with its tracks. */
    @GET("albums/{id}")
    fun getAlbum(@Path("id") albumId: String): Observable<Album>
    // endregion music

    // region videos
    /** A page of the artist's videos, newest first; lastId "" = the newest page, dir "prev" = older. */
    @GET("videos")
    fun getVideos(
        @Query("lastId") lastId: String,
        @Query("dir") direction: String
    ): Observable<VideosResponse>

    /**
     * Emits the same VideoItem model that modVideo answers with. modVideo sends public as a
     * String, while modifyLiveVideo sends a Boolean, which is form-encoded as true or false.
     */
    @GET("videos/{id}")
    fun getVideo(@Path("id") videoId: String): Observable<VideoItem>

    /**
     * Unlike getVideo and modVideo, it answers with a plain MessageResponse.
     */
    @DELETE("videos/{id}")
    fun deleteVideo(@Path("id") videoId: String): Observable<MessageResponse>

    /** Sets the public flag and the rate ("0" free, "1" premium); answers the edited video. */
    @FormUrlEncoded
    @PUT("videos/{id}")
    fun modVideo(
        @Path("id") videoId: String,
        @Field("public") publicValue: String,
        @Field("rate") rate: String
    ): Observable<VideoItem>

    /** The current live stream: live and its HLS url, or live false and no url. */
    @GET("livestream")
    fun getLiveStream(): Observable<LiveStreamResponse>
    // endregion videos
}
