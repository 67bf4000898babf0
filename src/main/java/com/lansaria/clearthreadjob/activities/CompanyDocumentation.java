/*
 * Shows company documents in a WebView and signs the user in automatically. onCreate picks a site
 * from the role stored through SQLiteHelper for the current user: "Anonymous" gets one site, and
 * any other or missing role gets the other. Each access method installs a WebViewClient that, when
 * the login page finishes loading, decrypts the stored user name and password with an
 * AndroidKeyStore AES key, injects them into the form through javascript: URLs and clicks the
 * submit button. Links ending in pdf go to an external viewer. History is cleared on reaching the
 * landing page so back does not return to the login form.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.Utils;

import org.json.JSONObject;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class CompanyDocumentation extends AppCompatActivity {

    private WebView myWebView;
    WebViewClient webViewClient;
    String serverUrl = "https://mobileapps.vendor.example";
    /**
     * The WebViewClient callbacks compare loaded URLs to this value exactly, so any change here,
     * query string included, changes when the login script runs.
     */
    String urlForDavacoUsers = serverUrl+"/m/mobileLogin.aspx?mdocs=task";
    String jobDocUrlForDavacoUsers = serverUrl+"/m/TaskDocuments.aspx";
    String urlForAnonUsers = "https://apps.vendor.example/apps";
    String surveyDocUrlForAnonUsers = "https://apps.vendor.example/Apps/Home/Documents";
    /**
     * Auto-fill runs only on an exact match with this URL; the same login page with a different
     * ReturnUrl would be left unfilled.
     */
    String urlForComparingAnonUsers = "https://apps.vendor.example/apps/Account/Login?ReturnUrl=%2Fapps%2F";
    SQLiteHelper sqLiteHelper = null;
    MyApplication myApplication;
    private static final String TAG = "Company Docu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_documentation);

        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown even offline, but its click handler is set only in the connected
        // branch below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        myWebView = (WebView) findViewById(R.id.webView_documentation);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(webViewClient);
        // With no active network nothing is loaded and the toolbar gets no navigation listener, so
        // the page stays blank.
        if (isConnected()) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up walks back through web history first and closes the activity only when
                    // there is none, matching onKeyDown.
                    if (myWebView.canGoBack()) {
                        myWebView.goBack();
                    } else {
                        finish();
                    }

                }
            });
            String roleName = sqLiteHelper.getRoleNameFromDB(myApplication.userId);
            // A null or empty role takes the same path as any non-Anonymous role, and the
            // comparison is case-sensitive, so "anonymous" would not match.
            if (roleName != null && !roleName.isEmpty()) {
                if (roleName.equals("Anonymous")) {

                    myWebView.loadUrl(urlForAnonUsers);
                    // The client that does the login is installed right after loadUrl; page events
                    // for this load are delivered later through callbacks on the UI thread.
                    accessAnonUserSite(toolbar);

                }
                else {
                    myWebView.loadUrl(urlForDavacoUsers);
                    accessDavacoUserSite(toolbar);
                }
            } else {
                myWebView.loadUrl(urlForDavacoUsers);
                accessDavacoUserSite(toolbar);
            }
        }
    }

    private void accessAnonUserSite(final Toolbar toolbar) {
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL ending in "pdf", case-sensitively, is handed to an ACTION_VIEW intent,
                // and returning true keeps the WebView from loading it. Returning false lets every
                // other link load in place.
                if (url.endsWith("pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The three scripts run in order: fill the user name, fill the password, then
                // click the first element with class btn-primary. The values go through toJsString
                // so quotes in them stay inside the string literal.
                if (url.equals(urlForComparingAnonUsers)) {
                    String userName = getUserNameFromKeyChain();
                    String password = getPasswordFromKeyChain();

                    view.loadUrl("javascript:(window.document.onload = function() {" +
                            " document.getElementById('UserName').value = " + toJsString(userName) + "; })()");
                    view.loadUrl("javascript:(window.document.onload = function() {" +
                            " document.getElementById('Password').value = " + toJsString(password) + "; })()");
                    view.loadUrl("javascript: {" +
                            "document.getElementsByClassName('btn-primary')[0].click();};");

                }
                // Clearing history on the landing page makes back and up close the activity
                // instead of reopening the login page, which would sign in again; view and
                // myWebView are the same WebView here.
                if (url.equals(urlForAnonUsers)) {
                    view.clearHistory();
                    myWebView.clearHistory();
                }
            }
        });
    }

    private void accessDavacoUserSite(Toolbar toolbar) {
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith("pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // form2 is hidden at page start and again at finish, since it may not exist yet
                // when loading starts.
                if (url.equals(urlForDavacoUsers)) {
                    view.loadUrl("javascript: (function() { document.getElementById('form2').style.display = 'none'; })()");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.equals(urlForDavacoUsers)) {
                    // The body and form2 are hidden before the credentials are filled, so the form
                    // is not shown while the script signs in.
                    view.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.display = 'none'; })()");
                    view.loadUrl("javascript: (function() { document.getElementById('form2').style.display = 'none'; })()");
                    String userName = getUserNameFromKeyChain();
                    String password = getPasswordFromKeyChain();

                    view.loadUrl("javascript:(window.document.onload = function() {" +
                            " document.getElementById('ContentPlaceHolder1_txtUsername').value = " + toJsString(userName) + "; })()");
                    view.loadUrl("javascript:(window.document.onload = function() {" +
                            " document.getElementById('ContentPlaceHolder1_txtPassword').value = " + toJsString(password) + "; })()");
                    view.loadUrl("javascript: {" +
                            "document.getElementById('ContentPlaceHolder1_btnLogin').click();};");
                }
                // These two hides run on every finished page, not just the login page; if no
                // element matches, [0] is undefined and the error stays inside the page script.
                view.loadUrl("javascript:(function() { document.getElementsByClassName('container-fluid')[0].style.display='none'; })()");
                view.loadUrl("javascript:(function() { document.getElementsByClassName('col-md-12 davaco-footer')[0].style.display='none'; })()");
                // Same history clearing as the anonymous site, triggered by this site's documents
                // page.
                if (url.equals(jobDocUrlForDavacoUsers)) {
                    view.clearHistory();
                    myWebView.clearHistory();
                }
            }
        });
    }

    // Quotes a value as a JavaScript string literal so it cannot break out of the injected script
    private static String toJsString(String value) {
        // String.valueOf turns null into the text null, and JSONObject.quote wraps the result in
        // double quotes, escaping quotes, backslashes and control characters.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Reads the Base64 ciphertext and its IV from shared preferences through
     * Utils.getStringFromSp, takes the secret key under alias "Key" from AndroidKeyStore and
     * decrypts with AES/CBC/PKCS7Padding. Any failure, such as a missing preference or key or bad
     * padding, is printed and null is returned.
     */
    private String getUserNameFromKeyChain() {

        String userName = null;
        try {
            String enc = Utils.getStringFromSp(this, "username");
            byte[] encryptionIv = Base64.decode(Utils.getStringFromSp(this, "encryptionIv_2"), Base64.DEFAULT);
            byte[] encryptedByteData = Base64.decode(enc, Base64.DEFAULT);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded before getKey, and it takes no stream or
            // password.
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey("Key", null);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            final IvParameterSpec spec = new IvParameterSpec(encryptionIv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            byte[] decryptedData = cipher.doFinal(encryptedByteData);
            userName = new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Same steps as getUserNameFromKeyChain with the same key, but reading the "password" entry
     * and the IV stored under "encryptionIv" rather than "encryptionIv_2".
     */
    private String getPasswordFromKeyChain() {
        String password = null;
        try {
            String enc = Utils.getStringFromSp(this, "password");
            byte[] encryptionIv = Base64.decode(Utils.getStringFromSp(this, "encryptionIv"), Base64.DEFAULT);
            byte[] encryptedByteData = Base64.decode(enc, Base64.DEFAULT);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey("Key", null);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            final IvParameterSpec spec = new IvParameterSpec(encryptionIv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            byte[] decryptedData = cipher.doFinal(encryptedByteData);
            password = new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    // Detect when the back button is pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back walks web history the same way as the toolbar up button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            // Let the myWebView go back to the history
            myWebView.goBack();
            return true;
        }
        // Otherwise let the system handle the event
        return super.onKeyDown(keyCode, event);
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever any active network exists, without checking its connected state or
        // whether the server can be reached.
        return activeNetworkInfo != null;
    }
}
