/*
 * Shows a toolbar over a WebView that loads the terms page bundled in the app's assets.
 */
package com.lansaria.clearthreadjob.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;

/**
 * The terms and conditions that the user agreed to at the first sign-in.
 */
public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_terms));
        ((WebView) findViewById(R.id.webView_terms)).loadUrl("file:///android_asset/TermsnConditionsen.html");
    }
}
