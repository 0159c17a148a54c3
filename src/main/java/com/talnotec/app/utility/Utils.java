/*
 * Static helpers used across the app: connectivity checks, turning HTTP failures into user-facing
 * messages, opening links, reading persisted environment values with resource defaults, and role
 * checks. They also size image URLs, load blurred images, resolve theme colors and hide the
 * keyboard. Most helpers accept a null Context and fall back to the TalnoTecApp instance or
 * TalnoTecApp.CurrentContext. Values stored by PersistedPreferences are read back here, and
 * UserDetails relies on the role checks.
 */
package com.talnotec.app.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.talnotec.app.R;
import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.data.models.response.homefeed.User;
import com.talnotec.app.data.models.response.homefeed.UserType;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.sharedpreferences.PersistedPreferences;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

public final class Utils {

    private static final String TAG = "Utils";
    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int MIN_IMAGE_WIDTH = 300;
    private static final int MAX_IMAGE_WIDTH = 1920;
    private static final int BLUR_RADIUS = 25;
    private static final int LIVE_BROADCAST_NOTIFICATION_ID = 1001;

    public static final String EXTRA_EDIT_POST = "post";

    public static boolean COMMENTS_EDGE = false;

    private Utils() {
    }

    /**
     * Returns false when the application instance or the connectivity service is unavailable.
     * Otherwise it is true only when the active network reports connected. NetworkStateObserver
     * calls this on every connectivity broadcast.
     */
    public static boolean isConnectedToInternet() {
        TalnoTecApp app = TalnoTecApp.getInstance();
        if (app == null) return false;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads the error body of a Retrofit HttpException as JSON and takes its error field. A
     * non-HTTP error, missing body, unparseable JSON or empty field all give null, so callers fall
     * back to their own message.
     */
    private static String serverErrorMessage(Throwable e) {
        if (!(e instanceof HttpException)) return null;
        try {
            ResponseBody body = ((HttpException) e).response().errorBody();
            if (body == null) return null;
            String message = new JSONObject(body.string()).optString("error");
            return TextUtils.isEmpty(message) ? null : message;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String errorMessageWithUuid(Throwable e, String uuid, String defaultMessage) {
        Context context = TalnoTecApp.getInstance();
        String message = serverErrorMessage(e);
        if (message == null) {
            // defaultMessage may name a string resource. A name that resolves is replaced by that
            // resource's text, and any other text (id 0) is used as given.
            int id = context.getResources().getIdentifier(defaultMessage, "string", context.getPackageName());
            message = id != 0 ? context.getString(id) : defaultMessage;
        }
        // Example: a server error "Not allowed" with uuid abc gives "Not allowed", then a new line
        // with the error_id string formatted with abc.
        return message + "\n" + context.getString(R.string.error_id, uuid);
    }

    public static String getErrorMessageOrDefault(String message, @StringRes int defaultMessage, Context context) {
        // An empty or null message falls back to the resource, read from the application when no
        // context is given.
        if (!TextUtils.isEmpty(message)) return message;
        Context source = context != null ? context : TalnoTecApp.getInstance();
        return source.getString(defaultMessage);
    }

    /**
     * Only writes an error log entry tagged with where and uuid, with the throwable attached.
     */
    public static void sendExceptionDetailsToFirebase(Throwable e, String uuid, String where) {
        TalnoTecLogger.e(TAG, "Exception in " + where + " uuid=" + uuid, e);
    }

    public static boolean isUnauthorizedRequest(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).code() == HTTP_UNAUTHORIZED;
    }

    public static void openURL(Context context, Uri uri) {
        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is added. Without it, startActivity from such a context throws.
        Context source = context != null ? context : TalnoTecApp.CurrentContext;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(source instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            source.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TalnoTecLogger.e(TAG, "No app opens " + uri);
        }
    }

    public static String getUserSlug(Context context) {
        Context source = context != null ? context : TalnoTecApp.getInstance();
        // Falls back to the bundled user_slug string until persistAppEnvironment has stored a
        // slug.
        return PersistedPreferences.getInstance().getStringValue(source, PersistedPreferences.KEY_USER_SLUG,
                source.getString(R.string.user_slug));
    }

    public static String getUserHash(Context context) {
        // The context is not read. A missing hash becomes an empty string, so callers never get
        // null.
        String hash = AccountCredentials.getUserHash();
        return hash == null ? "" : hash;
    }

    public static boolean getSlugWebHas3(Context context) {
        Context source = context != null ? context : TalnoTecApp.getInstance();
        // Defaults to false when the flag was never stored; getHasSubscriptions below follows the
        // same rule.
        return PersistedPreferences.getInstance().getBooleanValue(source, PersistedPreferences.KEY_SLUG_WEB_HAS_3, false);
    }

    public static boolean getHasSubscriptions(Context context) {
        Context source = context != null ? context : TalnoTecApp.getInstance();
        return PersistedPreferences.getInstance().getBooleanValue(source, PersistedPreferences.KEY_HAS_SUBSCRIPTIONS, false);
    }

    public static boolean isRoleArtist(String roleId) {
        return UserType.ARTIST.getRoleId().equals(roleId);
    }

    public static boolean isRoleManager(String roleId) {
        return UserType.MANAGER.getRoleId().equals(roleId);
    }

    public static boolean isRoleArtistOrManager(String roleId) {
        return isRoleArtist(roleId) || isRoleManager(roleId);
    }

    public static String getNotOwnerMessage(User owner, String asset, Context context) {
        Context source = context != null ? context : TalnoTecApp.getInstance();
        // A missing owner or username gives an empty name in the formatted message.
        String username = owner == null || owner.getUsername() == null ? "" : owner.getUsername();
        return source.getString(R.string.not_owner_message, username, asset);
    }

    public static Bundle configurePostBundle(Post post) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_EDIT_POST, post);
        return bundle;
    }

    public static int getScreenWidth(Activity activity) {
        Context source = activity != null ? activity : TalnoTecApp.getInstance();
        return source.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dp2px(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static String getImageUrlByWidth(String url, int width) {
        if (url == null) return null;
        // The width is clamped to 300..1920 and appended as a w query parameter. Example: img.jpg
        // with 100 gives img.jpg?w=300, and img.jpg?v=2 with 2500 gives img.jpg?v=2&w=1920.
        int clamped = Math.max(MIN_IMAGE_WIDTH, Math.min(MAX_IMAGE_WIDTH, width));
        return url + (url.contains("?") ? "&" : "?") + "w=" + clamped;
    }

    public static String appendWidthToImageUrl(String url) {
        return getImageUrlByWidth(url, getScreenWidth(null));
    }

    public static GlideUrl addHeadersToGlideUri(Uri uri) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        String hash = AccountCredentials.getUserHash();
        // The X-User-Hash header is sent only when a hash exists, so loads without a hash go out
        // without it.
        if (hash != null) {
            headers.addHeader("X-User-Hash", hash);
        }
        return new GlideUrl(uri.toString(), headers.build());
    }

    public static int themeAttributeToColor(@AttrRes int attribute, Context context) {
        Context source = context != null ? context : TalnoTecApp.CurrentContext;
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points at a color resource leaves that
        // resource's id in resourceId, which is then loaded through ContextCompat. A literal color
        // has resourceId 0 and sits in data.
        source.getTheme().resolveAttribute(attribute, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(source, value.resourceId);
        }
        return value.data;
    }

    public static Drawable wrapDrawable(Context context, @DrawableRes int drawable) {
        // mutate gives this drawable its own state, so tinting it does not recolour other uses of
        // the same resource.
        return DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable)).mutate();
    }

    public static void applyTintColor(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies a window token for
        // hideSoftInputFromWindow.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree recursively, and every view that is not an EditText hides the keyboard
     * when touched. The listener returns false, so the touch still reaches the view. It replaces
     * any touch listener already set on that view.
     */
    public static void setupUI(View view, Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftInput(activity);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    public static FrameLayout.LayoutParams expectedThumbnailSize(float ratio) {
        int width = getScreenWidth(null);
        // ratio is height over width; with no ratio the height is 16:9. Example: width 1080 with
        // ratio 0.5 gives height 540, and ratio 0 gives 1080*9/16 = 607 after integer division.
        int height = ratio > 0 ? (int) (width * ratio) : width * 9 / 16;
        return new FrameLayout.LayoutParams(width, height);
    }

    public static void loadBlurImage(String url, float ratio, SimpleDraweeView imageView) {
        if (url == null) return;
        if (ratio > 0) {
            // SimpleDraweeView's aspect ratio is width over height, hence the inverse: ratio 0.5
            // becomes 2.
            imageView.setAspectRatio(1f / ratio);
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(BLUR_RADIUS))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building a fresh one on each
        // load.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build());
    }

    public static void cancelLiveBroadcastNotifications() {
        NotificationManager manager =
                (NotificationManager) TalnoTecApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted under LIVE_BROADCAST_NOTIFICATION_ID, and does
        // nothing when the manager is unavailable.
        if (manager != null) {
            manager.cancel(LIVE_BROADCAST_NOTIFICATION_ID);
        }
    }
}
