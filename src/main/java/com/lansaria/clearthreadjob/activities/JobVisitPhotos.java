package com.lansaria.clearthreadjob.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ImageAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.Document.Document;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the job visit itself (not of a task): a tap opens one full size, Take photo adds
 * one, Done goes back to the job visit.
 */
public class JobVisitPhotos extends AppCompatActivity {
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    String jobClientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_visit_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_job_visit_photos));
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        jobClientId = getIntent().getStringExtra("JOB_CLIENT_ID");

        final List<Document> documents = sqLiteHelper.getFVDocumentsFromDB(myApplication.currentTemplateId,
                myApplication.jobLocationId, myApplication.userId, jobClientId);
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
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                intent.putExtra("URI_PHOTO_PATH", paths.get(position));
                intent.putExtra("URI_PHOTO_ORIGINAL_NAME", new File(paths.get(position)).getName());
                intent.putStringArrayListExtra("PHOTO_LIST", paths);
                intent.putExtra("DOCUMENT_OBJECT", (Serializable) documents);
                startActivity(intent);
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_job_visit_photos_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobVisitPhotos.this, CameraActivity.class);
                intent.putExtra("CLASS_NAME", "JobVisitPhotos");
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                startActivity(intent);
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_job_visit_photos_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobVisitPhotos.this, ShowJobVisit.class);
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                startActivity(intent);
                finish();
            }
        });
    }
}
