/*
 * Lists the user's job instances that are waiting to be sent, then uploads them one after another.
 * onCreate reads the instances from SQLiteHelper and wraps each in a JobInstanceTransmitItem with
 * document, photo and answer counts and project details. It stores them in the static
 * listJobsToSend, binds that list to the adapter and calls sendNextJob. sendNextJob starts a
 * SendInstance task for the first eligible queued item, and each task's onPostExecute calls
 * sendNextJob again, which forms a chain. Upload progress becomes a local broadcast that this
 * activity's receiver answers by refreshing the list, and while offline verifyNetworkConnectivity
 * polls every 30 seconds before the chain resumes.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.TransmitJobListAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.instanceuploader.JobInstanceTransmitItem;
import com.lansaria.clearthreadjob.instanceuploader.JobInstanceUploader;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class TransmitReport extends AppCompatActivity {

    MyApplication myApplication;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    ImageView imageMenuDrawer;

    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it, and the
     * adapter, sendNextJob and the upload tasks all read and change the same item objects.
     */
    static List<JobInstanceTransmitItem> listJobsToSend;
    /**
     * True while a SendInstance task is inside doInBackground and reset to false in onPostExecute;
     * it is public static so code outside this class can read it.
     */
    public static boolean sendingJobInstance;

    ExpandableListView expListView;
    TransmitJobListAdapter listAdapter;

    public boolean isConnected = true;

    SQLiteHelper sqLiteHelper;

    public static final String TAG = "TransmitReport";
    /**
     * Shown in place of the status of each eligible queued item when sendNextJob finds the device
     * offline.
     */
    String errorMsg = "Error: Request timeout. This can be caused by either poor connectivity or an error with our servers. Please make sure you have a good connection.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmit_report);
        myApplication = (MyApplication) getApplication();

        sqLiteHelper = new SQLiteHelper(myApplication);
        // A fresh list on every onCreate, so items from an earlier instance of this activity are
        // dropped.
        listJobsToSend = new ArrayList<>();

        try {
            expListView = (ExpandableListView) findViewById(R.id.expandable_transmit_menu);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transmit_report);
            setSupportActionBar(toolbar);
            // The up arrow reaches onOptionsItemSelected as android.R.id.home, which goes to
            // onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTransmit);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view_transmit_page);
            imageMenuDrawer = (ImageView) findViewById(R.id.image_menu_drawer);

            imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer is attached to the right edge, so both the check and the open and
                    // close calls use Gravity.RIGHT.
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });

            mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.nav_home:
                            returnToMainMenu();
                            break;
                        case R.id.nav_help_desk:
                            showHelpDesk();
                            break;
                        case R.id.nav_log_out:
                            closeApp();
                            break;
                    }
                    // Returning false means NavigationView does not mark the tapped item as the
                    // selected one.
                    return false;
                }
            });

            // Each instance needs several separate database lookups, keyed by its template,
            // location, job user and client id, to fill one list row.
            List<JobInstance> jobInstances = sqLiteHelper.getInstancesToShowOnTransmitReport(myApplication.userId);
            for (int i = 0; i < jobInstances.size(); i++) {
                int fvDocCount = sqLiteHelper.getFVDocCountFromDB(jobInstances.get(i).instanceTemplateId, jobInstances.get(i).instanceLocationId
                        , jobInstances.get(i).instanceJobUser, String.valueOf(jobInstances.get(i).instanceClientId));
                int photoCount = sqLiteHelper.getInstancePhotoCountFromDB(jobInstances.get(i).instanceTemplateId, jobInstances.get(i).instanceJobUser,
                        jobInstances.get(i).instanceLocationId, String.valueOf(jobInstances.get(i).instanceClientId));
                List<String> list = sqLiteHelper.getProjectNameAndCustName(myApplication.userId, jobInstances.get(i).instanceTemplateId, jobInstances.get(i).instanceProjectId);
                String instanceServerInstanceId = sqLiteHelper.getServerReturnedInstanceId(String.valueOf(jobInstances.get(i).instanceClientId), jobInstances.get(i).instanceTemplateId
                        , jobInstances.get(i).instanceLocationId, jobInstances.get(i).instanceJobUser);
                String projectNumber = sqLiteHelper.getProjectNumberFromDB(jobInstances.get(i).instanceProjectId, jobInstances.get(i).instanceTemplateId
                        , jobInstances.get(i).instanceJobName, myApplication.userId);
                int flagCount = sqLiteHelper.getAnswerCompletedFlagCount(jobInstances.get(i).instanceTemplateId, jobInstances.get(i).instanceLocationId
                        , jobInstances.get(i).instanceJobUser, String.valueOf(jobInstances.get(i).instanceClientId));
                // An instance flagged "115" keeps its row, but its status text is overwritten and
                // it is drawn in red.
                if (jobInstances.get(i).flagged != null && jobInstances.get(i).flagged.equals("115")) {
                    jobInstances.get(i).sendStatus = "Max retries failed. Please contact mobile support to resolve this issue";
                    jobInstances.get(i).showInRed = "true";
                }
                JobInstanceTransmitItem transmitItem = new JobInstanceTransmitItem();
                transmitItem.jobInstance = jobInstances.get(i);
                transmitItem.fvDocsCount = fvDocCount;
                transmitItem.answerCount = flagCount;
                transmitItem.documentCount = photoCount;
                // A non-empty result must hold at least two entries, with the customer name at
                // index 0 and the program name at index 1.
                if (list != null && list.size() > 0) {
                    transmitItem.customerName = list.get(0);
                    transmitItem.programName = list.get(1);
                }
                if (projectNumber != null && !projectNumber.isEmpty()) {
                    transmitItem.projectNumber = projectNumber;
                }
                // The server id from the database replaces the instance's serverId only when it is
                // non-empty; otherwise the loaded value stays.
                if (instanceServerInstanceId != null && !instanceServerInstanceId.isEmpty()) {
                    transmitItem.jobInstance.serverId = instanceServerInstanceId;
                }
                // New items are inserted at index 0, so the list ends up in reverse query order.
                // For example, a query returning A, B, C gives C, B, A. An item that matches an
                // existing entry under JobInstanceTransmitItem's equality replaces that entry
                // instead.
                if (!containedInListToSend(jobInstances.get(i))) {
                    listJobsToSend.add(0, transmitItem);
                } else {
                    //replace the existing entry in place
                    int index = listJobsToSend.indexOf(transmitItem);
                    // Removing and re-adding at the same index keeps the replaced entry where it
                    // was in the list.
                    listJobsToSend.remove(index);
                    listJobsToSend.add(index, transmitItem);
                }
            }

            listAdapter = new TransmitJobListAdapter(this, listJobsToSend, sqLiteHelper);
            expListView.setAdapter(listAdapter);
            // The receiver is registered before the first upload is started below, so status
            // broadcasts from that upload refresh this adapter.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("TRANSMITREPORT.STATUS"));

            //start transmitting next jobInstance
            sendNextJob();

        } catch (Exception x) {
            // Any failure during setup is only printed, and the screen keeps whatever was set up
            // before the exception.
            x.printStackTrace();
        }
    }

    /**
     * Polls connectivity while offline. Each round waits 30 seconds on the main looper, then calls
     * this method again on a new thread. Once the device is online, it calls sendNextJob to resume
     * the upload chain.
     */
    private void verifyNetworkConnectivity() {
        if (!myApplication.isConnected()) {
            // The handler is bound to the main looper explicitly because later rounds of this
            // method run on worker threads that have no looper of their own.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Thread uploadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //re-check connectivity; if still offline another 30 second wait is scheduled
                            verifyNetworkConnectivity();
                        }
                    });

                    uploadThread.start();
                }

            }, 30000); //wait 30 seconds between each retry
        } else {
            //send next job
            sendNextJob();
        }
    }

    /**
     * Builds a probe item that wraps only the instance and relies on JobInstanceTransmitItem's
     * equality to find a match in the list.
     */
    private boolean containedInListToSend(JobInstance jobInstance) {
        JobInstanceTransmitItem transmitItem = new JobInstanceTransmitItem();
        transmitItem.jobInstance = jobInstance;
        return listJobsToSend.contains(transmitItem);
    }

    /**
     * Try and send the next queued job instance, if there is one, whose error code is not 112355.
     */
    private void sendNextJob() {
        // Scans from the top and acts only on the first eligible item, then returns. When no item
        // qualifies, nothing is started and the upload chain stops until something calls this
        // method again.
        if (listJobsToSend != null) {
            for (int i = 0; i < listJobsToSend.size(); i++) {
                JobInstance jobInstance = listJobsToSend.get(i).jobInstance;
                // An item is eligible when instanceSendFinalized is null or "false" and its error
                // code is null or not "112355". For example, finalized "true" is skipped, and
                // finalized null with error "112355" is skipped.
                if (((jobInstance.instanceSendFinalized!=null && jobInstance.instanceSendFinalized.equals("false") ) || jobInstance.instanceSendFinalized == null) && (jobInstance.instanceErrorCode == null || (jobInstance.instanceErrorCode != null && !jobInstance.instanceErrorCode.equals("112355")))) {
                    if (listJobsToSend.get(i).jobInstance.sendStatus.equals("In Queue")) {
                        if (!myApplication.isConnected()) {
                            setListStatusToNetworkError(listJobsToSend);
                            // The statuses were just rewritten, so the adapter is told to redraw
                            // before polling starts.
                            listAdapter.notifyDataSetChanged();
                            verifyNetworkConnectivity();
                            return;
                        } else {
                            // Marking the item "Processing" before the task starts keeps any later
                            // scan from picking the same item again.
                            listJobsToSend.get(i).jobInstance.sendStatus = "Processing";
                            new SendInstance().execute(jobInstance);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * If network error occurs, update list so user know this is the error...
     * @param listJobsToSend
     */
    private void setListStatusToNetworkError(List<JobInstanceTransmitItem> listJobsToSend) {
        // Applies the same eligibility rules as sendNextJob, but visits every item and replaces
        // each eligible "In Queue" status with errorMsg.
        if (TransmitReport.listJobsToSend != null) {
            for (int i = 0; i < TransmitReport.listJobsToSend.size(); i++) {
                JobInstance jobInstance = TransmitReport.listJobsToSend.get(i).jobInstance;
                if (((jobInstance.instanceSendFinalized!=null && jobInstance.instanceSendFinalized.equals("false") ) || jobInstance.instanceSendFinalized == null)
                    && (jobInstance.instanceErrorCode == null || (jobInstance.instanceErrorCode!= null && !jobInstance.instanceErrorCode.equals("112355")))) {
                    if (TransmitReport.listJobsToSend.get(i).jobInstance.sendStatus.equals("In Queue")) {
                        // Connectivity is checked again for each item, so items are left unchanged
                        // if the device comes back online partway through the loop.
                        if (!myApplication.isConnected()) {
                            TransmitReport.listJobsToSend.get(i).jobInstance.sendStatus = errorMsg;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.nav_log_off:
                closeApp();
                return true;
            case R.id.action_settings:
                // Settings is consumed here with no action, so it does not fall through to the
                // superclass.
                return true;
            case R.id.action_logoff:
                closeApp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showWhatsNewPage() {
        Intent vWhatsNewActivity = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(vWhatsNewActivity);
    }

    private void viewDocumentation() {
        Intent intent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(intent);
    }

    protected void returnToMainMenu() {
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        // The current activity is finished before the main menu starts, so this screen is not left
        // behind in the back stack.
        finish();
        startActivity(intent);
    }

    protected void closeApp() {
        myApplication.closeApp();
    }

    private void showHelpDesk() {
        // The help screen opens with a scene transition animation, passed to startActivity as the
        // options bundle.
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(this);
        Intent vHelpDesk = new Intent(this, Help.class);
        startActivity(vHelpDesk, options.toBundle());
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainMenu and closes this screen, whatever activity came before it.
        Intent intent = new Intent (TransmitReport.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uploads one JobInstance on a background thread through JobInstanceUploader. The uploader's
     * status messages become progress updates on the UI thread, and when the task ends it starts
     * the next job.
     */
    private class SendInstance extends AsyncTask <JobInstance, String, Boolean> {
        /**
         * Kept so onPostExecute can see which instance this task uploaded.
         */
        JobInstance jobInstance = null;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The message values are not read here. The broadcast only makes the receiver redraw
            // the list from the items' current state.
            sendStatusBroadcastMessage();
        }

        @Override
        protected Boolean doInBackground(JobInstance... params) {

            try {
                sendingJobInstance = true;

                jobInstance = params[0];

                JobInstanceUploader uploader = new JobInstanceUploader(sqLiteHelper, myApplication);
                // Each uploader notification becomes publishProgress, which Android delivers to
                // onProgressUpdate on the UI thread.
                uploader.uploadJob(params[0], new JobInstanceUploader.IStatusNotifier() {
                    @Override
                    public void notify(boolean isUploadingJob, boolean isUploadingDocument, int numDocsUploaded, int totalDocs, String message) {
                        publishProgress(message);
                    }
                });

            } catch (Exception x) {
                // Upload failures are only printed; the task still returns true, and onPostExecute
                // moves on to the next job either way.
                x.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A final broadcast makes sure the list shows the instance's status after the upload
            // ends.
            sendStatusBroadcastMessage();

            JobInstanceTransmitItem jobInstanceTransmitItem = new JobInstanceTransmitItem();
            jobInstanceTransmitItem.jobInstance = jobInstance;

            // Cleared before sendNextJob runs, so the flag is false until the next task's
            // doInBackground sets it again.
            sendingJobInstance = false;

            //try send next job
            sendNextJob();

            //verify all documents are uploaded
            if (jobInstance.sendStatus != null && jobInstance.sendStatus.equals("Successfully Sent")) {
                // Created in onPostExecute on the main thread, so the handler posts to the main
                // looper. The first check runs 60 seconds after a successful send, then every 60
                // seconds until the documents are confirmed.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    // A field of this Runnable, written on the worker thread that calls
                    // confirmDocumentsUpload.
                    boolean confirmed = false;
                    @Override
                    public void run() {
                        Thread checkThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // When offline, no further check is scheduled, so checking stops
                                // after this round.
                                if (myApplication.isConnected()) {
                                    JobInstanceUploader uploader = new JobInstanceUploader(sqLiteHelper, myApplication);
                                    confirmed = uploader.confirmDocumentsUpload(jobInstance, null);

                                    if (!confirmed) {
                                        // The next check runs on a new thread too, not on the
                                        // main looper.
                                        Runnable check = this;
                                        // The same inner runnable is posted again after 60 seconds
                                        // and run on a fresh thread, so the network call stays off
                                        // the main thread.
                                        handler.postDelayed(() -> new Thread(check).start(), 1000 * 60);
                                    }
                                }
                            }
                        });
                        checkThread.start();
                    }
                }, 1000 * 60);
            }
        }

        /**
         * The action and the "TRANSMIT_MESSAGE" value of "status" must match the receiver's
         * IntentFilter and its equals check, or the list is not refreshed.
         */
        private void sendStatusBroadcastMessage() {
            Log.d(TAG, "Broadcasting message");
            Intent intent = new Intent("TRANSMITREPORT.STATUS");
            intent.putExtra("TRANSMIT_MESSAGE", "status");
            LocalBroadcastManager.getInstance(TransmitReport.this).sendBroadcast(intent);
        }
    }

    /**
     * On a "status" message it only calls notifyDataSetChanged, so the adapter redraws from the
     * shared listJobsToSend items.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("TRANSMIT_MESSAGE");
            if (message.equals("status")) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so no broadcast reaches this activity after it
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
