/*
 * Lets the signed-in user choose a job. Rows come from a sorted map read once from the database. A
 * tap parses the row's key and value into the selected job name, project id and project number on
 * the application object, then opens the state list for that project. A right-side drawer, opened
 * by a toolbar image, offers going back, the help desk and signing out.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.SelectJobAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.RecyclerItemClickListener;
import com.lansaria.clearthreadjob.models.StartJob.JobList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the signed-in user's jobs; a tap selects the job and its project and goes on to the
 * project's states.
 */
public class StartNewJob extends AppCompatActivity {
    /**
     * Filled once in onCreate and read by the click handler, so adapter positions match indexes
     * here.
     */
    private final List<JobList> jobList = new ArrayList<>();
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_new_job);
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_start_new_job);
        ImageView imageMenuDrawer = (ImageView) findViewById(R.id.image_start_new_job_drawer);
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer sits on the right edge, so both open and close use Gravity.RIGHT.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        ((NavigationView) findViewById(R.id.navigation_view_start_new_job)).setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nav_home:
                                // Home just closes this screen, returning to whatever started it.
                                finish();
                                break;
                            case R.id.nav_help_desk:
                                startActivity(new Intent(StartNewJob.this, Help.class));
                                break;
                            case R.id.nav_log_out:
                                myApplication.closeApp();
                                break;
                        }
                        // Returning false leaves the chosen item unmarked in the drawer, whichever
                        // it was.
                        return false;
                    }
                });

        // Keys are "jobname*-projectnumber", values "projectid-projectnumber".
        TreeMap jobs = sqLiteHelper.getJobNameProjectIdFromDB(myApplication.userId);
        // A TreeMap iterates in key order, so rows are sorted by the job-name key string.
        for (Object entry : jobs.entrySet()) {
            jobList.add(new JobList(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue()));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_start_new_job);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SelectJobAdapter(jobList));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JobList job = jobList.get(position);
                // With a value of "42-P100", project[0] is "42" and project[1] is "P100"; the
                // first part must parse as an integer, or parseInt throws.
                String[] project = job.getProjectNumberAndProjectId().split("-");
                // The title is cut at the first "*-", so "Paving*-P100" yields "Paving"; the
                // asterisk is escaped because it is special in a regex.
                myApplication.jobNameSelected = job.getTitle().split("\\*-")[0];
                // These are set on the application object rather than only passed in the intent,
                // so they outlast this screen.
                myApplication.projectIdSelected = Integer.parseInt(project[0]);
                myApplication.projectNumberSelected = project[1];
                Intent intent = new Intent(StartNewJob.this, ShowStateActivity.class);
                intent.putExtra("PROJECT_ID", myApplication.projectIdSelected);
                // The scene-transition bundle only animates the switch; it carries no data.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(StartNewJob.this).toBundle());
            }
        }));
    }
}
