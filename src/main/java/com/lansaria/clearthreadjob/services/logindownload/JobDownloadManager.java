/*
 * Runs as a background intent service that syncs a user's job data from the server into local
 * SQLite. onHandleIntent fetches the manifest first; getManifest stores its settings, rewrites the
 * approved-template list, drops stale templates and fills a shared queue with the template ids
 * that still need downloading. Three worker threads then drain that queue through getJobTemplate,
 * which writes each template and its nested tasks in one transaction, while the service thread
 * polls a done flag. Afterwards project locations are refreshed or removed, and the progress of
 * shared incomplete jobs is fetched asynchronously, with each stage reported by local broadcasts.
 */
package com.lansaria.clearthreadjob.services.logindownload;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.IncompleteInstanceStatus;
import com.lansaria.clearthreadjob.models.JobTask;
import com.lansaria.clearthreadjob.models.JobTemplate;
import com.lansaria.clearthreadjob.models.Location.Location;
import com.lansaria.clearthreadjob.models.Manifest.Manifest;
import com.lansaria.clearthreadjob.models.Project;
import com.lansaria.clearthreadjob.models.StartJob.IncompleteJobList;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The static myApplication field must be set before an intent is handled, since onHandleIntent
 * builds the database helper from it and every request reads the server name, user id and device
 * id from it.
 */
public class JobDownloadManager extends IntentService {


    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000), applied as the connect timeout of
     * each request.
     */
    private static final int    TIME_OUT                                = 1000 * 60 * 5;
    private static final String TAG                                     = "JobDownloadManager";
    /**
     * Values stored in threadStatus; a worker switches from RUNNING to DONE once it finds the
     * queue empty.
     */
    public static final String  THREAD_STATUS_DONE                      = "DONE";
    public static final String  THREAD_STATUS_RUNNING                   = "RUNNING";
    /**
     * Extra key naming which progress message an intent carries; every broadcast uses the same
     * action, so receivers switch on this value and read its payload from the "VALUE" extra.
     */
    public static final String  MESSAGE_STRING                          = "MESSAGE_STRING";
    public static final String  MESSAGE_TEMPLATE_TOTAL_SIZE             = "JOB_TEMPLATE_TOTAL_SIZE";
    public static final String  MESSAGE_TEMPLATE_DOWNLOADED             = "JOB_TEMPLATE_DOWNLOADED";
    public static final String  MESSAGE_MANIFEST_DOWNLOADED             = "MANIFEST_DOWNLOADED";
    public static final String  MESSAGE_DONE                            = "DOWNLOAD_COMPLETE";
    public static final String  MESSAGE_UPDATE_APP                      = "UPDATE_APP";
    /**
     * Number of worker threads launched to drain approvedProjects concurrently.
     */
    public static final Integer MAX_THREAD_COUNT                        = 3;

    /**
     * Maps each worker's thread id to its state; the last worker to find no RUNNING entry raises
     * templateDownloadDone.
     */
    ConcurrentHashMap<Long, String> threadStatus                        = new ConcurrentHashMap<>();
    /**
     * Polled by onHandleIntent every 200 ms and written through setDoneFlag.
     */
    boolean                         templateDownloadDone                = false;
    private boolean running                                             = false;
    /**
     * Shared writable database opened lazily in getManifest or getLocation; getJobTemplate and
     * insertTasks use it without opening it, so they rely on getManifest having opened it first.
     */
    SQLiteDatabase                  db;
    Location []                     location;
    Manifest                        manifest                            = null;
    private String userName;
    private boolean downloadApp;
    private String appUrl;
    public static MyApplication     myApplication;
    ObjectMapper                    mapper                              = new ObjectMapper();
    /**
     * Cached across calls; each request reloads it from the database only while it is null or
     * empty.
     */
    public static String securityToken;
    SQLiteHelper                    sqLiteHelper;
    ArrayList<String>               maniList                            = new ArrayList<>();
    /**
     * Queue of template ids still to download, despite its name; filled and pruned by getManifest,
     * drained by the worker threads.
     */
    ConcurrentLinkedQueue<Integer>  approvedProjects                    = new ConcurrentLinkedQueue<>();
    /**
     * Queue length at launch, used to turn the shrinking queue into a downloaded count.
     */
    int                             totalProjectSize                    = 0;
    /**
     * Holds the manifest row; getManifest clears it before filling it.
     */
    ContentValues                   values                              = new ContentValues();


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * IntentService needs this no-argument constructor so the system can create the service; the
     * string names its worker thread.
     */
    public JobDownloadManager() {
        super("BackgroundJobUploader");
    }

    public JobDownloadManager(MyApplication application, String projectName) {
        super("BackgroundJobUploader");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Created per intent from the static application reference, which serves as the helper's
        // context.
        sqLiteHelper = new SQLiteHelper(myApplication);
        // Lets the JSON models ignore server fields they do not declare instead of failing the
        // whole parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Must come first: it fills the template queue, sets downloadApp and opens db, all of
        // which the steps below depend on.
        getManifest();  //get Manifest
        sendStatusBroadcastMessage(MESSAGE_MANIFEST_DOWNLOADED, "");

        // A manifest version different from the app's stops the sync before any template is
        // downloaded.
        if (downloadApp) {
            sendStatusBroadcastMessage(MESSAGE_UPDATE_APP, "");
            return;
        }

         // Only the null case is handled here; an empty list still launches workers, which find an
         // empty queue and finish at once.
         if(manifest.approvedTemplates == null){
             Toast.makeText(myApplication, "You don't have any jobs assigned to you. Please contact your project manager", Toast.LENGTH_LONG).show();
         }else{
             // Cleared before workers start so a true left by an earlier intent does not end the
             // wait at once.
             setDoneFlag(false);
             launchThreadsToGetTemplates();
             // Blocks this worker thread until the last download thread sets the flag; an
             // interrupt is logged and the loop keeps waiting.
             while (!templateDownloadDone) {
                 try {
                     Thread.sleep(200);
                 } catch (InterruptedException ex) {
                     ex.printStackTrace();
                 }
             }

             // Stored project ids with their last-updated stamps, compared against the projects
             // listed in the manifest. Example: stored {A:t1, B:t2} and manifest A(t1), C(t3): A
             // is skipped, C's locations are fetched, and B's locations are deleted below.
             HashMap<String, String> userProjectIds = sqLiteHelper.getProjectId(myApplication.userId);
             List<Project> approveProjectInManifest = sqLiteHelper.getListOfProjectIdsInManifest(myApplication.userId);

             HashMap<String, String> managerProjectIds = new HashMap<>();

             for (int i = 0; i < approveProjectInManifest.size(); i++) {
                 String projectId = approveProjectInManifest.get(i).projectId;
                 // With no stored projects every manifest project gets its locations.
                 if (userProjectIds == null) {
                     getLocation(projectId, approveProjectInManifest.get(i).projectLastUpdatedOn);
                 } else if(!userProjectIds.containsKey(projectId)){
                     getLocation(projectId, approveProjectInManifest.get(i).projectLastUpdatedOn);
                 } else if ((userProjectIds.containsKey(projectId))) {
                     String prevProjectLastUpdated =userProjectIds.get(projectId);
                     if(!approveProjectInManifest.get(i).projectLastUpdatedOn.equals(prevProjectLastUpdated)){
                         getLocation(projectId, approveProjectInManifest.get(i).projectLastUpdatedOn);
                     }
                 }
                 // Records every manifest project, fetched or not, so the sweep below keeps its
                 // locations.
                 managerProjectIds.put(projectId, projectId);
             }


             // Removes the locations of stored projects no longer listed in the manifest.
             if (userProjectIds != null && userProjectIds.size() > 0) {
                 Iterator projectItr = userProjectIds.keySet().iterator();
                 while (projectItr.hasNext()) {
                     String id = (String) projectItr.next();
                     if (!managerProjectIds.containsKey(id)) {
                         sqLiteHelper.deleteProjectLocation(myApplication.userId,id);
                     }
                 }
             }
             // Starts the status requests without waiting for them, so DONE can be broadcast
             // before their results are written.
             checkSharedInstanceStatus();
             sendStatusBroadcastMessage(MESSAGE_DONE, "");

         }


    }

    /**
     * Reads the stored shared flag of a template for the current user.
     */
    private boolean getIsSharedValueFromDB(String templateId) {
        boolean isShared = sqLiteHelper.isSharedJob(templateId,myApplication.userId);
        return isShared;

    }

    private void checkSharedInstanceStatus() {
        getListOfInstancesToCheckStatus();
    }

    /**
     * Requests server progress only for incomplete jobs whose template is shared; each one gets
     * its own AsyncTask.
     */
    private void getListOfInstancesToCheckStatus() {
        List<IncompleteJobList> incompleteJobList= sqLiteHelper.getIncompleteJobsFromDB(myApplication.userId);
        for(int i=0; i< incompleteJobList.size(); i++){
            boolean isShared = getIsSharedValueFromDB(incompleteJobList.get(i).getTempId());
            if(isShared){
                new DownloadStatus(incompleteJobList.get(i).getProjectId(),incompleteJobList.get(i).getTempId(),incompleteJobList.get(i).getLocationId()).execute();
            }

        }

    }


    /**
     * Fetches the server-side completion of one shared job instance, identified by project,
     * template and location, and stores its percentage locally.
     */
    private class DownloadStatus extends AsyncTask<Void, Void, IncompleteInstanceStatus> {
        String projectId, templateId, locationId;
        DownloadStatus(String projectId,String templateId, String locationId) {
            this.projectId = projectId;
            this.templateId = templateId;
            this.locationId = locationId;

        }
        /**
         * Builds the status URL from the three ids and sends an authenticated GET; a non-200 reply
         * and any caught exception both return null.
         */
        private IncompleteInstanceStatus getSharedStatus() {

            HttpsURLConnection connection = null;
            if (JobDownloadManager.myApplication.IsProduction) {
                JobDownloadManager.trustAllHosts();
            }

            // Same lazy token load as the outer download methods, writing into the shared static
            // field.
            if (JobDownloadManager.securityToken == null || JobDownloadManager.securityToken.isEmpty()) {
                JobDownloadManager.securityToken = sqLiteHelper.getTokenFromDB(JobDownloadManager.myApplication.userId);

            }
            IncompleteInstanceStatus manifest = null;
            try {
                String url = null;
                if (JobDownloadManager.myApplication != null && JobDownloadManager.myApplication.userId != null) {
                    url = "https://" + JobDownloadManager.myApplication.GetServerName("") + "/api/instance/status/0?projectid=" + projectId +"&templateid="+  templateId  +"&locationid="+ locationId;
                }

                URL getApps = new URL(url);
                connection = (HttpsURLConnection) getApps.openConnection();
                connection.setConnectTimeout(TIME_OUT);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Device", JobDownloadManager.myApplication.deviceId);
                connection.setRequestProperty("authorization", JobDownloadManager.securityToken);
                connection.setRequestProperty("OS", "Android");
                connection.setRequestProperty("Accept", "application/json");
                connection.setAllowUserInteraction(true);
                connection.connect();

                // Any other status leaves the result null, which onPostExecute ignores.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    manifest = mapper.readValue(connection.getInputStream(), IncompleteInstanceStatus.class);
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return manifest;
        }

        @Override
        protected IncompleteInstanceStatus doInBackground(Void... params) {
            return getSharedStatus();
        }

        @Override
        protected void onPostExecute(IncompleteInstanceStatus result) {
            // Writes the percentage only when a local instance exists for this template, location
            // and user.
            if(result!=null) {
                Log.i("TAG", "MyStatus "+result.percentageComplete);
                String instanceClientId = sqLiteHelper.getInstanceClientId(templateId,locationId,myApplication.userId);
                if(instanceClientId !=null && !instanceClientId.isEmpty()) {
                    sqLiteHelper.setInstancePercent(myApplication.userId, instanceClientId, result.percentageComplete);
                }
            }
        }
    }

    /**
     * getManifest has already removed up-to-date templates, so the total broadcast here counts
     * only templates that will actually be fetched.
     */
    private void launchThreadsToGetTemplates() {
        totalProjectSize = approvedProjects.size();
        sendStatusBroadcastMessage(MESSAGE_TEMPLATE_TOTAL_SIZE, String.valueOf(totalProjectSize));
        // All threads share the one queue; none is given a fixed slice of it.
        for (int i = 0; i < MAX_THREAD_COUNT; i++) {
            launchThread();
        }
    }


    private void launchThread() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Registered before taking work so the completion check below sees this thread as
                // busy.
                threadStatus.put(Thread.currentThread().getId(), THREAD_STATUS_RUNNING);

                while (true) {
                    // Read before polling, so it counts the templates taken before this one: with
                    // 5 queued and 2 left it is 3, broadcast after the fourth template finishes.
                    // With three threads polling at once the figure is approximate.
                    int sentTotalDownloaded = totalProjectSize - approvedProjects.size();
                    Integer templateId = approvedProjects.poll();

                    // An empty queue ends this worker; it is marked DONE before the completion
                    // check.
                    if (templateId == null) {
                        threadStatus.put(Thread.currentThread().getId(), THREAD_STATUS_DONE);
                        break;
                    }

                    // Failures are logged inside getJobTemplate, so the loop moves on to the next
                    // id.
                    getJobTemplate(String.valueOf(templateId));
                    sendStatusBroadcastMessage(MESSAGE_TEMPLATE_DOWNLOADED, String.valueOf(sentTotalDownloaded));
                }

                // Each finishing worker scans every state; only when none reads RUNNING does it
                // release onHandleIntent.
                boolean done = true;
                for (Map.Entry<Long, String> entry : threadStatus.entrySet()) {
                    if (entry.getValue().equals(THREAD_STATUS_RUNNING)) done = false;
                }
                if (done)
                    setDoneFlag(true);
                return;
            }
        };

        new Thread(task).start(); //Start run task
    }

    /**
     * Called from the service thread before launch and from whichever worker finishes last.
     */
    private synchronized void setDoneFlag(boolean b) {
        templateDownloadDone = b;
    }

    private void sendStatusBroadcastMessage(String msg, String msgData) {
        Log.d(TAG, "Broadcasting message");
        // Delivered only inside the app's process through LocalBroadcastManager, with the message
        // kind and its payload as extras.
        Intent intent = new Intent("JOBS_DONE");
            intent.putExtra(MESSAGE_STRING, msg);
            intent.putExtra("VALUE", msgData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Downloads one project's locations and inserts a projectlocation row per location, stamping
     * each with the manifest's last-updated value so later syncs can compare it.
     */
    private void getLocation(String projectId, String projectLastUpdatedOn){
        HttpsURLConnection connection = null;
        TypeReference<List<Location>> listLocationReference = new TypeReference<List<Location>>() {
        };

        // One ContentValues reused per location; every key is rewritten on each pass, so no value
        // carries over between rows.
        ContentValues tempValues = new ContentValues();

        // In production the default TLS factory is reset before each request.
        if (myApplication.IsProduction) {
            trustAllHosts();
        }
        try {

            if (securityToken == null || securityToken.isEmpty()) {
                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);

            }

            URL getApps = new URL("https://" + myApplication.GetServerName("") + "/api/project/" + projectId + "/locations");
            connection = (HttpsURLConnection) getApps.openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Authorization", securityToken);
            connection.setRequestProperty("Device", myApplication.deviceId);
            connection.setRequestProperty("Version", myApplication.appVersion);
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            // Reopens the shared database if it is missing or was closed.
            if (db == null || !db.isOpen()) {
                db = sqLiteHelper.getWritableDatabase();
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                List<Location> locations = mapper.readValue(connection.getInputStream(), listLocationReference);
                for (Location iterator : locations) {
                    tempValues.put("name", iterator.Name);
                    tempValues.put("locationprojectid", projectId);
                    tempValues.put("userid", myApplication.userId);
                    tempValues.put("storenumber", iterator.storeNumber);
                    tempValues.put("latlong", iterator.geoLocation);
                    tempValues.put("locationId", iterator.locationId);
                    tempValues.put("locationlastupdatedon", projectLastUpdatedOn);
                    tempValues.put("address", iterator.Address);
                    tempValues.put("city", iterator.City);
                    tempValues.put("state", iterator.State);
                    tempValues.put("zip", iterator.Zip);
                    db.insert("projectlocation", null, tempValues);
                }
            } else {
                location = null;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads one template and writes its row and all nested tasks in a single transaction, so
     * an exception partway, such as a non-numeric task id, rolls back everything written for that
     * template.
     */
    private void getJobTemplate(String templateId) {
        HttpsURLConnection connection = null;
        ContentValues tempValues = new ContentValues();
        JobTemplate jobTemplate = new JobTemplate();

        if (myApplication.IsProduction) {
            trustAllHosts();
        }
        try {

            if (securityToken == null || securityToken.isEmpty()) {
                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);

            }
            String jobTemplate_request_url = "https://" + myApplication.GetServerName("") + "/api/template/" + templateId;
            URL getApps = new URL(jobTemplate_request_url);
            connection = (HttpsURLConnection) getApps.openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Authorization", securityToken);
            connection.setRequestProperty("Device", myApplication.deviceId);
            connection.setRequestProperty("Version", myApplication.appVersion);
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                jobTemplate = mapper.readValue(connection.getInputStream(), JobTemplate.class);
                // Uses the db opened by getManifest; this method never opens it.
                db.beginTransaction();
                try {
                    tempValues.put("projectlastupdatedon", jobTemplate.projectLastUpdatedOn);
                    tempValues.put("templatelastupdatedon", jobTemplate.templateLastUpdatedOn);
                    tempValues.put("jobname", jobTemplate.jobName);
                    tempValues.put("userid", myApplication.userId);
                    tempValues.put("jobid", jobTemplate.templateId);
                    tempValues.put("isactive", jobTemplate.isActive);
                    tempValues.put("issignaturerequired", jobTemplate.isSignatureRequired);
                    tempValues.put("shared", jobTemplate.isShared);
                    db.insert("jobtemplate", null, tempValues);

                    // Top-level tasks get parent id 0, which insertTasks treats as keeping the
                    // task's own parentId.
                    if (jobTemplate.jobTasks != null && jobTemplate.jobTasks.size() != 0)
                        insertAllTaskToDB(jobTemplate.jobTasks, 0, jobTemplate.templateId);
                    // Reached only when every insert returned without throwing; otherwise
                    // endTransaction rolls the template back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                // A non-200 reply clears the application's template reference and writes nothing.
                myApplication.jobTemplateMyApp = null;
            }
            connection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Depth-first: each task is written before its subtasks, which receive the task's own id,
     * parsed as an int, as their parent. Example: task "12" with two subtasks writes 12, then both
     * children with parentid 12. A null subJobTasks list or a non-numeric id throws, rolling back
     * the caller's transaction.
     */
    private void insertAllTaskToDB(List<JobTask> taskList,int parentTaskId,String templateId) {
        for (int i = 0; i < taskList.size(); i++) {
            insertTasks(taskList.get(i),parentTaskId, templateId);
            if (taskList.get(i).subJobTasks.size() != 0) {
                insertAllTaskToDB(taskList.get(i).subJobTasks, Integer.parseInt(taskList.get(i).id), templateId);
            }
        }
    }



    /**
     * Maps one task to a task row; the active, required, photo and N/A booleans are stored as
     * their string form.
     */
    private void insertTasks(JobTask task,int parentTaskId,String templateId){
        ContentValues values = new ContentValues();
        values.put("tText", task.qText);
        values.put("isactive", task.isActive + "");
        values.put("taskid", task.id);
        values.put("userid", myApplication.userId);
        values.put("accuracy", task.accuracyId);
        values.put("datatypeid", task.dataTypeId);
        values.put("datatypename", task.dataTypeText);
        values.put("documenttypeid", task.documentTypeId);
        values.put("ordinal", task.ordinal);
        values.put("tasknumber", task.qNo);
        values.put("ispano", task.isPanoramic);
        values.put("isrequired", task.isRequired + "");
        values.put("shortdescription", task.shortDescription);
        values.put("longdescription", task.longDescription);
        values.put("photorequired",task.photoRequired+"");
        values.put("allowna",task.allowNA+"");
        values.put("unit",task.unit);
        values.put("unitid", task.unitId);
        // A positive parentTaskId comes from the recursion and wins; 0 or less marks a top-level
        // task, so the server's parentId is kept.
        if(parentTaskId==0|| parentTaskId<0)
            values.put("parentid", task.parentId);
        else
            values.put("parentid",parentTaskId);

        values.put("tempid", templateId);

        db.insert("task", null, values);

    }

    /**
     * Fetches the user's manifest, copies its settings onto the application and into the manifest
     * table, rebuilds approvedTemplates, and leaves in approvedProjects only templates that are
     * new or changed.
     */
    private void getManifest() {
        HttpsURLConnection connection = null;
        // Local map used for approvedTemplates rows; it shadows the field, which holds the
        // manifest row.
        ContentValues values = new ContentValues();


        if (myApplication.IsProduction) {
            trustAllHosts();
        }
        try {
            if (securityToken == null || securityToken.isEmpty()){
                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);

            }

            String jobTemplate_request_url = "https://" + myApplication.GetServerName("") + "/api/Manifest?userName=" + myApplication.userId + "&TemplateType=Job";
            URL getApps = new URL(jobTemplate_request_url);
            // Turns off HTTP keep-alive for the whole process, not just this request.
            System.setProperty("http.keepAlive", "false");
            connection = (HttpsURLConnection) getApps.openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Authorization", securityToken);
            connection.setRequestProperty("Device", myApplication.deviceId);
            connection.setRequestProperty("Version", myApplication.appVersion);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Client-Type", "Android");
            connection.connect();


            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                manifest = mapper.readValue(connection.getInputStream(), Manifest.class);

                // Both lookups run before the tables are rewritten, so they reflect the previous
                // sync.
                boolean hasManifestData = sqLiteHelper.getManifestData(myApplication.userId);
                HashMap<String, String> dbJobTempIds = sqLiteHelper.getJobTemplateData(myApplication.userId);
                myApplication.jobIdsFromManifest = new HashMap<>();

                this.values.clear();
                this.values.put("version",manifest.version);
                myApplication.UpdateAppVersion = manifest.version;
                appUrl = manifest.appUrl;
                myApplication.AppUrl = appUrl;
                if (manifest != null && manifest.helpDeskNumber != null && !manifest.helpDeskNumber.isEmpty()) {
                    myApplication.helpDeskNumber = manifest.helpDeskNumber;
                }
                if (manifest != null && manifest.minWorkDistance > 0) {
                    myApplication.minWorkDistanceInMiles = manifest.minWorkDistance;
                }
                if (manifest != null && manifest.helpDeskEmail != null && !manifest.helpDeskEmail.isEmpty()) {
                    myApplication.helpDeskEmail = manifest.helpDeskEmail;
                }
                Log.i("JobDownloadManager","setAppVersionName getManifest: manifest version: "+manifest.version);
                // Returns before the manifest row is written and before db is opened;
                // onHandleIntent then only broadcasts UPDATE_APP.
                if(!manifest.version.equals(myApplication.appVersion)){
                    downloadApp = true;
                    return;
                }

                this.values.put("updaterequired",manifest.isUpdateRequired);
                this.values.put("helpdeskemail",manifest.helpDeskEmail);
                this.values.put("helpdesknumber",manifest.helpDeskNumber);
                this.values.put("username",manifest.userName);
                this.values.put("aetexpirationdate",manifest.aetExpirationDate);
                myApplication.deleteOlderInstancesExpireDate = manifest.aetExpirationDate;
                this.values.put("appurl",manifest.appUrl);
                this.values.put("reportinterval",manifest.ReportInterval);

                if (db == null || !db.isOpen()) {
                    db = sqLiteHelper.getWritableDatabase();
                }
                // One manifest row per user: updated when one exists, inserted otherwise.
                if(hasManifestData) {
                    db.update("manifest", this.values, "username=?", new String[]{myApplication.userId});
                }else{
                    db.insert("manifest",null,this.values);
                }

                // The approved list is replaced wholesale on each sync.
                sqLiteHelper.deleteApprovedTemplatesFromDB(myApplication.userId);
                if (manifest != null && manifest.approvedTemplates != null && manifest.approvedTemplates.size() > 0) {
                    for (int i = 0; i < manifest.approvedTemplates.size(); i++) {
                        if (i < manifest.approvedTemplates.size()) {

                            values.clear();
                            values.put("projectid", manifest.approvedTemplates.get(i).projectId);
                            values.put("userid", manifest.userName);
                            values.put("programname", manifest.approvedTemplates.get(i).programName);
                            values.put("templateid", manifest.approvedTemplates.get(i).templateId);
                            values.put("projectlastupdatedon", manifest.approvedTemplates.get(i).projectLastUpdatedOn);
                            if (manifest.approvedTemplates.get(i).templateLastUpdatedOn != null)
                                values.put("templatelastupdatedon", manifest.approvedTemplates.get(i).templateLastUpdatedOn);
                            values.put("customername", manifest.approvedTemplates.get(i).customerName);
                            values.put("jobname", manifest.approvedTemplates.get(i).jobName);
                            maniList.add(manifest.approvedTemplates.get(i).jobName);
                            values.put("projectmanagernumber", manifest.approvedTemplates.get(i).projectManagerNumber);
                            db.insert("approvedTemplates", null, values);
                            myApplication.jobIdsFromManifest.put(String.valueOf(manifest.approvedTemplates.get(i).templateId), String.valueOf(manifest.approvedTemplates.get(i).templateId));
                            // Skips ids already queued, so a template listed under two projects is
                            // downloaded once.
                            if(!approvedProjects.contains(manifest.approvedTemplates.get(i).templateId)) {
                                approvedProjects.add(manifest.approvedTemplates.get(i).templateId);
                            }

                        }
                    }

                    //Delete removed job templates.
                    for (Map.Entry<String, String> entry : dbJobTempIds.entrySet()) {
                        // Compares the template id held as the map value against the ids just
                        // collected from this manifest.
                        String json_value = entry.getValue();
                        if (!myApplication.jobIdsFromManifest.containsValue(json_value)) {
                            sqLiteHelper.deleteTemplateFromDB(json_value,myApplication.userId);
                            sqLiteHelper.deleteTemplateTasksFromDB(json_value,myApplication.userId);
                        }
                    }

                    // Decides which queued templates to keep: a changed stamp deletes the stored
                    // copy and leaves the id queued for a fresh download, an equal stamp removes
                    // it from the queue, and a missing stored or manifest stamp leaves it queued.
                    // Example: stored t1 and manifest t2 means delete and refetch; stored t1 and
                    // manifest t1 means skip.
                    for (int i = 0; i < manifest.approvedTemplates.size(); i++) {
                        if (i < manifest.approvedTemplates.size()) {
                            String dbLastUpdated = sqLiteHelper.getLastUpdatedFromTepmlateTable(String.valueOf(manifest.approvedTemplates.get(i).templateId),myApplication.userId);
                            if (dbLastUpdated != null && !dbLastUpdated.isEmpty()&& manifest.approvedTemplates.get(i).templateLastUpdatedOn != null && !manifest.approvedTemplates.get(i).templateLastUpdatedOn.isEmpty()) {
                                if (!dbLastUpdated.equals(manifest.approvedTemplates.get(i).templateLastUpdatedOn)) {
                                    sqLiteHelper.deleteTemplateFromDB(String.valueOf(manifest.approvedTemplates.get(i).templateId),myApplication.userId);
                                    sqLiteHelper.deleteTemplateTasksFromDB(String.valueOf(manifest.approvedTemplates.get(i).templateId),myApplication.userId);
                                } else {
                                    if (approvedProjects.contains(manifest.approvedTemplates.get(i).templateId)) {
                                        approvedProjects.remove(manifest.approvedTemplates.get(i).templateId);
                                    }
                                }
                            }
                        }
                    }
                    this.userName = manifest.userName;
                    appUrl = manifest.appUrl;
                    myApplication.AppUrl = appUrl;
                }else{
                    Toast.makeText(myApplication, "You don't have any jobs assigned to you. Please contact your project manager", Toast.LENGTH_LONG).show();
                }

            }else{
                // A non-200 reply leaves a fresh Manifest object so onHandleIntent has something
                // to read instead of null.
                manifest = new Manifest();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // So does a failed request, unless an earlier part of the reply was read.
            if (manifest == null) {
                manifest = new Manifest();
            }
            connection.disconnect();
        }
        connection.disconnect();

    }


    // Installs a default TLS socket factory that validates certificates against the system trust store.
    private static void trustAllHosts() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            // Replaces the default factory for every HttpsURLConnection opened afterwards in the
            // process, not only the next request.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
