/*
 * Shows a web page of release notes inside a WebView with JavaScript and DOM storage turned on.
 * When a network is available, onCreate installs a client that answers HTTP authentication with
 * the stored user credentials, but only for the page's own host over https. It then loads the page
 * again through that client. The toolbar arrow and the Back key both step back through web history
 * before leaving the screen.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.MyApplication;

import org.w3c.dom.Document;

public class WhatsNewActivity extends AppCompatActivity {

    /**
     * Both the URL that is loaded and the source of the only host that receives credentials.
     */
    private static final String WHATS_NEW_URL = "https://app-updates.example/whatsnew/index.html";

    private WebView myWebView;
    MyApplication myApplication;
    Document document;
    WebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        myApplication = (MyApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_whats_new);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myWebView = (WebView) findViewById(R.id.webView_whats_new);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Replaced below by the client that handles authentication whenever a network is present.
        myWebView.setWebViewClient(webViewClient);
        myWebView.loadUrl(WHATS_NEW_URL);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Answer HTTP authentication requests from the what's new host with the stored user credentials
        if (isConnected()) {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,  String realm) {
                    // Any other host or non-https page gets the challenge cancelled, so the
                    // credentials are not sent there.
                    if (isWhatsNewHost(view, host)) {
                        handler.proceed(myApplication.userCredentialManagement.getUserName(), myApplication.userCredentialManagement.getPassword());
                    } else {
                        handler.cancel();
                    }
                }
            });
            // Loaded again so that this load goes through the client just installed.
            myWebView.loadUrl(WHATS_NEW_URL);

        }
    }

    @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.d("CompanyDocumentation", "newyork onKeyDown");
    // Check if the key event was the Back button and if there's history
    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
        myWebView.goBack();
      return true;
    }
    // If it wasn't the Back key or there's no web page history, bubble up to the default
    // system behavior (probably exit the activity)
    return super.onKeyDown(keyCode, event);
  }

    /**
     * Returns true only when the host matches the host of WHATS_NEW_URL, ignoring case, and the
     * current page is https or no page has loaded yet. For example, the right host with a current
     * "http" URL returns false.
     */
    private static boolean isWhatsNewHost(WebView view, String host) {
        Uri expected = Uri.parse(WHATS_NEW_URL);
        String current = view.getUrl();
        if (host == null || !host.equalsIgnoreCase(expected.getHost())) {
            return false;
        }
        return current == null || "https".equalsIgnoreCase(Uri.parse(current).getScheme());
    }

    /**
     * Any active network counts, whether or not it is actually connected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        if (activeNetworkInfo != null)
            return true;
        return false;
    }
}
