/*
 * Downloads the signed-in user's job manifest, job templates with their nested task trees, and
 * project locations from the server into the local SQLite database, reporting progress to the app
 * through local broadcasts. onHandleIntent runs getManifest first, which stores the manifest row,
 * replaces the approved-template rows, removes stored templates the manifest no longer lists and
 * queues the template ids that still need fetching. Three worker threads then drain that queue
 * through getJobTemplate while the handler thread polls a shared done flag that the last finishing
 * worker sets. Locations are then refreshed per project, stale project locations are deleted, and
 * shared incomplete instances get their completion percentage through AsyncTasks. The static
 * myApplication must be assigned before an intent arrives, and securityToken is loaded lazily from
 * the database by each request method.
 */
package com.lansaria.clearthreadjob.services.logindownload;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaria.clearthreadjob.dbhelper.DatabaseManager;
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

import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JobDownloadManager2 extends IntentService {

    /**
     * Connect timeout in milliseconds: 300000 ms is five minutes. Each request method applies it
     * as the connect timeout only.
     */
    private static final int TIME_OUT = 300000;
    /**
     * onHandleIntent reads this on its first line, so it has to be set before the service handles
     * an intent. It supplies userId, deviceId, appVersion and the server name, and it receives
     * settings taken from the manifest.
     */
    public static MyApplication myApplication;
    private static final String TAG = "JobDownloadManager";
    /**
     * Extra key under which every broadcast names which of the message constants below it reports;
     * the accompanying value travels under the "VALUE" extra.
     */
    public static final String MESSAGE_STRING = "MESSAGE_STRING";
    public static final String MESSAGE_MANIFEST_DOWNLOADED = "MANIFEST_DOWNLOADED";
    public static final String MESSAGE_TEMPLATE_DOWNLOADED = "JOB_TEMPLATE_DOWNLOADED";
    /**
     * Sent once per run with the number of template ids queued for download.
     */
    public static final String MESSAGE_TEMPLATE_TOTAL_SIZE = "JOB_TEMPLATE_TOTAL_SIZE";
    public static final String MESSAGE_UPDATE_APP = "UPDATE_APP";
    public static final String MESSAGE_DONE = "DOWNLOAD_COMPLETE";
    /**
     * Number of worker threads started by launchThreadsToGetTemplates; all of them poll the same
     * queue.
     */
    public static final Integer MAX_THREAD_COUNT = 3;
    /**
     * Static, so it is shared by every instance and thread. Each request method fills it from the
     * database when it is null or empty and then sends it as the authorization header.
     */
    public static String securityToken;
    public static final String THREAD_STATUS_DONE = "DONE";
    public static final String THREAD_STATUS_RUNNING = "RUNNING";
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase db;
    private String appUrl;
    private String userName;
    /**
     * Maps a worker's thread id to RUNNING or DONE. Each worker writes only its own entry; a
     * finishing worker scans all entries to decide whether it is the last.
     */
    ConcurrentHashMap<Long, String> threadStatus = new ConcurrentHashMap<Long, String>();
    /**
     * Polled by onHandleIntent while the workers run, and written only through setDoneFlag.
     */
    boolean templateDownloadDone = false;
    private boolean running = false;
    /**
     * Holds the last parsed manifest. A non-200 response replaces it with an empty Manifest, and
     * it stays as it was when the request throws.
     */
    Manifest manifest = null;
    /**
     * Shared Jackson mapper. onHandleIntent turns off failure on unknown properties before any
     * response is parsed.
     */
    ObjectMapper mapper = new ObjectMapper();
    ArrayList<String> maniList = new ArrayList<String>();
    /**
     * Template ids to download. getManifest fills it without duplicates and removes the ids whose
     * stored timestamp already matches. The workers then empty it with poll.
     */
    ConcurrentLinkedQueue<Integer> approvedProjects = new ConcurrentLinkedQueue<Integer>();
    /**
     * Queue size captured at launch. The workers subtract the current queue size from it to report
     * how many ids have been taken.
     */
    int totalProjectSize = 0;
    /**
     * Row buffer for the manifest table. getManifest clears it and refills it on each successful
     * response.
     */
    ContentValues values = new ContentValues();
    Location[] location;
    /**
     * Set by getManifest when the manifest version differs from the app version. onHandleIntent
     * then broadcasts UPDATE_APP and stops.
     */
    private boolean downloadApp;

    /**
     * IntentService needs a public no-argument constructor so the system can create the service.
     * The name passed up names its worker thread.
     */
    public JobDownloadManager2() {
        super("BackgroundJobUploader");
    }

    public JobDownloadManager2(MyApplication myApplication, String userName) {
        super("BackgroundJobUploader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The order matters: the mapper
     * is configured before getManifest parses JSON, and getManifest fills approvedProjects before
     * any worker thread is started.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        sqLiteHelper = new SQLiteHelper(myApplication);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        getManifest();
        // MANIFEST_DOWNLOADED goes out whether the manifest request succeeded, failed or threw.
        sendStatusBroadcastMessage(MESSAGE_MANIFEST_DOWNLOADED, "");
        if (downloadApp) {
            sendStatusBroadcastMessage(MESSAGE_UPDATE_APP, "");
            return;
        }
        if (manifest == null || manifest.approvedTemplates == null) {
            Toast.makeText(myApplication, "You don't have any jobs assigned to you. Please contact your project manager", Toast.LENGTH_LONG).show();
        } else {
            // Resetting before launch keeps a true value left by an earlier intent on this same
            // instance from ending the wait at once.
            setDoneFlag(false);
            launchThreadsToGetTemplates();
            // Wait until the worker threads have fetched every template
            while (!templateDownloadDone) {

                try {
                    // Polls every 200 ms. An interruption is only logged, and the wait goes on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // projectLocationData maps a project id to the timestamp stored with its locations,
            // and projectList holds the manifest's projects.
            HashMap<String, String> projectLocationData = sqLiteHelper.getProjectId(myApplication.userId);
            List<Project> projectList = sqLiteHelper.getListOfProjectIdsInManifest(myApplication.userId);

            HashMap<String, String> uniqueProjectFromManifest = new HashMap<>();
            // Locations are fetched when nothing is stored, when the project has no stored
            // locations, or when its stored timestamp differs. Example: the manifest says project
            // "12" was updated at T2. If T1 is stored, it is fetched again; if T2 is stored, it is
            // skipped.
            for (int i = 0; i < projectList.size(); i++) {
                String projectId = projectList.get(i).projectId;
                if (projectLocationData == null) {
                    getLocation(projectId, projectList.get(i).projectLastUpdatedOn);
                } else {
                    if (!projectLocationData.containsKey(projectId)) {
                        getLocation(projectId, projectList.get(i).projectLastUpdatedOn);
                    } else {
                        if (projectLocationData.containsKey(projectId)) {
                            String projectLastUpdatedOn = projectLocationData.get(projectId);
                            if (!projectList.get(i).projectLastUpdatedOn.equals(projectLastUpdatedOn)) {
                                getLocation(projectId, projectList.get(i).projectLastUpdatedOn);
                            }
                        }
                    }
                }
                // Records every manifest project so the next loop can find stored projects the
                // manifest no longer lists.
                uniqueProjectFromManifest.put(projectId, projectId);
            }
            // Deletes stored locations of projects that have dropped out of the manifest. With an
            // empty or null map there is nothing to delete.
            if (projectLocationData != null && projectLocationData.size() > 0) {
                for (String key : projectLocationData.keySet()) {
                    if (!uniqueProjectFromManifest.containsKey(key)) {
                        sqLiteHelper.deleteProjectLocation(myApplication.userId, key);
                    }
                }
            }
            // Only starts the status AsyncTasks. DONE is broadcast right after they are started,
            // not after they finish.
            checkSharedInstanceStatus();

            sendStatusBroadcastMessage(MESSAGE_DONE, "");
        }
    }
    private boolean getIsSharedValueFromDB(String tempId) {

        // Reads the shared flag stored for this template and the current user.
        return sqLiteHelper.isSharedJob(tempId, myApplication.userId);
    }

    private void checkSharedInstanceStatus() {

        getListOfInstancesToCheckStatus();
    }

    private void getListOfInstancesToCheckStatus() {

        // One status request is started for each incomplete job whose template is shared. Jobs of
        // unshared templates are skipped.
        List<IncompleteJobList> mList = sqLiteHelper.getIncompleteJobsFromDB(myApplication.userId);

        for (int i = 0; i < mList.size(); i++) {

            boolean isShared = getIsSharedValueFromDB(mList.get(i).getTempId());

            if (isShared) {

                // execute() runs doInBackground on the AsyncTask executor and delivers
                // onPostExecute on the main thread.
                new DownloadStatus(mList.get(i).getProjectId(), mList.get(i).getTempId(), mList.get(i).getLocationId()).execute();
            }
        }
    }

    /**
     * Fetches the server's completion status for one project, template and location combination
     * and writes its percentage into the matching local instance.
     */
    private class DownloadStatus extends AsyncTask<Void, Void, IncompleteInstanceStatus> {

        String projectId, templateId, locationId;
        DownloadStatus(String projectId, String templateId, String locationId) {

            this.projectId = projectId;
            this.templateId = templateId;
            this.locationId = locationId;
        }

        /**
         * Returns the parsed status on a 200 response. It returns null for any other code or when
         * anything throws, because the exception is caught and logged here.
         */
        private IncompleteInstanceStatus getSharedStatus() {

            if (myApplication.IsProduction) {

                trustAllHosts();
            }
            // Same lazy token load as the other request methods. The token is static, so one load
            // serves later requests.
            if (securityToken == null || securityToken.isEmpty()) {

                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
            }
            IncompleteInstanceStatus obj_incompleteInstanceStatus = null;

            try {

                URL url = null;
                if (myApplication != null && myApplication.userId != null){

                    // The status endpoint is addressed by path segment 0, and the project,
                    // template and location are passed as query parameters.
                    url = new URL("https://" + myApplication.GetServerName("") + "/api/instance/status/0" + "?projectid=" + projectId
                            + "&templateid=" + templateId + "&locationid=" + locationId);
                }

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Device", myApplication.deviceId);
                conn.setRequestProperty("authorization", securityToken);
                conn.setRequestProperty("OS", "Android");
                conn.setRequestProperty("Accept", "application/json");
                conn.setAllowUserInteraction(true);
                conn.connect();
                // Only a 200 body is parsed. Any other code leaves the result null, so
                // onPostExecute changes nothing.
                if (conn.getResponseCode() == 200) {

                    obj_incompleteInstanceStatus = mapper.readValue(conn.getInputStream(), IncompleteInstanceStatus.class);
                }
                conn.disconnect();
            }
            catch(Exception e) {

                e.printStackTrace();
            }
            return obj_incompleteInstanceStatus;
        }

        @Override
        protected IncompleteInstanceStatus doInBackground(Void... voids) {

            return getSharedStatus();
        }

        @Override
        protected void onPostExecute(IncompleteInstanceStatus result) {

            // A null result means the request failed or returned a code other than 200. Nothing is
            // written then.
            if (result != null) {

                Log.i("TAG","MyStatus " +result.percentageComplete);

                String id = "";
                // Looks up the local client id of the instance for this template, location and
                // user. The percentage is stored only when such an id exists.
                id = sqLiteHelper.getInstanceClientId(templateId, locationId,
                        myApplication.userId);
                if (id != null && !id.isEmpty()) {

                    sqLiteHelper.setInstancePercent(myApplication.userId, id, result.percentageComplete);
                }
            }
        }
    }

    /**
     * Broadcasts the queue size and then starts MAX_THREAD_COUNT workers. Example: with 7 ids
     * queued, TOTAL_SIZE carries "7" and three threads share the 7 downloads.
     */
    private void launchThreadsToGetTemplates() {
        // The assignment inside the call sets totalProjectSize before any worker starts, because
        // the workers compute their progress from it.
        sendStatusBroadcastMessage(MESSAGE_TEMPLATE_TOTAL_SIZE, String.valueOf(totalProjectSize = approvedProjects.size()));
        for (int i = 0; i < MAX_THREAD_COUNT; i++) {
            launchThread();
        }
    }

    // Each worker takes template ids from the queue until it is empty; the last one to finish sets the done flag
    private void launchThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int completed;
                // A worker registers as RUNNING before taking work, so a worker that finishes
                // earlier sees it and does not set the done flag.
                threadStatus.put(Thread.currentThread().getId(), THREAD_STATUS_RUNNING);
                while (true) {
                    // Computed before this worker's poll, so it counts the ids already taken by
                    // any thread. Example: total 5, queue size 3, so completed is 2; "2" is
                    // broadcast after this worker's template download returns.
                    completed = totalProjectSize - approvedProjects.size();
                    Integer i = approvedProjects.poll();
                    // poll returns null once the queue is empty, which ends this worker's loop.
                    if (i == null) {
                        break;
                    } else {
                        getJobTemplate(String.valueOf(i));
                        sendStatusBroadcastMessage(MESSAGE_TEMPLATE_DOWNLOADED, String.valueOf(completed));
                    }
                }
                threadStatus.put(Thread.currentThread().getId(), THREAD_STATUS_DONE);
                boolean done = true;
                // A single RUNNING entry left by another worker keeps done false, so only a worker
                // that finds every entry DONE sets the flag.
                for (Map.Entry<Long, String> e : threadStatus.entrySet()) {
                    if (e.getValue().equals(THREAD_STATUS_RUNNING)) {
                        done = false;
                    }
                }
                if (done) {
                    setDoneFlag(true);
                }
            }
        }).start();

    }

    /**
     * Called with false by the handler thread before launch and with true by the finishing worker.
     */
    private synchronized void setDoneFlag(boolean flag) {
        this.templateDownloadDone = flag;
    }

    /**
     * Every message goes out on the "JOBS_DONE" action. Receivers tell them apart by the
     * MESSAGE_STRING extra, with any number carried as a string in "VALUE".
     */
    private void sendStatusBroadcastMessage(String messageString, String value) {
        Log.d(TAG, "Broadcasting message");
        Intent intent = new Intent("JOBS_DONE");
        intent.putExtra(MESSAGE_STRING, messageString);
        intent.putExtra("VALUE", value);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * GETs the locations of one project and stores them. A non-200 response clears the location
     * field. Exceptions are logged and swallowed, so onHandleIntent goes on with the next project.
     */
    private void getLocation(String projectId, String projectLastUpdatedOn) {
        ContentValues locvalues = new ContentValues();
        if (myApplication.IsProduction) {
            trustAllHosts();
        }
        try {
            if (securityToken == null || securityToken.isEmpty()) {
                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
            }
            final String METHOD = "locations";
            URL url = new URL("https://" + myApplication.GetServerName("") + "/api/project/" + projectId + "/"
                    + METHOD);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", securityToken);
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();
            // Opens the helper's writable database when the field is null or closed.
            if (db == null || !db.isOpen()) {
                db = sqLiteHelper.getWritableDatabase();
            }

            if (conn.getResponseCode() == 200) {
                List<Location> mlist = mapper.readValue(conn.getInputStream(),
                        new TypeReference<List<Location>>() {
                        });

                // Each location is stored with the manifest's project timestamp, which the next
                // run compares against to decide whether to fetch again.
                insertAllLocationsToDB(mlist, projectId, projectLastUpdatedOn);
            } else {

                location = null;
            }
            conn.disconnect();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void insertAllLocationsToDB(List<Location> mlist, String projectId, String projectLastUpdatedOn) {

        // Each location becomes one row keyed by project, store number, location id and user; the
        // location id is passed as a string for the lookup.
        for (int i = 0; i < mlist.size(); i++) {

            insertLocationsUpdatedMethod(mlist.get(i), projectId, String.valueOf(mlist.get(i).locationId),
                    mlist.get(i).storeNumber, projectLastUpdatedOn, myApplication.userId);

        }
    }

    /**
     * Upsert: it queries for a row with the same project, store number, location id and user, then
     * updates that row or inserts a new one. The database is opened through DatabaseManager here
     * and closed in finally.
     */
    public void insertLocationsUpdatedMethod(Location mlist, String projectId, String locationId, String storeNumber,
                                             String projectLastUpdatedOn, String userId) {

        db = DatabaseManager.getInstance().openDatabase();

        String[] projections = new String[]{"name", "locationprojectid", "userid", "storenumber", "latlong", "locationId",
                "locationlastupdatedon", "address", "city", "state", "zip"};

        Cursor cursor = null;

        // The cursor is used only for its row count, which decides between update and insert.
        cursor = db.query("projectlocation", null, "locationprojectid=? and storenumber=? and locationId=? and userid=? ",
                new String[]{projectId, storeNumber, locationId, userId}, null, null, null, null);

        try {

            ContentValues cv = new ContentValues();
            cv.put("name", mlist.Name);
            cv.put("locationprojectid", projectId);
            // The userid column comes from myApplication.userId. insertAllLocationsToDB passes
            // that same value as userId, so the stored row matches the lookup.
            cv.put("userid", myApplication.userId);
            cv.put("storenumber", mlist.storeNumber);
            cv.put("latlong", mlist.geoLocation);
            cv.put("locationId", mlist.locationId);
            // This stores the project's timestamp, not any timestamp of the location itself.
            cv.put("locationlastupdatedon", projectLastUpdatedOn);
            cv.put("address", mlist.Address);
            cv.put("city", mlist.City);
            cv.put("state", mlist.State);
            cv.put("zip", mlist.Zip);
            if (cursor.getCount() > 0) {

                db.update("projectlocation", cv, "locationprojectid=? and storenumber=? and locationId=? and userid=? ",
                        new String[]{projectId, storeNumber, locationId, userId});
            }
            else {

                db.insert("projectlocation", null, cv);
            }
        } catch (SQLiteException sqe) {

            sqe.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // Closes the cursor even when building or writing the row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Pairs with the openDatabase call at the start of this method.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * GETs a single template. On a 200 response it writes the jobtemplate row and the whole task
     * tree inside one transaction. Exceptions are logged, and the calling worker goes on to its
     * next id.
     */
    private void getJobTemplate(String templateId) {

        ContentValues values = new ContentValues();
        JobTemplate jobTemplate = new JobTemplate();

        if (myApplication.IsProduction) {

            trustAllHosts();
        }

        try {

            if (securityToken == null || securityToken.isEmpty()) {

                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
            }
            final String METHOD = "template";
            URL url = new URL("https://" + myApplication.GetServerName("") + "/api/" + METHOD + "/" + templateId);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", securityToken);
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                jobTemplate = mapper.readValue(conn.getInputStream(), JobTemplate.class);
                // endTransaction in the finally block runs even when an insert throws. Without
                // setTransactionSuccessful, SQLite rolls the transaction back.
                db.beginTransaction();
                try {
                    values.put("projectlastupdatedon", jobTemplate.projectLastUpdatedOn);
                    values.put("templatelastupdatedon", jobTemplate.templateLastUpdatedOn);
                    values.put("jobname", jobTemplate.jobName);
                    values.put("userid", myApplication.userId);
                    values.put("jobid", jobTemplate.templateId);
                    values.put("isactive", jobTemplate.isActive);
                    values.put("issignaturerequired", jobTemplate.isSignatureRequired);

                    values.put("shared", jobTemplate.isShared);

                    // A plain insert, not an upsert: getManifest has already deleted a stored
                    // template whose timestamp changed, and unchanged templates are never queued.
                    db.insert("jobtemplate", null, values);
                    if (jobTemplate.jobTasks != null) {
                        if (jobTemplate.jobTasks.size() != 0) {
                            // Top-level tasks start with superId 0, and the template id serves as
                            // the traversal code that every task row is stored under.
                            insertAllTaskToDB(jobTemplate.jobTasks, 0, jobTemplate.templateId);
                        }

                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {

                // A non-200 response clears the application's current template reference.
                myApplication.jobTemplateMyApp = null;
            }
            conn.disconnect();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Walks the task tree depth first. Each task is stored, then its subtasks are stored with the
     * task's id as their parent. Example: task "40" with subtasks "41" and "42" gives rows 41 and
     * 42 with parentid 40. subJobTasks must be non-null, and ids of tasks that have children must
     * parse as int; otherwise the exception reaches getJobTemplate's catch.
     */
    private void insertAllTaskToDB(List<JobTask> mTasks, int superId, String traversalCode) {

        for (int i = 0; i < mTasks.size(); i++) {
            insertTasksUpdatedMethod(mTasks.get(i), superId, traversalCode, mTasks.get(i).id, myApplication.userId);
            if (mTasks.get(i).subJobTasks.size() != 0) {
                insertAllTaskToDB((mTasks.get(i).subJobTasks), Integer.parseInt(mTasks.get(i).id), traversalCode);
            }

        }
    }

    /**
     * Upsert keyed on template id, task id and user. It updates the row when one exists and
     * inserts one otherwise, opening and closing the database through DatabaseManager.
     */
    public void insertTasksUpdatedMethod(JobTask jlist, int superId, String traversalCode, String questionId, String userId) {

        db = DatabaseManager.getInstance().openDatabase();
        String[] projections = new String[]{"tempid", "tText", "taskid", "allowna", "datatypeid", "datatypename",
                "documenttypeid", "isrequired", "photorequired", "shortdescription", "longdescription",
                "tasknumber"};

        Cursor cursor = null;
        cursor = db.query("task", null, "tempid=? and taskid=? and userid=? ",
                new String[]{traversalCode, questionId, userId}, null, null, null, null);

        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("tText", jlist.qText);
            // Boolean flags are stored as the strings "true" and "false".
            contentValues.put("isactive", String.valueOf(jlist.isActive));
            contentValues.put("taskid", jlist.id);
            contentValues.put("userid", myApplication.userId);
            contentValues.put("accuracy", jlist.accuracyId);
            contentValues.put("datatypeid", jlist.dataTypeId);
            contentValues.put("datatypename", jlist.dataTypeText);
            contentValues.put("documenttypeid", jlist.documentTypeId);
            contentValues.put("ordinal", jlist.ordinal);


            contentValues.put("tasknumber", jlist.qNo);
            contentValues.put("ispano", jlist.isPanoramic);
            contentValues.put("isrequired", String.valueOf(jlist.isRequired));
            contentValues.put("shortdescription", jlist.shortDescription);
            contentValues.put("longdescription", jlist.longDescription);
            contentValues.put("photorequired", String.valueOf(jlist.photoRequired));
            contentValues.put("allowna", String.valueOf(jlist.allowNA));
            contentValues.put("unit", jlist.unit);
            contentValues.put("unitid", jlist.unitId);
            // A superId of 0 or below marks a top-level task, which keeps the parentId sent by the
            // server. Deeper tasks take the id of the task they were nested under.
            if (superId == 0 || superId <= 0) {
                contentValues.put("parentid", jlist.parentId);
            } else {
                contentValues.put("parentid", superId);
            }
            contentValues.put("tempid", traversalCode);
            // A null cursor counts as no existing row, so the task is inserted.
            int num = cursor != null ? cursor.getCount() : 0;
            if (num > 0) {
                db.update("task", contentValues, "tempid=? and taskid=? and userid=? ",
                        new String[]{traversalCode, questionId, userId});
            } else {

                db.insert("task", null, contentValues);

            }
        } catch (SQLiteException sqe) {

            sqe.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Fetches the job manifest for the current user. On a matching version it rewrites the
     * manifest row, replaces the approved templates, prunes and marks stale stored templates and
     * fills the download queue. On a version mismatch it only sets downloadApp. Exceptions are
     * logged, and the manifest field keeps its earlier value.
     */
    private void getManifest() {

        ContentValues values = new ContentValues();

        if (myApplication.IsProduction) {

            trustAllHosts();
        }

        HttpsURLConnection conn = null;
        try {

            URL url = null;
            if (securityToken == null || securityToken.isEmpty()) {

                securityToken = sqLiteHelper.getTokenFromDB(myApplication.userId);
            }

            // Asks for the current user's templates of type Job.
            final String METHOD = "Manifest?userName=" + myApplication.userId + "&" + "TemplateType=Job";
            url = new URL("https://" + myApplication.GetServerName("") + "/api/" + METHOD);

            // This system property turns off HTTP keep-alive for the whole process, and it is set
            // before the connection opens.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", securityToken);
            conn.setRequestProperty("Device", myApplication.deviceId);
            conn.setRequestProperty("Version", myApplication.appVersion);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Client-Type", "Android");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                manifest = mapper.readValue(conn.getInputStream(), Manifest.class);
                // The existing state is read before anything changes: whether the user already has
                // a manifest row, and which templates are stored.
                boolean isManifest = sqLiteHelper.getManifestData(myApplication.userId);
                HashMap<String, String> templateMap = sqLiteHelper.getJobTemplateData(myApplication.userId);
                // Rebuilt on every successful response, so it holds only the template ids of this
                // manifest.
                myApplication.jobIdsFromManifest = new HashMap<String, String>();
                this.values.clear();
                this.values.put("version", manifest.version);
                myApplication.UpdateAppVersion = manifest.version;
                // The help desk number, email and minimum work distance replace the app values
                // only when present. A distance of 0 or less keeps the earlier value.
                if (manifest != null && manifest.helpDeskNumber != null && !manifest.helpDeskNumber.isEmpty()) {
                    myApplication.helpDeskNumber = manifest.helpDeskNumber;
                }
                if (manifest != null && manifest.minWorkDistance > 0) {
                    myApplication.minWorkDistanceInMiles = manifest.minWorkDistance;
                }
                if (manifest != null && manifest.helpDeskEmail != null && !manifest.helpDeskEmail.isEmpty()) {
                    myApplication.helpDeskEmail = manifest.helpDeskEmail;
                }
                Log.i(TAG, "setAppVersionName getManifest: manifest version: " + manifest.version);
                // These settings are applied to the app before this check. Example: manifest
                // version "2.1" with app version "2.0" sets downloadApp and returns before any
                // database write.
                if (manifest.version.equals(myApplication.appVersion)) {
                    this.values.put("updaterequired", manifest.isUpdateRequired);
                    this.values.put("helpdeskemail", manifest.helpDeskEmail);
                    this.values.put("helpdesknumber", manifest.helpDeskNumber);
                    this.values.put("username", manifest.userName);
                    this.values.put("aetexpirationdate", manifest.aetExpirationDate);
                    myApplication.deleteOlderInstancesExpireDate = manifest.aetExpirationDate;
                    this.values.put("appurl", manifest.appUrl);
                    this.values.put("reportinterval", manifest.ReportInterval);

                    if ((db == null || !db.isOpen())) {

                        db = sqLiteHelper.getWritableDatabase();
                    }
                    // The user's manifest row takes the new values. A first download inserts the
                    // row instead.
                    if (isManifest) {

                        db.update("manifest", this.values, "username=?", new String[]{myApplication.userId});
                    }
                    else {

                        db.insert("manifest", null, this.values);
                    }

                    // Approved templates are replaced wholesale: the user's old rows are deleted,
                    // then every manifest entry is inserted.
                    sqLiteHelper.deleteApprovedTemplatesFromDB(myApplication.userId);
                    if (manifest != null && manifest.approvedTemplates != null) {
                        if (manifest.approvedTemplates.size() > 0) {
                            for (int i = 0; i < manifest.approvedTemplates.size(); i++) {

                                if (i < manifest.approvedTemplates.size()) {
                                    values.clear();
                                    values.put("projectid", manifest.approvedTemplates.get(i).projectId);
                                    values.put("userid", manifest.userName);
                                    values.put("programname", manifest.approvedTemplates.get(i).programName);
                                    values.put("templateid", manifest.approvedTemplates.get(i).templateId);
                                    values.put("projectlastupdatedon", manifest.approvedTemplates.get(i).projectLastUpdatedOn);
                                    // values is cleared on each pass, so this column is left out
                                    // of the row when the manifest gives no template timestamp.
                                    if(manifest.approvedTemplates.get(i).templateLastUpdatedOn!= null) {

                                        values.put("templatelastupdatedon", manifest.approvedTemplates.get(i).templateLastUpdatedOn);
                                    }

                                    values.put("customername", manifest.approvedTemplates.get(i).customerName);
                                    values.put("jobname", manifest.approvedTemplates.get(i).jobName);
                                    maniList.add(manifest.approvedTemplates.get(i).jobName);
                                    values.put("projectmanagernumber", manifest.approvedTemplates.get(i).projectManagerNumber);
                                    db.insert("approvedTemplates", null, values);
                                    myApplication.jobIdsFromManifest.put(String.valueOf(manifest.approvedTemplates.get(i).templateId),
                                            String.valueOf(manifest.approvedTemplates.get(i).templateId));
                                    // The contains check keeps a template listed more than once in
                                    // the manifest from being queued twice.
                                    if (!approvedProjects.contains(manifest.approvedTemplates.get(i).templateId)) {
                                        approvedProjects.add(manifest.approvedTemplates.get(i).templateId);
                                    }
                                }
                            }

                            // Deletes stored templates, and their tasks, whose id is not among
                            // this manifest's template ids.
                            for (Map.Entry<String, String> entry : templateMap.entrySet()) {
                                String templateId = entry.getValue();
                                if (!myApplication.jobIdsFromManifest.containsValue(templateId)) {
                                    sqLiteHelper.deleteTemplateFromDB(templateId, myApplication.userId);
                                    sqLiteHelper.deleteTemplateTasksFromDB(templateId, myApplication.userId);
                                }
                            }

                            // Compares stored and manifest template timestamps. When they differ,
                            // the stored template and its tasks are deleted so the re-download
                            // inserts fresh rows. When they match, the id leaves the queue. A
                            // missing stored timestamp or an empty manifest timestamp leaves the
                            // id queued.
                            for (int i = 0; i < manifest.approvedTemplates.size(); i++) {

                                if (i < manifest.approvedTemplates.size()) {
                                    String lastUpdatedFromTemplate = sqLiteHelper.getLastUpdatedFromTepmlateTable(String.valueOf(manifest.approvedTemplates.get(i).templateId), myApplication.userId);
                                    if (lastUpdatedFromTemplate != null && !lastUpdatedFromTemplate.isEmpty()) {
                                        if (manifest.approvedTemplates.get(i).templateLastUpdatedOn != null && !manifest.approvedTemplates.get(i).templateLastUpdatedOn.isEmpty()) {

                                            if (!lastUpdatedFromTemplate.equals(manifest.approvedTemplates.get(i).templateLastUpdatedOn)) {
                                                sqLiteHelper.deleteTemplateFromDB(String.valueOf(manifest.approvedTemplates.get(i).templateId), myApplication.userId);
                                                sqLiteHelper.deleteTemplateTasksFromDB(String.valueOf(manifest.approvedTemplates.get(i).templateId), myApplication.userId);
                                            } else {
                                                if (approvedProjects.contains(manifest.approvedTemplates.get(i).templateId)) {
                                                    approvedProjects.remove(manifest.approvedTemplates.get(i).templateId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            userName = manifest.userName;
                            appUrl = manifest.appUrl;
                        } else {
                            Toast.makeText(myApplication, "You don't have any jobs assigned to you. Please contact your project manager", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(myApplication, "You don't have any jobs assigned to you. Please contact your project manager", Toast.LENGTH_LONG).show();
                    }
                } else {
                    downloadApp = true;
                    return;
                }
            } else {
                // A non-200 response leaves an empty Manifest, and onHandleIntent checks its
                // approvedTemplates before launching any download.
                manifest = new Manifest();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Builds a TLS context from the platform's default trust managers and installs its socket
     * factory as the default for every HttpsURLConnection opened afterwards. Each request method
     * calls it first when IsProduction is set, and a failure is only logged.
     */
    private static void trustAllHosts() {

        try {

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
