/*
 * Builds one zip of the app's database folder and external files folder as soon as the screen
 * opens. It then offers the zip through a send chooser, with the help desk address and the user id
 * in the subject. add walks a folder recursively and writes each file under a path prefix, so the
 * zip mirrors the folder layout. The status text reports the size, a zipping error, or that no app
 * could receive the zip.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the app's data (its database and its files, photos included) and hands the zip to an app
 * that sends it, addressed to the help desk.
 */
public class ZipData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_data);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_zip_data));
        TextView status = (TextView) findViewById(R.id.tv_zip_status);
        // Kept in the internal files folder, which neither zipped folder covers, so the zip never
        // includes itself; each run overwrites the previous file.
        File zip = new File(getFilesDir(), "ClearThreadJobData.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The parent of the database path is the whole databases folder, so companion files
            // beside the database are included too.
            add(out, getDatabasePath("ClearThreadJob.db").getParentFile(), "databases/");
            add(out, getExternalFilesDir(null), "files/");
        } catch (IOException e) {
            status.setText("The data could not be zipped: " + e.getMessage());
            // The try-with-resources has already closed the stream, and nothing is sent after a
            // failure.
            return;
        }
        // Read after the stream has closed, so the length includes the zip's central directory.
        status.setText("Zipped " + zip.length() + " bytes of app data.");
        MyApplication myApplication = (MyApplication) getApplication();
        // The authority must match a FileProvider declared for the app, or this call throws.
        Uri uri = FileProvider.getUriForFile(this, "com.lansaria.clearthreadjob.provider", zip);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{myApplication.helpDeskEmail});
        send.putExtra(Intent.EXTRA_SUBJECT, "App data of " + myApplication.userId);
        // Lets the receiving app read the content URI without file access of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(send, "Send the app data"));
        } catch (ActivityNotFoundException e) {
            status.append("\nNo app can send it.");
        }
    }

    private void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        // A null folder, such as when external storage is unavailable, or one that cannot be
        // listed adds nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders recurse with their name added, so photo x.jpg in files/5/abc/ is
                // stored as files/5/abc/x.jpg; empty folders leave no entry.
                add(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
