/*
 * Opens a street view for a coordinate pair from the intent by handing a google.streetview URI to
 * whichever app claims it, then closes itself.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the street view at LAT_LONG ("latitude,longitude") in the device's maps app.
 */
public class StreetViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With LAT_LONG "10.5,20.25" the URI becomes google.streetview:cbll=10.5,20.25.
        String latLong = getIntent().getStringExtra("LAT_LONG");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + latLong)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can show the street view", Toast.LENGTH_SHORT).show();
        }
        // Reached in both cases, because this activity has no layout and only forwards the
        // request.
        finish();
    }
}
