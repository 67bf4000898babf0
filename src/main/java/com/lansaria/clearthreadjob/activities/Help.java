/*
 * Shows a toolbar and the help desk's phone number and e-mail address, read from fields of the
 * application object rather than fetched here.
 */
package com.lansaria.clearthreadjob.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.MyApplication;

/**
 * The help desk's number and e-mail, as the last manifest gave them.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_help));
        // The values are whatever the application object holds when the screen opens; this screen
        // does not refresh them.
        MyApplication myApplication = (MyApplication) getApplication();
        ((TextView) findViewById(R.id.tv_help_desk_number)).setText(myApplication.helpDeskNumber);
        ((TextView) findViewById(R.id.tv_help_desk_email)).setText(myApplication.helpDeskEmail);
    }
}
