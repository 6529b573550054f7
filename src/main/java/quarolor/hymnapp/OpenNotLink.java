/*
 * Shows a web address passed in the intent extras, either in an in-app WebView or, for addresses
 * containing play.google.com or when opentab is "out", in an external app. onCreate reads the
 * extras, sets up the WebView and loads the address, then may hand the same address to a VIEW
 * intent and finish. A WebViewClient keeps followed links inside the WebView, shows the progress
 * bar during each page load, and sets the toolbar title from the page title.
 */
package quarolor.hymnapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class OpenNotLink extends AppCompatActivity
{
    WebView mWebView;
    ProgressBar progressBar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String url="";
        // Defaults to "in"; only the exact value "out" sends the address outside the app.
        String openTab="in";

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Missing extras give an empty address and the in-app mode.
            url = bundle.getString("weburl", "");
            bundle.getString("title");
            openTab = bundle.getString("opentab", "in");
        }
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Loading starts before the external checks, and finish() does not end onCreate, so the
        // client, listeners and status bar setup below still run in those cases.
        mWebView.loadUrl(url);
        // A Play link is always sent outside the app, whatever opentab says.
        if(url.contains("play.google.com"))
        {
            Intent viewIntent =new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            // The BROWSABLE category limits the intent to apps that accept links opened from a
            // browser.
            viewIntent.addCategory("android.intent.category.BROWSABLE");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            finish();
        }
        else if(openTab.equals("out")) {
            Intent viewIntent =new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.addCategory("android.intent.category.BROWSABLE");
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);
            finish();
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (view != null) {
                    if (!view.getTitle().equals("")) {
                        getSupportActionBar().setTitle(view.getTitle());
                    }else
                    {
                        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    }
                } else {
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
            }
        });
        // Consuming long clicks, together with setLongClickable(false), stops the WebView's
        // long-press text selection and context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        // Build.VERSION.SDK is the API level as a string; from level 21 up, the window draws the
        // status bar in colorPrimaryDark.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        // The app name is the title until the first page finishes loading.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }
    /**
     * Returns true whenever there is an active network entry, without checking that it is
     * connected.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
