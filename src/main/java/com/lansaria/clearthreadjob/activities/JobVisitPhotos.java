/*
 * Manages the photos attached to one job visit. The grid is rebuilt from the database on every
 * resume, and the camera and full-size viewer are started with the same answer and client ids.
 * onCreate wires the two buttons and, if the database lists server documents, asks whether to
 * fetch them. download copies them on a worker thread and swaps each row from the remote link to
 * the local file before refreshing the grid. The folder path built from the user and client ids is
 * shared by the viewer intent and the download target.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ImageAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.Utils;
import com.lansaria.clearthreadjob.models.Document.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the job visit itself (not of a task): a tap opens one full size, Take photo adds
 * one, Done goes back to the job visit. They are kept as the photos of one answer whose id is the
 * instance's client id and that has no task, so CameraActivity writes them and their sidecars to
 * one folder; the job-level photos of a shared job on the server are offered for download.
 */
public class JobVisitPhotos extends AppCompatActivity {
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    String jobClientId;
    String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_visit_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_job_visit_photos));
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        jobClientId = getIntent().getStringExtra("JOB_CLIENT_ID");
        // A relative path such as "5/abc/" for user 5 and client abc; getExternalFilesDir turns it
        // into a subfolder of the app's external files directory.
        folderName = myApplication.userId + "/" + jobClientId + "/";

        ((Button) findViewById(R.id.btn_job_visit_photos_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobVisitPhotos.this, CameraActivity.class);
                intent.putExtra("CLASS_NAME", "JobVisitPhotos");
                intent.putExtra("JOB_INSTANCE_ID", myApplication.currentTemplateId);
                // Document type 1 is passed here and to the full-size viewer alike, so both
                // screens work with the same type.
                intent.putExtra("DOCUMENT_TYPE_ID", 1);
                intent.putExtra("JOB_ANSWER_ID", jobClientId);
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.btn_job_visit_photos_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobVisitPhotos.this, ShowJobVisit.class);
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                startActivity(intent);
                // Starts the visit screen afresh and closes this one, rather than going back
                // through the back stack.
                finish();
            }
        });

        // Queried on every creation of the screen, so the offer returns as long as server rows
        // remain.
        final List<Document> serverDocuments = sqLiteHelper.getServerFVDocumentsFromDB(myApplication.currentTemplateId,
                myApplication.jobLocationId, myApplication.userId, jobClientId);
        if (!serverDocuments.isEmpty()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialogs_layout);
            ((Button) dialog.findViewById(R.id.dialog_title)).setText("ALERT");
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(serverDocuments.size() == 1
                    ? "There is 1 photo present on the server. Would you like to download it?"
                    : "There are " + serverDocuments.size() + " photos present on the server. Would you like to download them?");
            Button proceed = (Button) dialog.findViewById(R.id.btn_dialog_1);
            proceed.setText(R.string.btn_text_proceed);
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissed before the download starts, so only the progress dialog is on
                    // screen.
                    download(serverDocuments);
                }
            });
            Button cancel = (Button) dialog.findViewById(R.id.btn_dialog_2);
            cancel.setText(R.string.btn_text_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /** Each time the screen shows, as a photo may have been taken. */
    @Override
    protected void onResume() {
        super.onResume();
        showPhotos();
    }

    /** The photos on this device. */
    private void showPhotos() {
        final List<Document> documents = Utils.onDevice(sqLiteHelper.getFVDocumentsFromDB(myApplication.currentTemplateId,
                myApplication.jobLocationId, myApplication.userId, jobClientId));
        // paths and uris are filled in the same order, so a grid position indexes both, as well as
        // the path list handed to the viewer.
        final ArrayList<String> paths = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        for (Document document : documents) {
            paths.add(document.documentLocation);
            uris.add(Uri.fromFile(new File(document.documentLocation)));
        }
        GridView gridView = (GridView) findViewById(R.id.gv_job_visit_photos);
        gridView.setAdapter(new ImageAdapter(this, uris));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JobVisitPhotos.this, FullSizePhotoActivity.class);
                intent.putExtra("CLASS_NAME", "JobVisitPhotos");
                intent.putExtra("POSITION", position);
                intent.putExtra("FOLDER_NAME", folderName);
                intent.putExtra("DOCUMENT_TYPE_ID", 1);
                intent.putExtra("JOB_ANSWER_ID", jobClientId);
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                intent.putExtra("URI_PHOTO_PATH", paths.get(position));
                intent.putExtra("URI_PHOTO_ORIGINAL_NAME", new File(paths.get(position)).getName());
                intent.putStringArrayListExtra("PHOTO_LIST", paths);
                intent.putExtra("DOCUMENT_OBJECT", (Serializable) documents);
                startActivity(intent);
                // finish drops this screen from the back stack once the viewer starts.
                finish();
            }
        });
    }

    /** Fetches each server photo into the job's folder, where the row stored under its link now points. */
    private void download(final List<Document> serverDocuments) {
        // Indeterminate and not cancelable, so the user waits until every photo has been tried.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Downloading photos...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Document document : serverDocuments) {
                    // Named by the document id, so id 17 becomes 17.jpg; downloading the same id
                    // again overwrites the file.
                    File photo = new File(getExternalFilesDir(folderName), document.Id + ".jpg");
                    try (InputStream in = new URL(document.documentLocation).openStream();
                         OutputStream out = new FileOutputStream(photo)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int count; (count = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, count);
                        }
                        // The row stored under the link is deleted only after the copy has
                        // finished, and a row with the local path is then saved. If the download
                        // or copy throws, the row stays as it was and the loop moves on to the
                        // next photo.
                        sqLiteHelper.deleteAnswerDocumentsFromDB(document.documentLocation);
                        sqLiteHelper.saveSharedFVDocumentUrlToDB(String.valueOf(document.Id), jobClientId, photo.getAbsolutePath(),
                                null, null, myApplication.userId, myApplication.currentTemplateId, myApplication.jobLocationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dialogs and views may only be touched on the main thread, so the dismissal and
                // grid refresh are posted there once the loop ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showPhotos();
                    }
                });
            }
        }).start();
    }
}
