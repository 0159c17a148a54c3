package com.talnotec.app.main.homefeed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnotec.app.R;

public class WebViewActivity extends AppCompatActivity {

    public final static String URL_KEY = "url";
    public final static String TITLE = "title";
    @BindView(R.id.webview)
    WebView mWebview;
    @BindView(R.id.close_button)
    ImageView mCloseButton;
    @BindView(R.id.toolbar_title)
    TextView titleView;
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        titleView.setText(title);
        Bundle extras = intent.getExtras();
        // Without a url extra, mUrl keeps its empty default, so the load below still gets a string
        // to prefix.
        if (extras != null && extras.containsKey(URL_KEY)) {
            mUrl = extras.getString(URL_KEY);
        }

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new InAppWebViewClient());
        mWebview.loadUrl(checkForProtocol(mUrl));
    }

    @OnClick(R.id.close_button)
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /*
     * This method checks for http or https prefix
     * and in case it's missing adds "http://"
     * */
    private String checkForProtocol(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }
        return url;
    }

    private class InAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From Android N on, returning false lets the WebView load the followed link itself.
            // On older versions the starting address is loaded again, and true reports the request
            // as handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return false;
            } else {
                view.loadUrl(mUrl);
            }
            return true;
        }
    }
}
