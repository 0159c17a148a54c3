/*
 * Plays a Vimeo page inside a WebView, with the page URL taken from the launching intent's url
 * extra. onCreate must run setupUI, readExtras and setupWebView in that order, because the WebView
 * is looked up before it is configured and the URL is read before it is loaded. When the page asks
 * for fullscreen playback, MyWebChromeClient swaps the WebView for the page's own view in
 * customViewContainer; onStop and the back key undo that swap. With no network at start, a loader
 * shows for three seconds before an error dialog that closes the screen.
 */
package com.talnotec.app.main.vimeo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.utility.Utils;

public class VimeoPlayerActivity extends Activity {
    private WebView webView;
    private String vimeoUrl;
    private View mCustomView;
    private MyWebChromeClient mWebChromeClient;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Created on the thread that runs the activity, so the delayed no-network check runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below Android O the screen is forced to landscape before super.onCreate; from O on the
        // orientation is left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vimeo_activity_layout);
        setupUI();
        readExtras();
        setupWebView();

        // Connectivity is checked only here, so a drop during playback does not bring up the
        // dialog.
        if (!Utils.isConnectedToInternet()) {
            findViewById(R.id.vimeo_loader).setVisibility(View.VISIBLE);
            handler.postDelayed(this::noNetConnectionHandle, 3000);
        }
    }

    private void noNetConnectionHandle() {
        findViewById(R.id.vimeo_loader).setVisibility(View.GONE);
        findViewById(R.id.webView).setVisibility(View.GONE);

        ErrorDialog errorDialog = ErrorDialog.newInstance(this);
        errorDialog.show();
        errorDialog.setErrorMessage("Can't play this video\n");
        // Dismissing the dialog in any way closes the activity.
        errorDialog.setOnDismissListener(dialog -> finish());
    }

    /**
     * Both clients are attached before loadUrl so the first load already goes through them.
     */
    private void setupWebView() {
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        webView.setWebViewClient(myWebViewClient);

        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        webView.loadUrl(vimeoUrl);
        setupWebViewBackgroundColor();
    }

    private void setupUI() {
        webView = findViewById(R.id.webView);
        customViewContainer = findViewById(R.id.customViewContainer);
    }

    private void setupWebViewBackgroundColor() {
        webView.setBackgroundColor(Color.BLACK);
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Falls back to an empty string when the extra is absent; vimeoUrl stays null when the
            // intent carries no extras at all.
            vimeoUrl = intent.getExtras().getString("url", "");
        }
    }

    /**
     * Inner class that writes the activity's mCustomView and customViewCallback fields, so
     * inCustomView reflects its state.
     */
    class MyWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation the page requests is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is refused by telling its callback
            // it is already hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for each later request.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(VimeoPlayerActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.vimeo_video_progress_layout, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returns early when nothing is shown, so a second call does nothing.
            if (mCustomView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // Tells the page that fullscreen has ended; clearing mCustomView afterwards lets a
            // later onShowCustomView be accepted.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses and resumes together with the screen.
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves fullscreen when the screen stops, so the WebView is visible again on return.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending no-network dialog is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first exits fullscreen, then steps back in the WebView's history, and only when
        // neither applies leaves the key to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }

            if ((mCustomView == null) && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From Android N on, returning false lets the WebView load each requested URL itself;
            // otherwise the navigation is consumed and vimeoUrl is reloaded instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return false;
            }
            view.loadUrl(vimeoUrl);
            return true;
        }
    }
}
