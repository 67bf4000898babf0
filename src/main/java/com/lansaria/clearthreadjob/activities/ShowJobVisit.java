/*
 * Android screen for one job visit. It shows the job header and counts of answered tasks, photos,
 * comments and signature, and it opens the survey, photo, comment and signature screens, or
 * TransmitReport when the visit is sent. Everything is keyed by instanceClientId, which comes from
 * the intent, then from the local database, and otherwise is created as a random UUID when the
 * user first enters one of those screens. Before that first step, a job with known coordinates
 * gets a distance check against the device's last location. For shared jobs, LiveData responses
 * from JobVisitViewModel drive a merge in which the server's instance id replaces the local one
 * and the stored answers, comments and documents follow it.
 */
package com.lansaria.clearthreadjob.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.databinding.ActivityShowJobVisitBinding;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.PreferenceManager;
import com.lansaria.clearthreadjob.helpers.ProcessJob;
import com.lansaria.clearthreadjob.helpers.TaskHelper;
import com.lansaria.clearthreadjob.instancestatus.GetLocalLastUpdatedDateAndCompareToServer;
import com.lansaria.clearthreadjob.instancestatus.UpdateLocalDatabaseValuesForAnswers;
import com.lansaria.clearthreadjob.instancestatus.UpdateLocalDatabaseValuesForComments;
import com.lansaria.clearthreadjob.instancestatus.UpdateLocalDatabaseValuesForDocuments;
import com.lansaria.clearthreadjob.instanceuploader.JobInstanceUploader;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.Answers;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.lansaria.clearthreadjob.models.JobTask;
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse;
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse;
import com.lansaria.clearthreadjob.viewmodel.JobVisitViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * State lives in fields shared by click listeners, LiveData observers and the LoadJobInstance
 * task. All of them run on the main thread except LoadJobInstance.doInBackground, which reads
 * instanceClientId, tempId and MyApplication fields from a worker thread.
 */
public class ShowJobVisit extends AppCompatActivity {

    public static final String TAG = "ShowJobVisit";

    SQLiteHelper sqLiteHelper;

    MyApplication myApplication;

    TextView tvJobName, tvProjectNo, tvStoreNo, tvAddressFirstLine, tvAddressSecondLine;

    /**
     * Intent extras captured by getIntentData. They are null when the activity was started without
     * extras, and then setViewModelData falls back to the values held in MyApplication.
     */
    Bundle extras;

    /**
     * Template id of the job, taken from the TEMP_ID extra or else looked up by getTemplateId. It
     * is passed to the answer and task queries, copied into myApplication.currentTemplateId and
     * handed to TakeJobPagerActivity.
     */
    String tempId = null;
    /**
     * Filled from the CLASS_NAME extra. Only the value "JOB_NAV" changes behaviour: the toolbar's
     * up arrow then opens MainMenu.
     */
    String className = "";

    /**
     * Rebuilt on every verifyAllTasksHaveAnswers call and handed to JobNavigation by
     * displayErrCancel. It is null until the first check runs.
     */
    ArrayList<JobTask> incompleteJobTasks = null;

    public List<String> answerList;

    /**
     * Stored signature document for the current instance, loaded by setSignatureButtonText and
     * again by verifyAllTasksHaveAnswers. startSignature uses it to choose between confirming an
     * existing signature and capturing a new one.
     */
    Document signatureDocumentObj;

    /**
     * Action names passed from the click listeners through getUserLocation and showCustomDialog to
     * executeUserChoice. They are also the case labels of that switch, so they must stay distinct
     * compile-time constants.
     */
    public static final String  START_JOB = "Start Survey",
                                JOB_PHOTOS = "Job Photos",
                                JOB_COMMENTS = "Job Comments",
                                SIGNATURE = "Signature";
    /**
     * Client-side id of the job instance and the key for every answer, document and comment query
     * here. Null or empty means the job has not been started on this device. checkInstanceIdExists
     * and createNewInstanceId fill it, onRestoreInstanceState may restore it, and the shared-job
     * merge replaces it with the server's id.
     */
    String instanceClientId;

    /**
     * Set by verifyAllTasksHaveAnswers only when a required signature is missing, and shown as the
     * message of the error dialog.
     */
    String signatureRequiredMessage = "";

    /**
     * Number of stored answers for the instance, computed once in onCreate. It stays 0 when the
     * job has no instance or when any id needed for the query is missing.
     */
    int totalAnswerCount = 0;

    /**
     * Highlight shown while a button's action runs. startJob restores the main-menu background
     * after 200 ms through setGrayBtnDrawable. The Complete button switches to the orange drawable
     * when the completeness check fails.
     */
    int hoverDrawable = R.drawable.blue_selection_btn;
    int davacoMainMenuBtn = R.drawable.main_menu_5;
    int orangeBtnDrawable = R.drawable.davaco_orange_btn;

    /**
     * Meters per unit of myApplication.minWorkDistanceInMiles in getUserLocation. When that
     * setting is 0 or less, this value alone is the allowed distance.
     */
    public static final int MIN_WORK_DISTANCE_IN_METERS = 1609;

    /** Navigation Drawer Menu Helper Classes Start*/
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    ImageView imageMenuDrawer;
    /** Navigation Drawer Menu Helper Classes End*/
    JobVisitViewModel jobVisitViewModel;
    /**
     * Created anew on every getUserLocation call rather than once per activity.
     */
    private FusedLocationProviderClient fusedLocationClient;

    private LocationCallback locationCallback;

    /**
     * One request code shared by both permission requests in this class, the one in
     * requestPermissions and the one in getUserLocation.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10011;

    private ActivityShowJobVisitBinding binding;
    private static final int REQUEST_CHECK_SETTINGS = 10012;
    /**
     * Distance in whole meters between the device's last location and the job site, written by
     * getUserLocation each time a location is available.
     */
    int totalDistance = 0;
    /**
     * Threshold compared with totalDistance, recomputed on each location check from
     * myApplication.minWorkDistanceInMiles.
     */
    int minDistanceInMeters = 0;
    /**
     * Comment count shown on the comments button. It keeps its previous value, starting at 0,
     * whenever no instance id is known.
     */
    int jobCommentCount = 0;

    /**
     * Read from the database in onCreate. It decides whether the download icon and the server
     * merge are active, and whether starting the job may show the already-started prompt.
     */
    boolean isShared = false;
    /**
     * Set to true by the status observer when the server reports an instance, with an id above 0,
     * that was last updated by another user. Nothing in this class sets it back to false.
     */
    boolean jobAlreadyStartByAnotherUser = false;

    /**
     * Blocking spinner shown while shared-instance data loads. Depending on the outcome it is
     * closed by the status observer, by a merge observer or by LoadJobInstance.
     */
    ProgressDialog sharedJobDialog;

    /**
     * Becomes true when a successful status response arrives and false when
     * handleInstanceStatusResponse finds the server instance already completed. While it is true,
     * that method registers the merge observer for a job still in progress.
     */
    Boolean serverInstanceUpdatedDateIsGreater = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data binding replaces setContentView, and every binding.includedJobVisitLayout view
        // below comes from this layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_show_job_visit);

        Toolbar toolbar = findViewById(R.id.field_visit_toolbar);
        setSupportActionBar(toolbar);

        // The view model is scoped to this activity, so its fields and LiveData survive
        // configuration changes while this activity instance's own fields do not.
        jobVisitViewModel = ViewModelProviders.of(this).get(JobVisitViewModel.class);

        // setSupportActionBar has just installed the toolbar, so the action bar returned here is
        // that toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);

        // init must run before anything below reads tempId, className or instanceClientId, because
        // it fills them from the intent and the database and also draws the first counts.
        init();

        // Only a screen started with CLASS_NAME "JOB_NAV" gets this handler. Without it, the up
        // arrow has no click handler set in this class.
        if(className != null  && !className.isEmpty() && className.equals("JOB_NAV")){
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ShowJobVisit.this, MainMenu.class);
                    startActivity(in);
                }
            });
        }

        //get token from DB and store in viewModel
        String jwtToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
        // jobProjId set here is overwritten by setViewModelData when a PROJECT_ID extra exists or
        // the selected project id is positive.
        jobVisitViewModel.tokenData = jwtToken;
        jobVisitViewModel.deviceId = myApplication.deviceId;
        jobVisitViewModel.appVersion = myApplication.appVersion;
        jobVisitViewModel.jobLocationId = myApplication.jobLocationId;
        jobVisitViewModel.jobTempId = myApplication.currentTemplateId;
        jobVisitViewModel.jobProjId = String.valueOf(myApplication.projectIdSelected);

        //Count the answers already stored for this instance
        try{
            // The count needs the instance id, tempId, location and user all non-empty. If the
            // instance exists but any other id is missing, the count keeps its initial 0.
            if(instanceClientId!= null  && !instanceClientId.isEmpty()) {

                if (myApplication != null && tempId != null && !tempId.isEmpty() && myApplication.jobLocationId != null
                        && !myApplication.jobLocationId.isEmpty() && myApplication.userId != null && !myApplication.userId.isEmpty())
                    totalAnswerCount = sqLiteHelper.getAnswerCountFromDB(tempId, myApplication.jobLocationId,
                            myApplication.userId, instanceClientId);
            }else
                totalAnswerCount = 0;

        }catch (Exception e){
            e.printStackTrace();
        }

        //not started job
        if(instanceClientId == null || instanceClientId.isEmpty() ){
            // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the screen
            // does not shift when they appear.
            binding.includedJobVisitLayout.btnUpdate.setVisibility(View.INVISIBLE);
            binding.includedJobVisitLayout.btnComplete.setVisibility(View.INVISIBLE);
        }

        // Gate shared by the photos, signature and comments buttons. For a job not yet started,
        // permissions are requested and, if the job has coordinates, the action waits for the
        // distance check; a started job goes straight to the action. jobLatLong is read at click
        // time, after setViewModelData has filled it.
        binding.includedJobVisitLayout.jobVisitPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInstanceIdExists()){
                    // The permission request does not block: the code below runs immediately, and
                    // getUserLocation asks again if permission is still missing.
                    requestPermissions();
                    if(jobVisitViewModel.jobLatLong != null && !jobVisitViewModel.jobLatLong.isEmpty()){
                        getUserLocation(JOB_PHOTOS);
                    }else {
                        executeUserChoice(JOB_PHOTOS);
                    }
                }else {
                    executeUserChoice(JOB_PHOTOS);
                }
            }
        });



        // Same gate as the photos button, ending in startSignature.
        binding.includedJobVisitLayout.signatureJobVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInstanceIdExists()){
                    requestPermissions();
                    if(jobVisitViewModel.jobLatLong != null && !jobVisitViewModel.jobLatLong.isEmpty()){
                        getUserLocation(SIGNATURE);
                    }else {
                        executeUserChoice(SIGNATURE);
                    }
                }else {
                    executeUserChoice(SIGNATURE);
                }
            }
        });

        // Same gate as the photos button, ending in startJobComments.
        binding.includedJobVisitLayout.commentsJobVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInstanceIdExists()){
                    requestPermissions();
                    if(jobVisitViewModel.jobLatLong != null && !jobVisitViewModel.jobLatLong.isEmpty()){
                        getUserLocation(JOB_COMMENTS);
                    }else {
                        executeUserChoice(JOB_COMMENTS);
                    }
                }else {
                    executeUserChoice(JOB_COMMENTS);
                }
            }
        });

        // Sends the visit as incomplete. The button is disabled, the instance row is flagged for
        // sending with the current time, its status becomes "In Queue", and TransmitReport opens
        // while this screen stays in the back stack. The button is hidden in onCreate when no
        // instance exists.
        binding.includedJobVisitLayout.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.includedJobVisitLayout.btnUpdate.setBackgroundResource(hoverDrawable);
                binding.includedJobVisitLayout.btnUpdate.setEnabled(false);
                JobInstance mobjJobInst = sqLiteHelper.getInstanceObjectFromDBLiteVersion("false",
                        instanceClientId,
                        myApplication.userId);

                // Flags are written before the status update reads the row again through
                // updateInstanceFlagsAfterSending, so both changes land on the same instance.
                setInstanceTableForSendingIncomplete("true", "true", instanceClientId);

                setInstanceStatusFlag(mobjJobInst,
                        "false",
                        "In Queue",
                        "false",
                        mobjJobInst.instanceIsSent, false, "");


                Intent intentSend = new Intent(ShowJobVisit.this, TransmitReport.class);
                startActivity(intentSend);


            }
        });

        binding.includedJobVisitLayout.btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyAllTasksHaveAnswers shows its own dialog on failure, so here a failure
                // only restores the orange background. On success, Update is disabled and the
                // instance is queued as complete.
                boolean allAnsweredFlag = verifyAllTasksHaveAnswers();
                binding.includedJobVisitLayout.btnComplete.setBackgroundResource(hoverDrawable);
                if(allAnsweredFlag){
                    binding.includedJobVisitLayout.btnUpdate.setEnabled(false);
                    moveToTransmitPageAndStartSendingInstance();
                }else {
                    //not completed
                    binding.includedJobVisitLayout.btnComplete.setBackgroundResource(orangeBtnDrawable);
                }

            }
        });

        //getting data from dashboard
        setViewModelData();

        //setting data to textviews
        showFVData();

        // Created before getIsSharedValueFromDB and initiateJobVisitUpdateDownload, which shows
        // it. LoadJobInstance.onPostExecute, started from init, runs only after onCreate returns,
        // so the field is set by then.
        sharedJobDialog = new ProgressDialog(this);


        getIsSharedValueFromDB();

        // Start button. Like the other buttons it gates on instance existence and coordinates, and
        // in addition a shared job may first show the already-started prompt.
        binding.includedJobVisitLayout.takeJobVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInstanceIdExists()){
                requestPermissions();
                    // With coordinates, the distance check replaces the shared-job prompt for this
                    // tap: getUserLocation leads straight to executeUserChoice or to the proximity
                    // dialog.
                    if(jobVisitViewModel.jobLatLong != null && !jobVisitViewModel.jobLatLong.isEmpty()){
                        getUserLocation(START_JOB);
                    }else {
                        if(isShared){
                            // The preference key joins the prefix, the location id and the user
                            // id; for example, location "L9" and user "u1" give
                            // "IS_JOB_ALREADY_STARTED_MODAL_SHOWN" + "L9u1". The flag is saved
                            // before jobAlreadyStartByAnotherUser is checked, so the prompt
                            // appears at most once per location and user, and a first tap when
                            // nobody else had started the job also uses up that one chance.
                            if(!PreferenceManager.LoadBooleanPreferences(getBaseContext(), "IS_JOB_ALREADY_STARTED_MODAL_SHOWN" + myApplication.jobLocationId+ myApplication.userId)){
                                PreferenceManager.SaveBooleanPreferences(ShowJobVisit.this, "IS_JOB_ALREADY_STARTED_MODAL_SHOWN" + myApplication.jobLocationId+ myApplication.userId, true);
                                if(jobAlreadyStartByAnotherUser){
                                    showInstanceAlreadyStartedDialog();
                                }else{
                                    executeUserChoice(START_JOB);
                                }
                            }else {
                                executeUserChoice(START_JOB);
                            }

                        }else {
                            executeUserChoice(START_JOB);
                        }
                    }
                }else {
                    // Started job: the same one-time shared-job prompt applies, without a distance
                    // check.
                    if(isShared){
                        if(!PreferenceManager.LoadBooleanPreferences(getBaseContext(), "IS_JOB_ALREADY_STARTED_MODAL_SHOWN"+ myApplication.jobLocationId+ myApplication.userId)){
                            PreferenceManager.SaveBooleanPreferences(ShowJobVisit.this, "IS_JOB_ALREADY_STARTED_MODAL_SHOWN" + myApplication.jobLocationId+ myApplication.userId, true);
                            if(jobAlreadyStartByAnotherUser){
                                showInstanceAlreadyStartedDialog();
                            }else{
                                executeUserChoice(START_JOB);
                            }
                        }else {
                            executeUserChoice(START_JOB);
                        }

                    }else {
                        executeUserChoice(START_JOB);
                    }
                }
            }
        });

        // Shared jobs sync with the server once on open, and again each time the download icon is
        // tapped.
        if(isShared) {
            binding.imageJobvisitDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initiateJobVisitUpdateDownload();
                }
            });
            // Each call registers a new observer with the LiveData the view model returns, so
            // repeated taps add further observers rather than replacing the first.
            initiateJobVisitUpdateDownload();
        }else{
            binding.imageJobvisitDownload.setVisibility(View.GONE);

        }
    }

    private void getIsSharedValueFromDB(){
        // isShared is decided by template and user only, not by location.
        isShared = sqLiteHelper.isSharedJob(myApplication.currentTemplateId, myApplication.userId);
    }

    /**
     * Shows the blocking spinner and observes the instance status. This observer closes the
     * spinner when the request fails or no other user holds the instance. Otherwise it stays up
     * for a merge observer in handleInstanceStatusResponse, or for LoadJobInstance after the user
     * picks Continue.
     */
    private void initiateJobVisitUpdateDownload(){

        //Show Dialog while the shared instance status is requested
        sharedJobDialog.setMessage("Getting shared instance...");
        sharedJobDialog.setCancelable(false);
        sharedJobDialog.show();

        Observer<Response<InstanceStatusResponse>> instanceStatusObserver = new Observer<Response<InstanceStatusResponse>>() {
            @Override
            public void onChanged(Response<InstanceStatusResponse> instanceStatusResponseResponse) {

                // A null, unsuccessful or empty response only closes the spinner: no flags change
                // and nothing is merged.
                if(instanceStatusResponseResponse != null && instanceStatusResponseResponse.isSuccessful() && instanceStatusResponseResponse.body() != null){
                    serverInstanceUpdatedDateIsGreater = true;
                    // An instance id above 0 means the server already holds an instance. For
                    // example, id 57 last updated by "u2" while this user is "u1" marks the job as
                    // started by someone else and leaves the spinner showing.
                    if(instanceStatusResponseResponse != null && instanceStatusResponseResponse.body().getInstanceId() != null && instanceStatusResponseResponse.body().getInstanceId() >0
                            && !instanceStatusResponseResponse.body().getLastUpdatedBy().equals(myApplication.userId)){
                        jobAlreadyStartByAnotherUser = true;
                    }else {
                        if (sharedJobDialog.isShowing()) {
                            sharedJobDialog.dismiss();
                        }
                    }

                    // Called for every successful response, including the ones where the spinner
                    // was already closed. In that case the merge observers skip their count
                    // refresh.
                    handleInstanceStatusResponse(instanceStatusResponseResponse);
                }else {
                    if (sharedJobDialog.isShowing()) {
                        sharedJobDialog.dismiss();
                    }
                }
            }
        };

        jobVisitViewModel.getInstanceStatusResponse().observe(this, instanceStatusObserver);
    }

    /**
     * Precondition: the response has a non-null body, which the status observer checks before
     * calling. A server instance that is already completed takes the first path, which also clears
     * serverInstanceUpdatedDateIsGreater; any other successful status takes the second path. So
     * for one response, at most one merge observer is registered.
     */
    private void handleInstanceStatusResponse(Response<InstanceStatusResponse> instanceStatusResponseResponse){

        // The completed path needs a non-empty completed date and the already-completed flag from
        // the server. A completed date alone is not enough.
        if(instanceStatusResponseResponse != null
                && instanceStatusResponseResponse.body().getCompletedDate() != null && !instanceStatusResponseResponse.body().getCompletedDate().isEmpty() && instanceStatusResponseResponse.body().getIsAlreadyCompleted()){

            Observer<Response<SharedInstanceResponse>> instanceResponseObserver = new Observer<Response<SharedInstanceResponse>>() {
                @Override
                public void onChanged(Response<SharedInstanceResponse> instanceResponseResponse) {

                    if(instanceResponseResponse != null && instanceResponseResponse.isSuccessful() && instanceResponseResponse.body() != null){
                        // checkInstanceIdExists may itself fill instanceClientId from the intent
                        // or the database, so a local instance found only in storage still counts.
                        if(checkInstanceIdExists() && instanceResponseResponse.body().getClientId() != null && !instanceResponseResponse.body().getClientId().isEmpty()){
                            // Only differing ids rewrite the local instance row. Equal ids skip
                            // the rewrite and go straight to the answer and document merge.
                            if(!compareLocalInstanceIdAndServerInstanceId(instanceClientId, instanceResponseResponse.body().getClientId())){
                                updateLocalInstanceTableForJobAlreadyCompletedOnServer(instanceStatusResponseResponse.body(), instanceResponseResponse.body().getClientId(), instanceResponseResponse.body().getStatusResponse().getInstanceId().toString(), instanceStatusResponseResponse.body().getCompletedDate(), instanceStatusResponseResponse.body().getPercentageComplete().toString());
                            }

                            // Both merges receive the server's client id first and the local id
                            // second. At this point instanceClientId is still the local id,
                            // because it is reassigned just below.
                            new UpdateLocalDatabaseValuesForAnswers(sqLiteHelper, myApplication,
                                    instanceResponseResponse.body(), instanceResponseResponse.body().getClientId(),
                                    instanceClientId, String.valueOf(myApplication.projectIdSelected), myApplication.currentTemplateId,
                                    myApplication.jobLocationId);

                            new UpdateLocalDatabaseValuesForDocuments(sqLiteHelper, myApplication, instanceResponseResponse.body(),
                                    instanceResponseResponse.body().getClientId(), instanceClientId, String.valueOf(myApplication.projectIdSelected),
                                    myApplication.currentTemplateId, myApplication.jobLocationId);

                            // The instance, now under the server's id, is marked as sent and
                            // complete, then TransmitReport opens.
                            instanceClientId = instanceResponseResponse.body().getClientId();
                            moveToTransmitPageAndStartSendingInstance();
                        }else {
                            // With no local instance, or no client id from the server, the user is
                            // told the job is complete and leaves for MainMenu.
                            showInstanceAlreadyCompletedDialog(null, null);
                        }
                    }

                    // The counts are refreshed from the merged rows only when this observer is
                    // the one that closes the progress dialog.
                    if (sharedJobDialog.isShowing()) {
                        sharedJobDialog.dismiss();
                        showStatusOnBtnTextviews(false);
                    }
                }
            };

            // Cleared before the check below so that a completed instance never also gets the
            // in-progress merge observer.
            serverInstanceUpdatedDateIsGreater = false;

            jobVisitViewModel.getSharedInstanceResponse().observe(this, instanceResponseObserver);
        }

        // In-progress path: the server holds newer data for this job, and the observer either
        // adopts the server instance or moves the local data onto it.
        if(serverInstanceUpdatedDateIsGreater) {
            Observer<Response<SharedInstanceResponse>> instanceResponseObserver = new Observer<Response<SharedInstanceResponse>>() {
                @Override
                public void onChanged(Response<SharedInstanceResponse> instanceResponseResponse) {

                    if (instanceResponseResponse != null) {
                        // No local instance: a row is created from the server's data and adopted,
                        // and the answers, comments and documents are stored under that id, which
                        // is passed as both the new and the old id.
                        if (!checkInstanceIdExists() ) {
                            if(instanceResponseResponse.body() != null && instanceResponseResponse.body().getClientId() != null && !instanceResponseResponse.body().getClientId().isEmpty()){
                                // The row uses the server's original start date, sync flag "true"
                                // and the server instance id, unlike createNewInstanceId, which
                                // stamps the current time and no server id.
                                setInstanceTableFromSharedApi(instanceResponseResponse.body().getOriginalStartedOn(), instanceResponseResponse.body().getClientId(), "true", instanceResponseResponse.body().getStatusResponse().getInstanceId().toString());
                                instanceClientId = instanceResponseResponse.body().getClientId();
                                new UpdateLocalDatabaseValuesForAnswers(sqLiteHelper, myApplication,instanceResponseResponse.body(),
                                        instanceResponseResponse.body().getClientId(), instanceClientId, String.valueOf(myApplication.projectIdSelected),
                                        myApplication.currentTemplateId, myApplication.jobLocationId);

                                new UpdateLocalDatabaseValuesForComments(sqLiteHelper, myApplication, instanceResponseResponse.body(),
                                        instanceResponseResponse.body().getClientId(), instanceClientId, String.valueOf(myApplication.projectIdSelected),
                                        myApplication.currentTemplateId, myApplication.jobLocationId);

                                new UpdateLocalDatabaseValuesForDocuments(sqLiteHelper, myApplication, instanceResponseResponse.body(), instanceResponseResponse.body().getClientId(),
                                        instanceClientId, String.valueOf(myApplication.projectIdSelected), myApplication.currentTemplateId,
                                        myApplication.jobLocationId);
                            }

                        } else {
                            // A local instance exists: the local row is renamed to the server id
                            // when the two differ, and the stored data is moved over afterwards.
                            if(instanceResponseResponse.body() != null && instanceResponseResponse.body().getClientId() != null && !instanceResponseResponse.body().getClientId().isEmpty()) {

                                if (!compareLocalInstanceIdAndServerInstanceId(instanceClientId, instanceResponseResponse.body().getClientId())) {
                                    updateLocalInstanceIdInDatabaseFromServer(instanceResponseResponse.body().getClientId(), instanceResponseResponse.body().getId(), instanceResponseResponse.body().getStatusResponse().getPercentageComplete().toString());
                                }

                                // The old id is kept because the field is overwritten next, and
                                // the three moves need both ids: new first, previous second.
                                String previousInstanceClientId = instanceClientId;

                                instanceClientId = instanceResponseResponse.body().getClientId();

                                //Move the local answers, comments and documents over to the instanceClientId from the server
                                new UpdateLocalDatabaseValuesForAnswers(sqLiteHelper, myApplication, instanceResponseResponse.body(),
                                        instanceClientId, previousInstanceClientId, String.valueOf(myApplication.projectIdSelected),
                                        myApplication.currentTemplateId, myApplication.jobLocationId);

                                new UpdateLocalDatabaseValuesForComments(sqLiteHelper, myApplication, instanceResponseResponse.body(),
                                        instanceClientId, previousInstanceClientId, String.valueOf(myApplication.projectIdSelected),
                                        myApplication.currentTemplateId, myApplication.jobLocationId);

                                new UpdateLocalDatabaseValuesForDocuments(sqLiteHelper, myApplication, instanceResponseResponse.body(), instanceClientId,
                                        previousInstanceClientId, String.valueOf(myApplication.projectIdSelected), myApplication.currentTemplateId,
                                        myApplication.jobLocationId);
                            }
                        }
                    }

                    if (sharedJobDialog.isShowing()) {
                        sharedJobDialog.dismiss();
                        showStatusOnBtnTextviews(false);
                    }
                }
            };

            jobVisitViewModel.getSharedInstanceResponse().observe(this, instanceResponseObserver);
        }
    }


    /**
     * Builds a new local instance row for a shared job. The job name joins the store number and
     * both address lines with spaces; for example "17", "12 Elm St" and "Austin TX" give "17 12
     * Elm St Austin TX", and a null part appears as the text "null".
     */
    private void setInstanceTableFromSharedApi(String instanceStartDate, String instanceClientId, String flag, String instanceServerId){
        String jobName = myApplication.jobStoreNumber +" "+ myApplication.addressFirstLineSelected+" "+myApplication.addressSecondLineSelected;
        sqLiteHelper.setInstanceTable(jobName, myApplication.jobLocationId, myApplication.jobNameSelected,
                myApplication.userId, myApplication.currentTemplateId, myApplication.projectIdSelected, instanceStartDate,
                null, null, null, "false", "false", "false", false, instanceClientId,
                myApplication.jobStoreNumberShortVersion, "0", "false", "false", "false", "false", flag, instanceServerId);

    }

    /**
     * Brings the local copy in line with a server instance that is already completed. The local
     * id, taken from the field or else from the database, is renamed to the server id when they
     * differ. The row under the server id is then marked "Processing..." with the server's
     * completed date, and its documents are uploaded through JobInstanceUploader. The
     * instanceClientId parameter is the server id; the field, this.instanceClientId, holds the
     * local one.
     */
    private void updateLocalInstanceTableForJobAlreadyCompletedOnServer(InstanceStatusResponse instanceStatusResponseResponse, String instanceClientId, String instanceServerId, String completedDate, String percentageComplete){

        String localInstanceClientId = null;

        // The field wins over the database lookup; the lookup runs only when the field is null or
        // empty.
        if(this.instanceClientId != null && !this.instanceClientId.isEmpty()){
            localInstanceClientId = this.instanceClientId;
        }else {
            localInstanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
        }

        if(localInstanceClientId != null && !localInstanceClientId.isEmpty()) {
            //compare local & server instanceId's
            //if they match then we are okay - if they don't make local = server id
            if(instanceClientId != null && !instanceClientId.isEmpty()) {
                if (!compareLocalInstanceIdAndServerInstanceId(localInstanceClientId, instanceClientId)) {
                    sqLiteHelper.updateLocalInstanceValuesForCompletedInstanceFromInstanceResponse(localInstanceClientId, instanceClientId, instanceServerId, completedDate, percentageComplete, myApplication.userId);
                }
            }
        }

        // This runs even when no local instance was found, so the update targets the server id
        // whether or not a local row was renamed to it.
        sqLiteHelper.updateInstanceFlagsAfterSending(instanceClientId,
                tempId, myApplication.jobLocationId,
                myApplication.userId, "false",
                "Processing...", "false",
                "true", instanceStatusResponseResponse.getCompletedDate(), "", "0");

        // The instance is re-read under the server id so the uploader sees the flags written just
        // above.
        JobInstance mobjJobInst = sqLiteHelper.getInstanceObjectFromDB(instanceClientId, myApplication.userId);

        new JobInstanceUploader(sqLiteHelper, myApplication).sendDocumentsAndUpdateDB(mobjJobInst, false);

    }
    /**
     * Renames the local instance to the server's client id for a shared job in progress. It also
     * stores the server id and percentage complete, and passes null as the completed date, which
     * distinguishes it from the completed-instance update.
     */
    private void updateLocalInstanceIdInDatabaseFromServer(String instanceClientId, String instanceServerId, String percentageComplete){
        String localInstanceClientId = null;

        if(this.instanceClientId != null && !this.instanceClientId.isEmpty()){
            localInstanceClientId = this.instanceClientId;
        }else {
            localInstanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
        }

        if(localInstanceClientId != null && !localInstanceClientId.isEmpty()) {
            //compare local & server instanceId's
            //if they match then we are okay - if they don't make local = server id
            if(instanceClientId != null && !instanceClientId.isEmpty()) {
                if (!compareLocalInstanceIdAndServerInstanceId(localInstanceClientId, instanceClientId)) {
                    sqLiteHelper.updateLocalInstanceValuesForCompletedInstanceFromInstanceResponse(localInstanceClientId, instanceClientId, instanceServerId, null, percentageComplete, myApplication.userId);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive string equality. The first argument must not be null; every caller
     * checks it first.
     */
    private boolean compareLocalInstanceIdAndServerInstanceId(String instanceClientId, String instanceClient){

        return instanceClientId.equals(instanceClient);
    }

    /**
     * Returns false unless the server sent a non-empty last-updated date and a positive project id
     * and a location id are set. Otherwise the comparison is made by
     * GetLocalLastUpdatedDateAndCompareToServer against the local data for this template and
     * location.
     */
    private Boolean compareLocalLastUpdatedDateToServer(Response<InstanceStatusResponse> instanceStatusResponseResponse){

        Log.i(TAG, "compareLocalLastUpdatedDateToServer: ************************");
        Boolean response = false;

        if(instanceStatusResponseResponse.body().getLastUpdatedDate() != null && !instanceStatusResponseResponse.body().getLastUpdatedDate().isEmpty()){

            if(myApplication != null && myApplication.projectIdSelected > 0 && myApplication.jobLocationId != null){
                GetLocalLastUpdatedDateAndCompareToServer getLastUpdatedDateAndCompareToServer = new GetLocalLastUpdatedDateAndCompareToServer(sqLiteHelper, myApplication, instanceStatusResponseResponse.body().getLastUpdatedDate(), String.valueOf(myApplication.projectIdSelected), tempId, myApplication.jobLocationId);
                response = getLastUpdatedDateAndCompareToServer.isLastUpdatedDateGreaterOnServer();
            }

        }

        Log.i(TAG, "compareLocalLastUpdatedDateToServer: ************************"+response);

        return response;
    }


    /**
     * Marks the current instanceClientId as complete, sent and "In Queue", stamped with the
     * current time, then opens TransmitReport without finishing this screen. Callers must set
     * instanceClientId before calling, as the completed-merge observer does.
     */
    private void moveToTransmitPageAndStartSendingInstance(){
        setInstanceTable("true", "true", "false", "true", "In Queue");
        Intent intentSend = new Intent(this, TransmitReport.class);
        startActivity(intentSend);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("INSTANCE_ID", instanceClientId);

        if(myApplication != null && myApplication.userId != null && !myApplication.userId.isEmpty()){
            outState.putString("USER_ID", myApplication.userId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Object tempObject;
        String tempString = "";

        // Now get the old values back
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("INSTANCE_ID")) {
                tempObject = savedInstanceState.get("INSTANCE_ID");
                if (tempObject != null) {
                    tempString = tempObject.toString();
                    if (tempString != null && !tempString.isEmpty())
                        instanceClientId = tempString;
                }
            }

            tempString = savedInstanceState.getString("USER_ID", "");
            if(tempString != null && !tempString.isEmpty()){
                myApplication.userId = tempString;
                // The crash reporter's user id is reset as well, because the application object
                // may have been recreated without it.
                MyApplication.crashlytics.setUserId(myApplication.userId);
            }
        }
    }


    /**
     * Answers whether the job has been started here, and as a side effect fills instanceClientId,
     * first from the JOB_CLIENT_ID extra and then from the database when template, location and
     * user are all known. It never creates an id.
     */
    private boolean checkInstanceIdExists(){
        if(instanceClientId == null || instanceClientId.isEmpty())
            instanceClientId = getIntent().getStringExtra("JOB_CLIENT_ID");

        if(instanceClientId == null || instanceClientId.isEmpty()){
            if(myApplication != null && myApplication.currentTemplateId != null && !myApplication.currentTemplateId.isEmpty()
                    && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                    myApplication.userId != null && !myApplication.userId.isEmpty())
                instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
        }

        if(instanceClientId != null && !instanceClientId.isEmpty())
            return true;
        else return false;
    }

    /**
     * Makes sure an instance exists, creating one if needed, so the photo screen always receives a
     * JOB_CLIENT_ID; then this screen is closed.
     */
    private void startJobPhotos(){

        createNewInstanceId();

        binding.includedJobVisitLayout.jobVisitPhotos.setBackgroundResource(hoverDrawable);

        // The scene transition needs this activity's window, and the options bundle travels with
        // the intent.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowJobVisit.this);

        Intent intent = new Intent(ShowJobVisit.this, JobVisitPhotos.class);
        intent.putExtra("JOB_CLIENT_ID", instanceClientId);
        startActivity(intent, options.toBundle());
        // finish() drops this screen from the back stack, so leaving the photo screen does not
        // return here.
        finish();
    }

    /**
     * Same flow as startJobPhotos. CLASS_NAME "ShowJobVisit" is passed so CommentActivity knows
     * which screen opened it.
     */
    private void startJobComments(){
        createNewInstanceId();

        binding.includedJobVisitLayout.commentsJobVisit.setBackgroundResource(hoverDrawable);

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowJobVisit.this);

        Intent intent = new Intent(ShowJobVisit.this, CommentActivity.class);
        intent.putExtra("JOB_CLIENT_ID", instanceClientId);
        intent.putExtra("CLASS_NAME", "ShowJobVisit");
        startActivity(intent, options.toBundle());
        finish();
    }

    /**
     * An existing signature opens SignatureConfirmation, and a missing one opens
     * SignatureActivity. The instance is created first so either screen gets an id.
     */
    private void startSignature(){
        createNewInstanceId();
        try {
            binding.includedJobVisitLayout.signatureJobVisit.setBackgroundResource(hoverDrawable);
            Bitmap b = null;

            // Decoding decides which screen opens: a file that decodes to a bitmap leads to
            // confirmation, while no document, no path or a file that does not decode leads to
            // capture.
            if(signatureDocumentObj != null && signatureDocumentObj.documentLocation != null)
                b = BitmapFactory.decodeFile(signatureDocumentObj.documentLocation);

            if (b != null) {
                b = Bitmap.createScaledBitmap(b, b.getWidth(), b.getHeight(), true);

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowJobVisit.this);

                Intent intent = new Intent(ShowJobVisit.this, SignatureConfirmation.class);
                intent.putExtra("FILE_PATH", signatureDocumentObj.documentLocation);
                intent.putExtra("DOC_ID", String.valueOf(signatureDocumentObj.Id));
                // Besides the path and the document id, the whole signature document is passed as
                // an extra.
                intent.putExtra("SIGNATURE_OBJECT", signatureDocumentObj);
                intent.putExtra("JOB_CLIENT_ID", instanceClientId);
                startActivity(intent, options.toBundle());
                finish();
            } else {

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowJobVisit.this);

                Intent myIntent = new Intent(ShowJobVisit.this, SignatureActivity.class);
                myIntent.putExtra("JOB_CLIENT_ID", instanceClientId);
                startActivity(myIntent, options.toBundle());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance if needed, then calls showStatusOnBtnTextviews(true). That starts
     * LoadJobInstance with shouldStartJob set, and the question pager opens once the answers are
     * loaded. The button is highlighted and returns to its normal look after 200 ms.
     */
    private void startJob(){
        if(instanceClientId != null && !instanceClientId.isEmpty()){

        }

        createNewInstanceId();

        binding.includedJobVisitLayout.takeJobVisit.setBackgroundResource(hoverDrawable);
        showStatusOnBtnTextviews(true);

        setGrayBtnDrawable(binding.includedJobVisitLayout.takeJobVisit);
    }

    /**
     * Asks for storage and both location permissions together whenever any one of them is not
     * granted; a checkSelfPermission result of 0 means granted. The request is asynchronous, and
     * the caller goes on without waiting for the answer.
     */
    public void requestPermissions() {
        int fineLocationPermissionInt = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionInt = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (fineLocationPermissionInt != 0
                || coarseLocationPermissionInt != 0
                || writeExternalStorage !=0 ) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Prompt for a shared job that another user has already started. Continue brings back the
     * blocking spinner and starts the job, and LoadJobInstance closes that spinner when loading
     * ends. Cancel only closes the prompt.
     */
    private void showInstanceAlreadyStartedDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        Button dialogBtnOK = (Button) dialog.findViewById(R.id.btn_dialog_2);
        dialogBtnOK.setText(R.string.btn_text_continue);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_1);
        btnCancel.setText(R.string.btn_text_cancel);

        Button btnTitle = (Button) dialog.findViewById(R.id.dialog_title);
        btnTitle.setText(R.string.login_error_message);
        TextView text = (TextView) dialog.findViewById(R.id.tv_message);
        text.setText(R.string.instance_already_started_msg);

        dialogBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity and dialog checks keep a late tap from acting on a destroyed window
                // or on a dialog that is already gone.
                if (!isDestroyed() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    sharedJobDialog.setMessage("Getting shared instance...");
                    sharedJobDialog.setCancelable(false);
                    sharedJobDialog.show();
                    executeUserChoice(START_JOB);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDestroyed()  && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // A dialog is shown only while the activity is not finishing, since showing one on a
        // finishing activity can fail.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Tells the user the job was already completed on the server. The only button, OK, finishes
     * this screen and opens MainMenu; Cancel is hidden.
     */
    private void showInstanceAlreadyCompletedDialog(String fvDocFilePath, String fvDocName){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogs_layout);
        dialog.setCancelable(false);
        Button dialogBtnOK = (Button) dialog.findViewById(R.id.btn_dialog_1);
        dialogBtnOK.setText(R.string.ok_text);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_2);
        btnCancel.setText(R.string.btn_text_cancel);
        btnCancel.setVisibility(View.GONE);

        Button btnTitle = (Button) dialog.findViewById(R.id.dialog_title);
        btnTitle.setText(R.string.login_error_attention);
        TextView text = (TextView) dialog.findViewById(R.id.tv_message);
        text.setText(R.string.instance_already_complete_msg);

        dialogBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDestroyed() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    //Take you to home instead
                    Intent myIntent = new Intent(ShowJobVisit.this, MainMenu.class);
                    startActivity(myIntent);
                    finish();

                }
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Proximity warning: Proceed runs the chosen action anyway, and Cancel drops it. The message
     * is HTML, and Linkify turns URLs, emails, phone numbers and addresses into links that
     * LinkMovementMethod makes tappable.
     */
    private void showCustomDialog(String msgAction, String text){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogs_layout);

        Button dialogBtnOk = (Button) dialog.findViewById(R.id.btn_dialog_1);
        dialogBtnOk.setText(R.string.btn_text_proceed);
        Button btnCancelDialog = (Button) dialog.findViewById(R.id.btn_dialog_2);
        btnCancelDialog.setText(R.string.btn_text_cancel);

        Button btnTitle = (Button) dialog.findViewById(R.id.dialog_title);
        btnTitle.setText(R.string.login_error_caution);

        TextView messageTextview = (TextView) dialog.findViewById(R.id.tv_message);
        Spanned spanned = Html.fromHtml(text);
        SpannableString string = new SpannableString(spanned);
        Linkify.addLinks(string, Linkify.ALL);
        messageTextview.setText(string);
        messageTextview.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextview.setClickable(true);

        dialogBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDestroyed() && dialog != null && dialog.isShowing()) {
                    // The action runs before dismiss. Actions that call finish() still let the
                    // dialog close, because dismiss follows on the same click.
                    executeUserChoice(msgAction);
                    dialog.dismiss();
                }
            }
        });

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the action undone; the user must tap the button again to retry.
                dialog.dismiss();
            }
        });

        if (!isFinishing()   ) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location settings are parsed from any returned intent, but the result is not used, so
        // every request code gets the same handling.
        LocationSettingsStates.fromIntent(data);
    }

    /**
     * Distance check before a first action on a job with coordinates. jobLatLong must be
     * "lat,long"; for example "33.1,-96.8" is parsed into the target point, while a value with no
     * comma or with non-numeric parts throws inside the listener and the action does not run. A
     * null last location or a distance within the limit runs the action directly. A greater
     * distance shows the proximity dialog first.
     */
    private void getUserLocation(String msgAction){
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == 0){
            // getLastLocation returns a cached fix and does not request a new one, so it can be
            // stale or null.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Location locationToCompareTo = new Location("");//provider name is unecessary
                                String[] splitLatAndLong = jobVisitViewModel.jobLatLong.split(",");

                                locationToCompareTo.setLatitude(Double.parseDouble(splitLatAndLong[0]));
                                locationToCompareTo.setLongitude(Double.parseDouble(splitLatAndLong[1]));

                                // Location.distanceTo returns meters as a float, and the cast
                                // truncates; for example 1609.9 becomes 1609.
                                totalDistance = (int) location.distanceTo(locationToCompareTo);

                                // Example: a setting of 3 gives 3 × 1609 = 4827 meters, so a
                                // device 5000 m away gets the warning while one 4827 m away does
                                // not.
                                if (myApplication != null && myApplication.minWorkDistanceInMiles > 0) {
                                    minDistanceInMeters = myApplication.minWorkDistanceInMiles * MIN_WORK_DISTANCE_IN_METERS;
                                } else {
                                    minDistanceInMeters = MIN_WORK_DISTANCE_IN_METERS;
                                }
                                if (totalDistance > minDistanceInMeters) {
                                    showCustomDialog(msgAction, getResources().getString(R.string.proximity_message));
                                }else{
                                    executeUserChoice(msgAction);
                                }
                            }else{
                                // Without a known device location no distance can be measured, so
                                // the action proceeds without a warning.
                                executeUserChoice(msgAction);
                            }
                        }
                    });
        }else{
            // Without location permission the action does not run on this tap; the user must tap
            // again after granting it.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Dispatches one of the four action constants. Any other string does nothing, and a null
     * string would throw, because a switch on a String calls hashCode on it.
     */
    private void executeUserChoice(String choice){
        switch (choice){
            case START_JOB:
                startJob();
                break;
            case JOB_PHOTOS:
                startJobPhotos();
                break;
            case JOB_COMMENTS:
                startJobComments();
                break;
            case SIGNATURE:
                startSignature();
                break;
        }
    }

    /**
     * Restores the button's main-menu background 200 ms later on the thread that created the
     * Handler, here the main thread, so the highlight is briefly visible.
     */
    private void setGrayBtnDrawable(final View v){

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                v.setBackgroundResource(davacoMainMenuBtn);
            }
        };

        handler.postDelayed(runnable, 200);
    }

    /**
     * Writes the send flag, button status, completion flag and sent flag for the given instance,
     * with a null completed date and the given signature path. Any failure, including a null
     * instance inside the try, is only logged.
     */
    private void setInstanceStatusFlag(JobInstance instanceObj, String sendFlag, String buttonStatus, String instanceComplete, String instanceSend, boolean shouldSendSignatureData, String signatureDocPath){
        try {
            sqLiteHelper.updateInstanceFlagsAfterSending(String.valueOf(instanceObj.instanceClientId),
                    instanceObj.instanceTemplateId,
                    instanceObj.instanceLocationId,
                    myApplication.userId, sendFlag, buttonStatus, instanceComplete,
                    instanceSend, null, signatureDocPath);

        }catch (Exception e){
                e.printStackTrace();
            }
        }

    /**
     * Checks every enabled task against the stored answers and shows one error dialog for the
     * first kind of gap found. Question and photo gaps come first, and a missing required
     * signature is checked only when there are none. Returns true only when nothing is missing;
     * any exception while gathering data returns false with no dialog.
     */
    private boolean verifyAllTasksHaveAnswers() {
        boolean completed = true;

        int totalQuestionCounter = 0;
        int totalPhotoCounter = 0;
        int signatureRequired = 0;

        try {
            incompleteJobTasks = new ArrayList<JobTask>();
            HashMap<String, Answer> mapAnswers = new HashMap<String, Answer>();

            // The completed-flag list is fetched only when all ids are present. The answer query
            // below runs regardless, and if it fails the catch returns false.
            if (myApplication != null && tempId != null && !tempId.isEmpty()
                    && instanceClientId != null && !instanceClientId.isEmpty()
                    && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                    myApplication.userId != null && !myApplication.userId.isEmpty())
                answerList = sqLiteHelper.checkAnswerCompletedFlag(tempId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

            List<Answer> answerObject = sqLiteHelper.getAnswerObjectFromDB(tempId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

            for (int counter = 0; counter < answerObject.size(); counter++) {
                // Answers are keyed by question id joined with set number, so repeated sets of the
                // same question stay apart; for example question 42 in set 3 gives "423". The task
                // lookups below build their keys the same way.
                mapAnswers.put(String.valueOf(answerObject.get(counter).questionId) + answerObject.get(counter).setNumber, answerObject.get(counter));
            }

            // Per task: no stored answer, an empty value or an answer flagged incomplete adds a
            // task gap. A required photo with no documents adds a photo gap, and for a completed
            // answer only the photo gap is counted.
            for (int counter = 0; counter < TaskHelper.getEnabledTasks().size(); counter++) {
                JobTask task = TaskHelper.getEnabledTasks().get(counter);
                if (!mapAnswers.containsKey(task.id+task.setNumber)) {
                    incompleteJobTasks.add(task);
                    totalQuestionCounter++;
                    if (task.photoRequired)
                        totalPhotoCounter++;
                    continue;
                } else if (mapAnswers.containsKey(task.id+task.setNumber)) {

                    Answer answerForATask = mapAnswers.get(task.id+task.setNumber);
                    // Tasks with data type "31" are skipped once an answer row exists, whatever
                    // its value.
                    if (task.dataTypeId.equals("31")){
                        continue;
                    }else if (answerForATask != null) {
                        if (answerForATask.Value != null && !answerForATask.Value.isEmpty()) {
                            if (answerForATask.isAnswerComplete.equals("false")) {
                                incompleteJobTasks.add(task);
                                totalQuestionCounter++;
                                if (task.photoRequired){
                                    if(answerForATask.documentCount <= 0){
                                        totalPhotoCounter++;
                                    }
                                }
                            } else {
                                // A completed answer still needs the photo its task requires.
                                if (task.photoRequired){
                                    if(answerForATask.documentCount <= 0){
                                        incompleteJobTasks.add(task);
                                        totalPhotoCounter++;
                                    }
                                }
                            }
                        }else{
                            incompleteJobTasks.add(task);
                            totalQuestionCounter++;
                            if (task.photoRequired){
                                if(answerForATask.documentCount <= 0){
                                    totalPhotoCounter++;
                                }
                            }
                        }
                    }
                }
            }

            //lets check if the signature is required
            if (sqLiteHelper.isSignatureRequired(myApplication.currentTemplateId, myApplication.userId)) {
                signatureDocumentObj = sqLiteHelper.getSignatureDataFromDocumentTable(myApplication.currentTemplateId, myApplication.jobLocationId,
                        myApplication.userId, instanceClientId);
                if (signatureDocumentObj == null || signatureDocumentObj.documentLocation == null) {
                    signatureRequiredMessage = "Signature is required for this Job";
                    // Marker value that the dialog selection below compares against.
                    signatureRequired = 12345;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
        // Example: 2 unanswered tasks and 1 missing photo give "You have not answered 2 tasks."
        // followed by "You have not taken 1 photos." A missing signature alone opens the "Take
        // Signature" dialog.
        if(totalQuestionCounter > 0  && totalPhotoCounter > 0){
            completed = false;
            displayErrCancel("Error", "You have not answered " + totalQuestionCounter + " tasks. \n\n You have not taken " + totalPhotoCounter + " photos.", 0, "Navigate");
        }else if(totalQuestionCounter > 0  && totalPhotoCounter <= 0){
            completed = false;
            displayErrCancel("Error", "You have not answered " + totalQuestionCounter + " tasks.", 0, "Navigate");
        }else if(totalQuestionCounter <= 0 && totalPhotoCounter  > 0){
            completed = false;
            displayErrCancel("Error", "You have not taken " + totalPhotoCounter + " photos.", 0, "Navigate");
        }else if(signatureRequired == 12345){
            displayErrCancel("Error", signatureRequiredMessage, 0, "Take Signature");
            completed = false;
        }
        } catch (Exception e) {
            e.printStackTrace();
            completed =  false;
        }
        return completed;
    }

    /**
     * Error dialog with a cancel button and one action. The label "Take Signature" opens signature
     * capture and finishes this screen; any other label opens JobNavigation with the incomplete
     * tasks and the instance id, and this screen stays open. The icon argument is not applied to
     * the dialog.
     */
    public void displayErrCancel(String title, String message, int icon, final String buttontext) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(ShowJobVisit.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(buttontext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(buttontext.equals("Take Signature")){
                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowJobVisit.this);

                                Intent myIntent = new Intent(ShowJobVisit.this, SignatureActivity.class);
                                myIntent.putExtra("JOB_CLIENT_ID", instanceClientId);
                                startActivity(myIntent, options.toBundle());
                                finish();
                            }else {
                            Intent intent = new Intent(ShowJobVisit.this, JobNavigation.class);
                            //Added Incomplete Job Tasks
                            intent.putExtra("INCOMPLETE_QUESTIONS", incompleteJobTasks);

                                intent.putExtra("JOB_CLIENT_ID", instanceClientId);
                            startActivity(intent);
                        }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {
            // A failure while building or showing the dialog is only logged.
            Log.i(TAG, ex.getMessage());
        }
    }

    /**
     * Job-info dialog opened from the drawer, filled from the view-model fields that
     * setViewModelData prepared; Close only dismisses it.
     */
    private void showCustomDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_job_info_dialog);

        Button dialogBtnOk = (Button) dialog.findViewById(R.id.btn_dialog_1);//close

        TextView jobName = (TextView) dialog.findViewById(R.id.tv_dialog_job_name);
        TextView tvProjNo = (TextView) dialog.findViewById(R.id.tv_dialog_job_proj_id);
        TextView tvStoreNum = (TextView) dialog.findViewById(R.id.tv_dialog_job_store_num);
        TextView tvAddressLineOne = (TextView) dialog.findViewById(R.id.tv_dialog_job_addressLine1);
        TextView tvAddressLineTwo = (TextView) dialog.findViewById(R.id.tv_dialog_job_addressLine2);

        jobName.setText(jobVisitViewModel.jobName);
        tvProjNo.setText("Project#: " + jobVisitViewModel.jobProjId);
        tvStoreNum.setText("Store#: " + jobVisitViewModel.jobStoreNum);
        tvAddressLineOne.setText(jobVisitViewModel.jobAddressFirstLine);
        tvAddressLineTwo.setText(jobVisitViewModel.jobAddressSecondLine);

        dialogBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isDestroyed() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (!isFinishing()   ) {
            dialog.show();
        }
    }

    /**
     * Each view-model field prefers its intent extra and falls back to the MyApplication value. A
     * field with neither keeps what it had before. Job coordinates may also come from the database
     * by project, location and user.
     */
    private void setViewModelData(){
        if(extras != null && extras.containsKey("PROJECT_ID")){
            jobVisitViewModel.jobProjId = extras.getString("PROJECT_ID", String.valueOf(myApplication.projectIdSelected));
        }else if(myApplication.projectIdSelected > 0){
            jobVisitViewModel.jobProjId = String.valueOf(myApplication.projectIdSelected);
        }

        if(extras != null && extras.containsKey("LAT_LONG")){
            jobVisitViewModel.jobLatLong = extras.getString("LAT_LONG");
        }else if(myApplication != null && myApplication.projectIdSelected > 0 && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                myApplication.userId != null && !myApplication.userId.isEmpty()){
            String latLong = sqLiteHelper.getProjectLatLong(myApplication.projectIdSelected, myApplication.jobLocationId, myApplication.userId);
            // An empty lookup result leaves jobLatLong as it was, so the distance check is skipped
            // when nothing else set it.
            if(latLong != null && !latLong.isEmpty())
                jobVisitViewModel.jobLatLong = latLong;
        }

        if(extras != null && extras.containsKey("JOB_STORE_NUMBER")){
            jobVisitViewModel.jobStoreNum = extras.getString("JOB_STORE_NUMBER");
        }else if(myApplication.jobStoreNumberShortVersion != null){
            jobVisitViewModel.jobStoreNum = myApplication.jobStoreNumberShortVersion;
        }

        if(extras != null && extras.containsKey("ADDRESS_FIRST_LINE")){
            jobVisitViewModel.jobAddressFirstLine = extras.getString("ADDRESS_FIRST_LINE");
        }else if(myApplication.addressFirstLineSelected != null){
            jobVisitViewModel.jobAddressFirstLine = myApplication.addressFirstLineSelected;
        }

        if(extras != null && extras.containsKey("ADDRESS_SECOND_LINE")){
            jobVisitViewModel.jobAddressSecondLine = extras.getString("ADDRESS_SECOND_LINE");
        }else if(myApplication.addressSecondLineSelected != null){
            jobVisitViewModel.jobAddressSecondLine = myApplication.addressSecondLineSelected;
        }

        if(extras != null && extras.containsKey("JOB_NAME")){
            jobVisitViewModel.jobName = extras.getString("JOB_NAME");
        }else if(myApplication.jobNameSelected != null){
            jobVisitViewModel.jobName = myApplication.jobNameSelected;
        }
    }

    /**
     * Writes the header views from the view model, so it must run after setViewModelData.
     */
    private void showFVData() {

        binding.includedJobVisitLayout.titleFv.setText(jobVisitViewModel.jobName);
        binding.includedJobVisitLayout.storeNumberFv.setText("Store# " + jobVisitViewModel.jobStoreNum);
        binding.includedJobVisitLayout.addressTextFv.setText(jobVisitViewModel.jobAddressFirstLine);
        binding.includedJobVisitLayout.cityStateZipFv.setText(jobVisitViewModel.jobAddressSecondLine);
    }

    /**
     * Example for the name line: job name "Audit" and tempId "7" give "Audit(7)".
     */
    private void showJobDataOnDialog() {

        tvProjectNo.setText("\nProject# " + jobVisitViewModel.jobProjId);
        tvStoreNo.setText("Store #" + jobVisitViewModel.jobStoreNum);
        tvAddressFirstLine.setText(jobVisitViewModel.jobAddressFirstLine);
        tvAddressSecondLine.setText(jobVisitViewModel.jobAddressSecondLine);
        tvJobName.setText(jobVisitViewModel.jobName + "(" + tempId +")");
    }

    /**
     * Order matters: views first, then the intent's ids, then the database fallback for the
     * instance id, the signature label and the counts, each of which reads the ids set before it.
     */
    private void init() {

        addDrawerLayout();

        getIntentData();

        getInstanceClientIdFromDB();
        // The instance is found first, so a stored signature shows on the button.
        setSignatureButtonText();
        showStatusOnBtnTextviews(false);
    }

    /**
     * Redraws the task, photo and comment counts. When isStartJobBtn is true and an instance
     * exists, the question pager also opens after loading.
     */
    private void showStatusOnBtnTextviews(boolean isStartJobBtn){

        /* if job already started or job just clicked, show it's status on takeJobBtn
            similarly show doc count and jobComment counts etc.
        */
        showTotalNumberOfAnswersAndQuestions(isStartJobBtn);

        int docCount = 0;

        // Photos are counted only when the instance, template, location and user are all known;
        // otherwise the button shows 0.
        if(instanceClientId != null && !instanceClientId.isEmpty() && myApplication != null && myApplication.currentTemplateId!= null && !myApplication.currentTemplateId.isEmpty()
                 && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() && myApplication.userId != null && !myApplication.userId.isEmpty())
            docCount = sqLiteHelper.getFVDocCountFromDB(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

        binding.includedJobVisitLayout.fvBtnFvPhotos.setText(String.valueOf(docCount));

        if(instanceClientId != null && !instanceClientId.isEmpty() && myApplication != null && myApplication.userId!= null && !myApplication.userId.isEmpty()){
            jobCommentCount = sqLiteHelper.getInstanceJobCommentCountFromDB(myApplication.userId, instanceClientId, null);
        }
        binding.includedJobVisitLayout.tvJobComment.setText(String.valueOf(jobCommentCount));    }

    /**
     * Loads the template's tasks into the helper caches. A started job goes through the
     * asynchronous LoadJobInstance; a job not yet started shows "0/N" at once, for example "0/12",
     * and an alert when there are no tasks.
     */
    private void showTotalNumberOfAnswersAndQuestions(boolean shouldStartJob) {

        if(myApplication != null && tempId != null && !tempId.isEmpty() && myApplication.userId != null  && !myApplication.userId.isEmpty()) {
            sqLiteHelper.getTaskObjectFromDB(tempId, myApplication.userId);
            // a started job's sub-tasks load with its answers (LoadJobInstance)
            if (instanceClientId == null || instanceClientId.isEmpty())
                new ProcessJob(sqLiteHelper).loadTasks(tempId, myApplication.userId, myApplication.allTasksMyApp, myApplication.allConfigurableQuestionsMyApp);
        }

        if(instanceClientId != null && !instanceClientId.isEmpty()) {
            new LoadJobInstance(shouldStartJob).execute();
        }else {
            int size = TaskHelper.getEnabledTasks().size();

            binding.includedJobVisitLayout.fvBtnTakeJob.setText("0/"+ size);

            if (size <= 0) {
                showAlertDialog();
            }
        }
    }

    /**
     * Shows answered-over-total on the start button. The denominator is counted only when the
     * answer query runs, so missing ids or a null result give "0/0" and the log-out alert.
     */
    private void showCountOnTakeJobBtn(){
        int size = 0;
        int incomplete = 0;

        HashMap<String, Answer> mapAnswers = new HashMap<String, Answer>();

        if (myApplication != null && tempId != null && !tempId.isEmpty() && instanceClientId != null && !instanceClientId.isEmpty()
                && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                myApplication.userId != null && !myApplication.userId.isEmpty())
            answerList = sqLiteHelper.checkAnswerCompletedFlag(tempId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

        List<Answer> answerObject = null;
        if (myApplication != null && tempId != null && !tempId.isEmpty() && instanceClientId != null && !instanceClientId.isEmpty()
                && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                myApplication.userId != null && !myApplication.userId.isEmpty())
            answerObject = sqLiteHelper.getAnswerObjectFromDB(tempId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

        if (answerObject != null) {
            for (int counter = 0; counter < answerObject.size(); counter++) {
                // Keyed by question id alone, unlike verifyAllTasksHaveAnswers, so answers from
                // different sets of the same question collapse into the last one listed.
                mapAnswers.put(String.valueOf(answerObject.get(counter).questionId), answerObject.get(counter));
            }

            size = TaskHelper.getEnabledTasks().size();

            for (int counter = 0; counter < TaskHelper.getEnabledTasks().size(); counter++) {
                JobTask task = TaskHelper.getEnabledTasks().get(counter);
                // Tasks with no matching key fall through to the incomplete count below.
                if (mapAnswers.containsKey(task.id) ) {

                    if (!mapAnswers.containsKey(task.id)) {
                        continue;
                    }
                    Answer answerForATask = mapAnswers.get(task.id);
                    // a task without a stored answer object, or with a complete answer (and photo when required), is done
                    if (answerForATask == null || answerForATask.Value != null && !answerForATask.Value.isEmpty()
                            && (answerForATask.isAnswerComplete == null || !answerForATask.isAnswerComplete.equals("false"))
                            && (!task.photoRequired || answerForATask.documentCount > 0)) {
                        continue;
                    }
                }
                incomplete++;
            }
        }

        // Example: 10 enabled tasks with 3 incomplete show "7/10".
        int completedQues =  size - incomplete;

        binding.includedJobVisitLayout.fvBtnTakeJob.setText(completedQues +"/"+ size);

        if (size <= 0) {
            showAlertDialog();
        }
    }

        /**
         * Loads the started job's tasks and answers off the main thread behind a "Loading
         * questions..." spinner, then redraws the progress count and, when asked to, opens
         * TakeJobPagerActivity.
         */
        private class LoadJobInstance extends AsyncTask<Void, Void, Void> {
            /**
             * The spinner is built from the activity context when the task is created, and it is
             * shown in onPreExecute on the main thread.
             */
            private ProgressDialog dialog = new ProgressDialog(ShowJobVisit.this);
            boolean shouldStartJob;

            LoadJobInstance(boolean shouldTakeToQuestionsPage) {
                shouldStartJob = shouldTakeToQuestionsPage;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setMessage("Loading questions...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Runs on a worker thread and fills the MyApplication task and answer collections
                // that showCountOnTakeJobBtn and the question pager read afterwards.
                instantiateJobInstance();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The loading spinner is closed before any UI change, so a failed launch does not
                // leave it on screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // the spinner a shared job's Continue shows while the job loads; on other loads
                // it is the merge's, which refreshes the counts when it closes it
                if (shouldStartJob && sharedJobDialog.isShowing()) {
                    sharedJobDialog.dismiss();
                }

                // Counted after loading, so the button reflects the freshly loaded job.
                showCountOnTakeJobBtn();

                if (shouldStartJob) {

                    // The pager receives the template through both MyApplication and the TEMP_ID
                    // extra.
                    myApplication.currentTemplateId = tempId;
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(ShowJobVisit.this, R.anim.right_to_left, R.anim.do_nothing);

                    Intent myIntent = new Intent(ShowJobVisit.this, TakeJobPagerActivity.class);
                    myIntent.putExtra("TEMP_ID", tempId);
                    myIntent.putExtra("LOCATION_ID", myApplication.jobLocationId);
                    myIntent.putExtra("JOB_CLIENT_ID", instanceClientId);

                    startActivity(myIntent, options.toBundle());
                }
            }
        }


        /**
         * Builds a JobInstance keyed by template, location and client id and lets ProcessJob load
         * it into the shared MyApplication collections. Nothing happens without an instance id.
         */
        private void instantiateJobInstance() {
            if (instanceClientId != null && !instanceClientId.isEmpty()) {

                JobInstance instance = new JobInstance();
                instance.instanceTemplateId = tempId;
                instance.instanceLocationId = myApplication.jobLocationId;
                // UUID.fromString throws IllegalArgumentException for an id that is not in UUID
                // form; that exception would surface in the background task.
                instance.instanceClientId = UUID.fromString(instanceClientId);

                //Loading a Survey
                ProcessJob processJob = new ProcessJob(sqLiteHelper);

                // The answers container is created on first use so loadJob always receives a
                // non-null list.
                if (myApplication.jobAnswers == null || myApplication.jobAnswers.answers == null)
                    myApplication.jobAnswers = new Answers();

                processJob.loadJob(instance, myApplication.userId, myApplication.allTasksMyApp, myApplication.jobAnswers.answers, myApplication.allConfigurableQuestionsMyApp);
            }
        }


    /**
     * Shown when a template has no enabled tasks. Log out closes the app through MyApplication,
     * and Cancel leaves the user on this screen. The Material alert theme is used from API 21.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder =
                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle("Warning")
                .setMessage("Please log out and log back in to see the questions")
                .setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApplication.closeApp();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Finds the instance id from the field, then the intent, then the database; only when all
     * three are empty does it create a random UUID and insert a new local row with sync flag
     * "true". A failure is logged, and the id may still be set even if the insert failed.
     */
    private void createNewInstanceId() {

        if(instanceClientId == null || instanceClientId.isEmpty())
            instanceClientId = getIntent().getStringExtra("JOB_CLIENT_ID");

        try {
        if (instanceClientId == null || instanceClientId.isEmpty() ){
            if(myApplication != null && myApplication.currentTemplateId != null && !myApplication.currentTemplateId.isEmpty()
                    && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() &&
                    myApplication.userId != null && !myApplication.userId.isEmpty())
            instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
        }

        if (instanceClientId == null || instanceClientId.isEmpty()) {
            instanceClientId = String.valueOf(UUID.randomUUID());

            //instance entry is set
            setInstanceTable("true");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags the given instance for sending as incomplete and stamps it with the current local
     * time.
     */
    private void setInstanceTableForSendingIncomplete(String sendFlag, String completedFlag, String instanceClientId) {

        Calendar now = Calendar.getInstance();
        // The pattern produces local time with milliseconds and a numeric zone offset, such as
        // "…T14:05:09.123-0500".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String dateTime = dateFormat.format(now.getTime());

        sqLiteHelper.setFlagsToSendIncompleteJob(instanceClientId, myApplication.userId, completedFlag, sendFlag,
                dateTime);
    }


    /**
     * Writes the instance row for sending with the given flags and status. The same timestamp
     * fills two date positions, and the job name and start date are passed as null.
     */
    private void setInstanceTable(String sendFlag, String completedFlag, String completeFlag, String instanceSent, String btnStatus) {

        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String dateTime = dateFormat.format(now.getTime());

        String currentDate = dateTime;
        sqLiteHelper.setInstanceTableFromFieldVisit(null, myApplication.jobLocationId, myApplication.jobNameSelected,
                myApplication.userId, myApplication.currentTemplateId, myApplication.projectIdSelected, null,
                currentDate, null, dateTime, "false", instanceSent, "false", false, instanceClientId,
                myApplication.jobStoreNumberShortVersion, "0", sendFlag, completedFlag, "false", completeFlag, "false", "false", "0", btnStatus);
    }

    /**
     * Creates the local row for a new instance with the current time as its start date and the
     * same space-joined job name as setInstanceTableFromSharedApi.
     */
    private void setInstanceTable(String syncFlag) {

        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String dateTime = dateFormat.format(now.getTime());


        String currentDate = dateTime;
        String jobName = myApplication.jobStoreNumber +" "+ myApplication.addressFirstLineSelected+" "+myApplication.addressSecondLineSelected;
        sqLiteHelper.setInstanceTable(jobName, myApplication.jobLocationId, myApplication.jobNameSelected,
                myApplication.userId, myApplication.currentTemplateId, myApplication.projectIdSelected, currentDate,
                null, null, null, "false", "false", "false", false, instanceClientId,
                myApplication.jobStoreNumberShortVersion, "0", "false", "false", "false", "false", syncFlag, null);
    }

     /**
      * Shows "Yes" or "No" for a stored signature and adds " *" when the template requires one.
      * Without template and user ids, the signature is assumed to be required.
      */
     private void setSignatureButtonText() {

        boolean signatureRequired = true;
         if (myApplication != null && myApplication.currentTemplateId != null && !myApplication.currentTemplateId.isEmpty()
                 && myApplication.userId != null && !myApplication.userId.isEmpty()) {
            signatureRequired = sqLiteHelper.isSignatureRequired(myApplication.currentTemplateId, myApplication.userId);
         }

        // The signature document is looked up only when the instance is known. Otherwise the
        // previous signatureDocumentObj, if any, decides the label.
        if (myApplication != null && myApplication.currentTemplateId!= null && !myApplication.currentTemplateId.isEmpty()
                    && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty()
                    && instanceClientId != null && !instanceClientId.isEmpty()  &&  myApplication.userId!= null && !myApplication.userId.isEmpty())
            signatureDocumentObj = sqLiteHelper.getSignatureDataFromDocumentTable(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId, instanceClientId);

        if (signatureDocumentObj != null && signatureDocumentObj.documentLocation != null) {
            if (signatureRequired)
                binding.includedJobVisitLayout.fvBtnFvSignature.setText("Yes *");
            else
                binding.includedJobVisitLayout.fvBtnFvSignature.setText("Yes");
        } else {
            if (signatureRequired)
                binding.includedJobVisitLayout.fvBtnFvSignature.setText("No *");
            else
                binding.includedJobVisitLayout.fvBtnFvSignature.setText("No");
        }
    }

      /**
       * Reads TEMP_ID, CLASS_NAME and JOB_CLIENT_ID from the intent. A missing template id is
       * looked up by project, job name and user, and the result becomes
       * myApplication.currentTemplateId.
       */
      private void getIntentData() {
        extras = getIntent().getExtras();
        if (extras != null)
            tempId = extras.getString("TEMP_ID");

          if(extras != null  && extras.containsKey("CLASS_NAME")){
              className = getIntent().getExtras().get("CLASS_NAME").toString();
          }

        if(extras != null  && extras.containsKey("JOB_CLIENT_ID")){
          instanceClientId = getIntent().getExtras().get("JOB_CLIENT_ID").toString();
        }

        // getTemplateId returns an empty string rather than null when it cannot look one up, so
        // currentTemplateId is then set to that empty string.
        if (tempId == null)
            tempId = getTemplateId();
          if (tempId != null)
            myApplication.currentTemplateId = tempId;
    }

    /**
     * The drawer opens from the right, toggled by the menu image. Its items lead to home, help
     * desk, job info or log out.
     */
    private void addDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.fv_drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

        imageMenuDrawer = (ImageView) findViewById(R.id.image_menu_drawer);

        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected( MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                returnToMainMenu();
                                break;
                            case R.id.nav_help_desk:
                                showHelpDesk();
                                break;
                            case R.id.nav_job_info:
                                showJobInfo();
                                break;
                            case R.id.nav_log_out:
                                closeApp();
                                break;
                        }

                        // Returning false leaves the tapped item unselected in the NavigationView.
                        return false;
                    }
                });
    }

    /**
     * Database fallback used only when neither a restored value nor the intent supplied an
     * instance id.
     */
    private void getInstanceClientIdFromDB() {
        if(instanceClientId == null || instanceClientId.isEmpty()){
            if(myApplication != null && myApplication.currentTemplateId != null && !myApplication.currentTemplateId.isEmpty()
                    && myApplication.jobLocationId != null && !myApplication.jobLocationId.isEmpty() && myApplication.userId != null
                    && !myApplication.userId.isEmpty()) {

                instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
            }
       }
    }

      /**
       * Looks up the template id by selected project, job name and user, and logs the result to
       * the crash reporter. It returns an empty string when any of the three is missing, and in
       * that case it still logs.
       */
      public String getTemplateId() {
        int projectId = 0;
        String surveyName = "";
        String userId = "";
        String templateId = "";

        if (myApplication != null && myApplication.projectIdSelected != 0
                && myApplication.jobNameSelected != null && !myApplication.jobNameSelected.isEmpty()
                && myApplication.userId != null && !myApplication.userId.isEmpty()) {
            projectId = myApplication.projectIdSelected;
            surveyName = myApplication.jobNameSelected;
            userId = myApplication.userId;

            templateId = sqLiteHelper.getTemplateIdFromDB(projectId, surveyName, userId);
            MyApplication.crashlytics.log("ShowFieldVisit:  template id is: " + templateId +
                    " surveyNameSelected: " + surveyName +  " userId: "+userId);
        }

        MyApplication.crashlytics.log("ShowFieldVisit:  template id is: "+templateId+
                " surveyNameSelected: "+ myApplication.jobNameSelected  + " userId: "+myApplication.userId);

        return templateId;
    }

    private void viewDocumentation() {
        startActivity(new Intent(getApplicationContext(), CompanyDocumentation.class));
    }

    /**
     * finish() before startActivity still launches MainMenu, because the finish takes effect only
     * after this call returns.
     */
    protected  void returnToMainMenu() {
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        finish();
        startActivity(intent);
    }

    /**
     * Opens Help with a scene transition and keeps this screen in the back stack.
     */
    private void showHelpDesk() {

        Context ctx = this;
        ActivityOptions options;

        options = ActivityOptions.makeSceneTransitionAnimation((Activity) ctx);

        Intent intentObj;
        intentObj = new Intent(ctx, Help.class);
        ((Activity) ctx).startActivity(intentObj, options.toBundle());

    }

    /**
     * Delegates to MyApplication.closeApp, the same call the no-tasks alert uses for log out.
     */
    protected void closeApp() {
        myApplication.closeApp();
    }

    /**
     * Drawer entry that opens the job-info dialog.
     */
    protected void showJobInfo() {
        showCustomDialog();
    }

}
