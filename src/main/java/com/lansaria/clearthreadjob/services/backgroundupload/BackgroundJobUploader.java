package com.lansaria.clearthreadjob.services.backgroundupload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaria.clearthreadjob.activities.TransmitReport;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.instanceuploader.JobInstanceUploader;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import java.util.List;

/**
 * Service to constantly run the uploading of JobInstances in a background queue
 */
public class BackgroundJobUploader extends IntentService {
    /**
     * Starts true, so onHandleIntent loops until setRunning(false); the flag is checked before
     * each pass and after each instance.
     */
    private boolean running = true;

    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    private static final String TAG = "BackgroundUploader";

    /**
     * The system uses this form when it creates the service. myApplication and sqLiteHelper stay
     * null until the first pass fills them in.
     */
    public BackgroundJobUploader() {
        super("BackgroundJobUploader");
    }

    public BackgroundJobUploader(MyApplication app, boolean _running) {
        super("BackgroundJobUploader");
        myApplication = app;
        sqLiteHelper = new SQLiteHelper(myApplication);
        setRunning(_running);
    }

    /**
     * Set the private field 'running' to the value in 'b'
     * @param b boolean value
     */
    public synchronized void setRunning(boolean b) {
        running = b;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(Intent inputIntent) {
        // This loop keeps the IntentService worker thread busy, so later intents wait until
        // running turns false.
        while (running) {
            // Each pass starts with the wait, so the first attempt comes 30 seconds after the
            // intent. An interrupt is only printed.
            try { // Wait for 30 seconds
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(TransmitReport.sendingJobInstance){continue;} //Return to the top of the while(running) loop if we are currently saving an Instance from transmit report screen

            //Establish a MyApplication object
            if(myApplication == null) myApplication = (MyApplication)getApplicationContext();

            if (!myApplication.isConnected()) { // Don't even try to upload if we're not connected
                continue;
            }

            if (myApplication.userId == null) { // Nobody's jobs to send after a log out
                continue;
            }

            if(sqLiteHelper == null) {
                sqLiteHelper = new SQLiteHelper(myApplication);
            }

            List<JobInstance> instances = sqLiteHelper.getInstancesToShowOnTransmitReport(myApplication.userId);
            JobInstance instance = null;


            // The flag is rechecked for each instance, so a send from the transmit report screen
            // stops this pass midway.
            for (int i=0; ((i < instances.size()) && !TransmitReport.sendingJobInstance); i++) {
                instance = instances.get(i);

                // An instance that was never sent is handled in two ways. With a serverId, only
                // the document confirmation is checked, and only while instanceSendFinalized is
                // "false". Without a serverId, the whole instance is sent.
                if(instance != null && instance.sendStatus == null){ // We have not attempted to send this instance before
                    if (instance.serverId != null && !(instance.serverId.isEmpty())) {
                        if((instance.instanceSendFinalized != null && instance.instanceSendFinalized.equals("false"))) { // If we have an ID and we are marked as incomplete

                            checkDocumentsUploadedSuccessfully(instance);
                        }
                    }else {
                        sendInstance(instance);
                    }
                }else{ // If we've sent it before
                    // An instance counts as done when its status is a success or error code
                    // 112355, and either finalized is "true" or finalized is "false" with
                    // sendIncomplete "true".
                    if ((( instance.sendStatus.equals("Successfully Sent") || instance.sendStatus.equals("Successfully Updated") || (instance.instanceErrorCode != null && instance.instanceErrorCode.equals("112355"))) && (instance.instanceSendFinalized != null && instance.instanceSendFinalized.equals("true")))
                            || ((instance.sendStatus.equals("Successfully Sent") || instance.sendStatus.equals("Successfully Updated") || (instance.instanceErrorCode != null && instance.instanceErrorCode.equals("112355")))
                            && (instance.instanceSendFinalized != null && instance.instanceSendFinalized.equals("false")) && (instance.sendIncomplete != null && instance.sendIncomplete.equals("true")))
                    ) { // But we have completed sending it to a complete status
                        continue; // Do nothing.
                    }else {
                        // Going offline partway through ends the pass instead of trying each
                        // remaining instance.
                        if(!myApplication.isConnected()){break;} //Don't even try if we aren't connected to the internet

                        if (instance.serverId != null && !(instance.serverId.isEmpty())) {
                            if((instance.instanceSendFinalized != null && instance.instanceSendFinalized.equals("false"))) { // If we have an ID and we are marked as incomplete

                                checkDocumentsUploadedSuccessfully(instance);
                            }
                        }else {
                            sendInstance(instance);
                        }
                    }
                }
                if (!running) {
                    return;
                }
            }
        }
    }


    /**
     * Sends the instance to the server in the background
     * @param instance the jobInstance you want to send
     */
    private void sendInstance(final JobInstance instance){

        // A missing or unparsable flag counts as 0, so that instance is always sent.
        if(getFlagValue(instance) < 110) { //If this instance has been flagged 110 or more times, do nothing

            new JobInstanceUploader(sqLiteHelper, myApplication).uploadJob(instance, null);

            // If sendStatus is not null, and if the status is "Successfully Sent" or "Successfully Updated"
            if(instance.sendStatus != null && (instance.sendStatus.equals("Successfully Sent")|| instance.sendStatus.equals("Successfully Updated"))) {

                // The Handler uses the main Looper, since this service's own thread never returns
                // to its Looper. The first confirmation runs 60 seconds after a successful upload.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    boolean confirmed = false;

                    @Override
                    public void run() {

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = new JobInstanceUploader(sqLiteHelper, myApplication).confirmDocumentsUpload(instance, null);
                                confirmed = success;

                                if (!confirmed) { // The server has not received the notification yet
                                    // Each retry runs this check on a new thread again. They repeat
                                    // once a minute with no limit until confirmation succeeds.
                                    Runnable check = this;
                                    handler.postDelayed(() -> new Thread(check).start(), 1000 * 60); // so try again in one minute
                                }
                                else {
                            // The transmit report is told only after the server confirms the
                            // documents.
                            sendStatusBroadcastMessage();
                        }
                    }
                });

                thread.start();
            }
        },1000*60);

            }
        }
    }



    /**
     * Checks the server to see if it has received a notification that all documents in the instance have been registered.
     * @param _instance the JobInstance we're checking on
     */
    private void checkDocumentsUploadedSuccessfully(JobInstance _instance){

        if(_instance.instanceSendFinalized != null && _instance.instanceSendFinalized.equals("false")){
            new JobInstanceUploader(sqLiteHelper, myApplication).confirmDocumentsUpload(_instance, null);
        }
    }

    /**
     * Returns the number of times this <code>JobInstance</code> has been flagged
     * @param _instance JobInstance passed as a parameter
     * @return int value of flag
     */
    private int getFlagValue(JobInstance _instance){

        int flagValue = 0;

        try {
            if (_instance != null && _instance.flagged != null && !_instance.flagged.isEmpty()) {

                // For example, "110" gives 110 and "abc" gives 0, since any exception leaves the
                // default.
                flagValue = Integer.parseInt(_instance.flagged);
            }
        } catch(Exception e){}

        return  flagValue;
    }

    /**
     * Sends a broadcast message to the transmit report that the status of an instance has changed
     */
    private void sendStatusBroadcastMessage(){
        // The receiver must use this action and extra key; the broadcast stays inside this app
        // process.
        Intent intent = new Intent("TRANSMITREPORT.STATUS");
        intent.putExtra("TRANSMIT_MESSAGE", "status");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }




}
