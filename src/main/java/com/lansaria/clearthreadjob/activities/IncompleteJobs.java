/*
 * Lists the signed-in user's incomplete jobs from the local SQLite database and lets the user pick
 * some to send. onCreate wires the toolbar, a right-side drawer menu, a select-all checkbox and a
 * Done button, then fills the RecyclerView through loadIncompleteJobData. Selection lives on the
 * IncompleteJobList rows and in the application-wide incompleteJobsToSend map. Done walks the
 * selected rows, reloads each job instance, updates its send flags and queue status in the
 * database, then opens TransmitReport with the collected instances.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.IncompleteJobsAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.lansaria.clearthreadjob.models.StartJob.IncompleteJobList;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncompleteJobs extends AppCompatActivity {
    public static final String TAG = "IncompleteJobs";
    private RecyclerView mRecyclerView;
    private IncompleteJobsAdapter mAdapter;
    /**
     * Starts as an empty list so the select-all listener and the Done handler never see null;
     * loadIncompleteJobData replaces it with the rows read from the database, and the adapter
     * shares that same list.
     */
    private List<IncompleteJobList> incompleteJobList = new ArrayList<IncompleteJobList>();

    MyApplication myApplication;

    private Button doneBtnIncomplete;

    ImageView imageMenuDrawer;

    private CheckBox chkBoxSelectAllIncomplete;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ArrayList<String> addressList;
    SQLiteHelper sqLiteHelper;
    /**
     * Rebuilt on every Done press; sendIncompleteJobs checks this field, which is the same list it
     * receives as its argument.
     */
    ArrayList<JobInstance> jobInstancesIncomplete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomplete_jobs);
        myApplication = (MyApplication) getApplication();
        // Helper built on the application context; every database read and write on this screen
        // goes through it.
        sqLiteHelper = new SQLiteHelper(myApplication);

        // Initialize the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Drawer
        mDrawerLayout = findViewById(R.id.drawer_incomplete_layout);
        mNavigationView = findViewById(R.id.navigation_view_incomplete_jobs);

        //checkbox to select all incomplete jobs
        chkBoxSelectAllIncomplete = findViewById(R.id.checkbox_all_incomplete);
        chkBoxSelectAllIncomplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Every loaded row is handled, whether the box was checked or unchecked.
                for (int j=0; j<incompleteJobList.size(); j++) {

                    // The map key is the row's temp id joined with its location id, and the value
                    // is those two ids separated by a comma, stored in the application object so
                    // it outlives this screen.
                    myApplication.incompleteJobsToSend.put(incompleteJobList.get(j).getTempId() + incompleteJobList.get(j).getLocationId(), incompleteJobList.get(j).getTempId() + "," + incompleteJobList.get(j).getLocationId());
                    incompleteJobList.get(j).setSelected(isChecked);

                }

                // A full refresh redraws every row so each visible checkbox matches the selected
                // flags just changed.
                mAdapter.notifyDataSetChanged();

            }
        });

        //DONE button for sending the selected jobs
        try {
            // Only the button lookup and listener setup are guarded; if either throws, the trace
            // is printed and onCreate goes on without a Done handler.
            doneBtnIncomplete = findViewById(R.id.btn_done_incomplete);
            doneBtnIncomplete.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    iterateListofIncompleteJobsToSend();
                }
            } );



        }catch (Exception ex){

            ex.printStackTrace();
        }

        //===========================MENU DRAWER FUNCTIONALITY=====================================
        imageMenuDrawer = findViewById(R.id.image_incomplete_job_drawer);
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the right edge, so every check and toggle uses
                // Gravity.RIGHT.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mNavigationView.setNavigationItemSelectedListener(  new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch(menuItem.getItemId()){

                    case R.id.nav_home:
                        returnToMainMenu();
                        break;
                    case R.id.nav_log_out:
                        closeApp();
                        break;
                    case R.id.nav_help_desk:
                        showHelpDesk();
                        break;
                }

                // Returning false handles the tap without marking the menu item as selected in the
                // navigation view.
                return false;
            }
        });
        //===========================END MENU DRAWER FUNCTIONALITY=====================================


        // Set up the RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_incomplete_job);
        mRecyclerView.addItemDecoration( new DividerItemDecoration( this, DividerItemDecoration.VERTICAL ) );
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run before the visibility check below, because that check reads the adapter
        // installed here and would hit a null adapter otherwise.
        loadIncompleteJobData();

        //check if # of incomplete jobs is more than 1 and show the select all
        if (mRecyclerView.getAdapter().getItemCount() > 1){
            chkBoxSelectAllIncomplete.setVisibility(View.VISIBLE);
        }else{
            chkBoxSelectAllIncomplete.setVisibility(View.GONE);
        }



    }




    /**
     * Any exception ends the whole pass, so rows handled before the failure keep their database
     * updates but no screen is launched.
     */
    private void iterateListofIncompleteJobsToSend(){
        try {

            jobInstancesIncomplete = new ArrayList<JobInstance>();
            //iterate through Incomplete Jobs and select those that have checkboxes checked
            for(int j=0; j<incompleteJobList.size(); j++){
                if(incompleteJobList.get(j).getSelected()){

                    // The instance is looked up by the row's job instance id and the current user;
                    // rows that return null are skipped and never sent.
                    JobInstance jobs = sqLiteHelper.getInstanceObjectFromDBLiteVersion("false"
                                                                                        , incompleteJobList.get(j).getJobInstanceId()
                                                                                        , myApplication.userId);

                    if(jobs!=null){

                        // Marks the instance sent and ready and stamps the time before its status
                        // is set to In Queue, both in memory and in the database.
                        setInstanceTable("true", "true",jobs);
                        jobs.sendStatus = "In Queue";
                        setInstanceStatusFlag (jobs, "false", "In Queue", "false", jobs.instanceIsSent, false, "");
                        jobInstancesIncomplete.add(jobs);

                    }


                }
            }


            sendIncompleteJobs(jobInstancesIncomplete);



        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Forwards the instance's client, template and location ids plus the user id to the helper,
     * passing null in place of the archived flag; any exception is printed and swallowed.
     */
    private void setInstanceStatusFlag (JobInstance jobInstance, String currentJISendFlag, String newJISendStatus, String newJIReadyFlag, String newJIIsSentFlag, boolean isArchived, String archivedDate ){
        try {
            sqLiteHelper.updateInstanceFlagsAfterSending(String.valueOf(jobInstance.instanceClientId), jobInstance.instanceTemplateId, jobInstance.instanceLocationId, myApplication.userId, currentJISendFlag, newJISendStatus, newJIReadyFlag, newJIIsSentFlag, null, archivedDate
            );

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void setInstanceTable(String iSent, String iReady, JobInstance jobInstance){
        Calendar c = Calendar.getInstance();
        // The timestamp is local time to the millisecond followed by a numeric zone offset such as
        // +0100.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String updatedIncomplete = dateformat.format(c.getTime()); // current date time

        // Flags are keyed by the instance's client id and the user id, with ready passed before
        // sent to match the helper's order.
        sqLiteHelper.setFlagsToSendIncompleteJob(String.valueOf(jobInstance.instanceClientId), myApplication.userId, iReady, iSent, updatedIncomplete);


    }

    private void sendIncompleteJobs(ArrayList<JobInstance> jobInstances){

        Intent sendIncompleteViewIntent;

        // With at least one instance the list goes to TransmitReport under JOB_INSTANCE, with
        // SEND_INSTANCE set true.
        if (jobInstancesIncomplete != null && jobInstancesIncomplete.size() != 0 ){

            sendIncompleteViewIntent = new Intent(IncompleteJobs.this, TransmitReport.class);
            sendIncompleteViewIntent.putExtra(
                    "JOB_INSTANCE", jobInstances);
            sendIncompleteViewIntent.putExtra("SEND_INSTANCE", true);

        }else{
            // With nothing selected a fresh copy of this screen is started on top of the current
            // one, which is not finished.
            sendIncompleteViewIntent = new Intent(IncompleteJobs.this, IncompleteJobs.class);
        }

        startActivity(sendIncompleteViewIntent);



    }


    private void loadIncompleteJobData() {

        incompleteJobList = sqLiteHelper.getIncompleteJobsFromDB(myApplication.userId);

        mAdapter = new IncompleteJobsAdapter(incompleteJobList, myApplication, IncompleteJobs.this, this);

        // Notifying before the adapter is attached has no visible effect; setAdapter itself
        // triggers the first layout.
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);

    }

    protected void returnToMainMenu (){
        Intent nextScreen = new Intent(getApplicationContext(), MainMenu.class);
        // The activity is finished first so the main menu replaces it instead of stacking above
        // it.
        finish();
        startActivity(nextScreen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Settings is consumed with no action, both log-off ids close the app, and anything else,
        // including the Up arrow, goes to the default handling.
        switch (id){
            case R.id.action_settings:
                return true;
            case R.id.nav_log_off:
                closeApp();
                return true;
            case R.id.action_logoff:
                closeApp();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the What's New screen on top of this one without finishing it.
     */
    private void viewWhatsNew (){
        Intent nextScreen = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(nextScreen);
    }

    /**
     * Opens the documentation screen on top of this one without finishing it.
     */
    private void viewDocumentation() {
        Intent nextScreen = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(nextScreen);
    }


    private void showHelpDesk(){
        // The options bundle gives the Help screen a scene transition from this activity.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent nextScreen = new Intent(IncompleteJobs.this, Help.class);
        startActivity(nextScreen, options.toBundle());
    }

    protected void closeApp(){
        // Shutting down is left to the application object.
        myApplication.closeApp();
    }

}
