/*
 * Builds plain-text share intents and opens the system chooser for them. sharePost puts the post
 * id into a link taken from a string resource, while shareApp puts the package name into an app
 * link and wraps that link in a share text. Both return silently when given a null activity or
 * context.
 */
package com.talnotec.app.utility.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talnotec.app.R;

public final class ShareManager {

    private ShareManager() {
    }

    public static void sharePost(Activity activity, String postId) {
        if (activity == null) return;
        share(activity, activity.getString(R.string.share_post_url, postId), activity.getString(R.string.share_post_title));
    }

    public static void shareApp(Context context) {
        if (context == null) return;
        String link = context.getString(R.string.share_app_url, context.getPackageName());
        share(context, context.getString(R.string.share_app_text, link), context.getString(R.string.share_app_title));
    }

    private static void share(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws; an Activity context joins its own task
        // instead.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
