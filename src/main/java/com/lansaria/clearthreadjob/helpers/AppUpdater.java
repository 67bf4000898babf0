/*
 * Downloads the update on a background thread into update.apk in the app's private files
 * directory, then switches to the UI thread to open the package installer on it. The request
 * carries the user's stored token and the device id as headers. Any failure during the download is
 * printed and ends the thread before the installer is shown.
 */
package com.lansaria.clearthreadjob.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's new version from the manifest's AppUrl and hands it to the package installer.
 */
public class AppUpdater {

    public void updateApp(final Activity activity, final MyApplication myApplication, final SQLiteHelper sqLiteHelper) {
        new Thread(() -> {
            // FileOutputStream truncates the file, so each run replaces the previous download.
            final File apk = new File(activity.getFilesDir(), "update.apk");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(myApplication.AppUrl).openConnection();
                conn.setRequestProperty("Authorization", sqLiteHelper.getTokenFromDB(myApplication.userId));
                conn.setRequestProperty("Device", myApplication.deviceId);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            activity.runOnUiThread(() -> {
                // The installer cannot read a private file path, so a content uri from the
                // FileProvider is passed instead; the authority must match a provider declared in
                // the manifest.
                Uri uri = FileProvider.getUriForFile(activity, "com.lansaria.clearthreadjob.provider", apk);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the uri, and NEW_TASK lets it start as
                // its own task.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(install);
            });
        }).start();
    }
}
