package com.lansaria.clearthreadjob.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.Project;
import com.lansaria.clearthreadjob.models.StartJob.IncompleteJobList;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.Answers;
import com.lansaria.clearthreadjob.models.JobTask;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.lansaria.clearthreadjob.models.Comment.Comment;
import com.lansaria.clearthreadjob.models.Comment.JobComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Passed to SQLiteOpenHelper. When the stored file carries a lower version, the platform calls
	 * onUpgrade with the stored number as oldVersion. Raising this value therefore needs a
	 * matching branch there that adds the new columns to databases already on devices.
	 */
	private static final int DATABASE_VERSION = 6;
    /**
     * Kept so that readers can cast it to MyApplication and replace shared state such as
     * allTasksMyApp and jobAnswers. Those casts throw ClassCastException if the constructor
     * received any other kind of Context, so callers must pass the application object.
     */
    Context context;

    /**
     * Shared handle that most methods overwrite with a fresh connection from DatabaseManager when
     * they start. Because it is an instance field and not a local, nested calls such as
     * getCommentsFromDBToSend inside an answer loop reassign it while the outer method is still
     * reading its own cursor.
     */
    SQLiteDatabase db;
    /**
     * Filled only by the delete methods, from the same DatabaseManager.openDatabase() call that
     * fills db. It names the handle used for deletes; it is not a separately opened writable
     * connection.
     */
    SQLiteDatabase dbWriteable;
	/**
	 * File name handed to SQLiteOpenHelper. Renaming it makes the helper create a new, empty
	 * database file, and rows in the old file are no longer read.
	 */
	private static final String DATABASE_NAME = "ClearThreadJob.db";    
	private static final String TAG = "SQLiteHelper";  
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";         

    /**
     * Holds one row per answered task within a job visit. taskid and setnumber locate the task and
     * its repeat set, clientid ties the row to a jobinstance row's clientid, and jobid holds
     * whatever id the caller passes (getInstanceObjectFromDB passes the instance's template id).
     * Every column is TEXT, so answercompleted, isflagged and issent hold the strings "true" or
     * "false", and numbers such as documentcount are parsed in Java.
     */
    private static final String SQL_CREATE_ENTRIES_ANSWER = "CREATE TABLE Answer (answervalue TEXT,startdate TEXT,enddate TEXT,userid TEXT,documentcount TEXT,setnumber TEXT,parentid TEXT,answerid TEXT,tno TEXT,clientid TEXT,comments TEXT,taskid TEXT,jobid TEXT,answerlocationid TEXT,answercompleted TEXT,documentid TEXT,isflagged TEXT,isskipped TEXT,startcheck TEXT,endcheck TEXT,issent TEXT,choiceid TEXT );";
    private static final String SQL_CREATE_ENTRIES_API_LOGS = "CREATE TABLE apilogs (errorcode TEXT,errormsg TEXT,lasterrordate TEXT,totalcounted TEXT,userid TEXT );";
    /**
     * The only table here with a primary key. Its autoincrement _id keeps rows apart, while the
     * other tables rely on the query-then-update-or-insert pattern of the write methods to avoid
     * duplicates. Each row ties a project to a template for one user and carries the names read by
     * getProjectNameAndCustName and getJobNameProjectIdFromDB.
     */
    private static final String SQL_CREATE_ENTRIES_APPROVED_TEMPLATE = "CREATE TABLE approvedTemplates (projectid TEXT,templateid TEXT,userid TEXT,projectlastupdatedon TEXT,templatelastupdatedon TEXT,customername TEXT,isclientupdaterequired TEXT,programname TEXT,jobname TEXT,projectmanagernumber TEXT,_id INTEGER PRIMARY KEY AUTOINCREMENT  );";
    /**
     * Comments on a job visit. eclientid holds the instance's client id, and answerid is NULL for
     * a comment on the visit as a whole or holds an answer's id for a comment on that answer.
     * eclientid is declared INTEGER, but SQLite's type affinity stores a non-numeric UUID string
     * as TEXT, so the string comparisons in the comment queries still match.
     */
    private static final String SQL_CREATE_ENTRIES_COMMENTS = "CREATE TABLE comment (commenttext TEXT,eclientid INTEGER,answerid TEXT,commentid TEXT,createddate TEXT,username TEXT );";
    /**
     * Photos, shared files and signatures. categoryid 4 marks a signature and 1 a visit-level file
     * written by saveSharedFVDocumentUrlToDB. taskid is NULL for files on the visit itself and set
     * for files on an answer. issent is "true", "false" or "NoSend", the last marking a copy
     * reported by the server. tags stores the send-attempt count from updateDocumentSentCount, and
     * resolution stores the last send error.
     */
    private static final String SQL_CREATE_ENTRIES_DOCUMENT = "CREATE TABLE document (id INTEGER,comment TEXT,isflagged TEXT,attributes TEXT,categoryid INTEGER,eclientid INTEGER,location TEXT,originalname TEXT,secondaryname TEXT,resolution TEXT,tempid TEXT,tags TEXT,locationid TEXT,ordinal INTEGER,attributeid INTEGER,documenttypeid INTEGER,issent TEXT,answerid TEXT,senttime TEXT,type TEXT,username TEXT,taskid TEXT,taskno TEXT );";
    private static final String SQL_CREATE_ENTRIES_ERROR_LOGS = "CREATE TABLE errorlogs (apiname TEXT,devicestate TEXT,reqmethod TEXT,requestjson TEXT,requesttime TEXT,requesturl TEXT,resperrorcode TEXT,respjson TEXT,respstatus TEXT,resptime TEXT,resptsectime TEXT,userid TEXT );";
    /**
     * One row per job visit. The methods find a row by clientid together with some of templateid,
     * locationid, projectid and userid. None of these is a key, so a lookup can match several
     * rows. percent is the only INTEGER column. Dates and flags are text, and an unfinished visit
     * is recognised by completeddate and enddate being NULL or empty.
     */
    private static final String SQL_CREATE_ENTRIES_JOB_INSTANCE = "CREATE TABLE jobinstance (address TEXT,locationid TEXT,serverid TEXT,userid TEXT,updatedDate TEXT,flagged TEXT,issentorupdated TEXT,showintransmit TEXT,errorcode TEXT,sendincomplete TEXT,jobname TEXT,templateid TEXT,projectid TEXT,storenum TEXT,jobid TEXT,documentcount TEXT,sendeverinitiated TEXT,sentforprocessing TEXT,iscomplete TEXT,isinstancesent TEXT,iscompletenqueue TEXT,sendfinalized TEXT,completeddate TEXT,sentdate TEXT,minutetimestamp TEXT,startdate TEXT,clientid TEXT,status TEXT,percent INTEGER,serverphotos TEXT,enddate TEXT );";
    /**
     * Job templates downloaded for a user. jobid holds the template id. isSharedJob reads shared
     * as an integer and isSignatureRequired reads issignaturerequired the same way.
     * templatelastupdatedon is returned by getLastUpdatedFromTepmlateTable.
     */
    private static final String SQL_CREATE_ENTRIES_JOB_TEMPLATE = "CREATE TABLE jobtemplate (projectlastupdatedon TEXT,templatelastupdatedon TEXT,jobname TEXT,userid TEXT,jobid TEXT,isactive TEXT,shared INTEGER,issignaturerequired TEXT );";
    /**
     * Per-user settings row. aetexpirationdate backs getManifestDataForDisconnectedLogin, appurl
     * backs getAppUrlFromDatabase, and getManifestData checks only that a row for the username
     * exists.
     */
    private static final String SQL_CREATE_ENTRIES_MANIFEST = "CREATE TABLE manifest (version TEXT,updaterequired TEXT,helpdesknumber TEXT,helpdeskemail TEXT,username TEXT,aetexpirationdate TEXT,reportinterval INTEGER,appurl TEXT );";
    /**
     * Store locations per project. locationprojectid is the project id as text and locationId is
     * the location. name, address, city, state and zip feed the address strings built by the
     * location readers, and latlong and storenumber are read back one location at a time.
     */
    private static final String SQL_CREATE_ENTRIES_PROJECT_LOCATION = "CREATE TABLE projectlocation (locationlastupdatedon TEXT,name TEXT,locationprojectid TEXT,latlong TEXT,userid TEXT,address TEXT,city TEXT,jobid TEXT,storenumber TEXT,locationId TEXT,state TEXT,zip TEXT );";
    /**
     * Template tasks. tempid is the template id. parentid is "0" for a top-level task or the
     * parent's taskid for a subtask, which is how getTaskListFromDB and getSubTasks split the two
     * levels. Settings such as isrequired and allowna are stored as text and read through
     * Boolean.valueOf.
     */
    private static final String SQL_CREATE_ENTRIES_QUESTION = "CREATE TABLE task (taskid TEXT,longdescription TEXT,accuracy INTEGER,shortdescription TEXT,datatypeid TEXT,documenttypeid TEXT,ordinal TEXT,tText TEXT,photorequired TEXT,unit TEXT,unitid TEXT,userid TEXT,isactive TEXT,tempid TEXT,tasknumber TEXT,parentid TEXT,ispano TEXT,datatypename TEXT,allowna TEXT,isrequired TEXT );";
    /**
     * Signature records whose columns carry the sig prefix. getSignatureFileLocationFromDB reads
     * siglocation from here, while saveSignatureDocumentToDB stores signatures in the document
     * table with categoryid 4.
     */
    private static final String SQL_CREATE_ENTRIES_SIGNATURE = "CREATE TABLE signature (sigid INTEGER,sigcomment TEXT,sigeclientid INTEGER,siglocation TEXT,sigoriginalname TEXT,sigcategoryid TEXT,sigtempid TEXT,siglocationid TEXT,sigissent TEXT,sigcreatedon TEXT,sigtype TEXT,sigtitle TEXT,sigprojnum TEXT,sigmanager TEXT,sigmimetype TEXT,sigusername TEXT );";
    /**
     * One row per user, holding the auth token and role name. A user counts as known once a row
     * with that username exists, which is what getTokenData checks.
     */
    private static final String SQL_CREATE_ENTRIES_TOKEN = "CREATE TABLE user (username TEXT,rolename TEXT,token TEXT );";
       
    //db entry exists or not
    public boolean getManifestData(String userName) {
        // Presence check: the result turns true when moveToFirst finds at least one manifest row
        // for userName. No column value is read, and a null cursor leaves the result false.
        db = DatabaseManager.getInstance().openDatabase();
        boolean result = false;
        Cursor cursor = db.query(
                "manifest", new String[]{"username"}, "username=? ", new String[]{userName},
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = true;            
        }       
        return result;
    }    

    public SQLiteHelper(Context context) {
	    // A null CursorFactory keeps the default cursor class. The platform does not open the file
	    // in the constructor, so onCreate or onUpgrade runs later, on the first open for reading
	    // or writing.
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
	}	
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
		// Tables are created in sequence inside one try block. If a statement throws, the
		// statements after it are skipped, and the exception is printed but not rethrown.
		try {
            // USER TABLE
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_TOKEN);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_MANIFEST);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_APPROVED_TEMPLATE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_JOB_TEMPLATE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_PROJECT_LOCATION);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_DOCUMENT);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_SIGNATURE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_JOB_INSTANCE);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_QUESTION);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_COMMENTS);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_ANSWER);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_ERROR_LOGS);
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES_API_LOGS);


		} catch (Exception e) {					
			e.printStackTrace();
		}
	
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each known old version adds the columns it lacks
        if (oldVersion == 2 && newVersion > oldVersion) {
            // Version 2 predates the rolename column that getRoleNameFromDB reads, so this branch
            // adds one column more than the branch for version 3.
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN rolename TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN allowna TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        // Version 3 already has rolename, so its list starts at allowna and otherwise matches the
        // branch above.
        if (oldVersion == 3 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN allowna TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        // Version 4 already has allowna, and the remaining five columns are added here.
        if (oldVersion == 4 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        // Version 5 lacks only shared. A column introduced in a later version has to be appended
        // to this branch and to each branch above it, and a new branch is needed for version 6.
        if (oldVersion == 5 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
        }
    }

    public String getRoleNameFromDB(String userNameToQuery) {
        // jobID receives the role name read below. It stays null when the user has no row, and
        // only the first matching row is read.
        String jobID = null;
        db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query(
                "user", new String[]{"username", "rolename"}
                , "username=? ", new String[]{userNameToQuery},
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            jobID = cursor.getString(cursor.getColumnIndexOrThrow("rolename"));
        }
        DatabaseManager.getInstance().closeDatabase();
        return jobID;
    }

    //db entry exists or not
    public boolean getTokenData(String userName) {
        // Same presence check as getManifestData, run against the user table: true once at least
        // one row with this username exists, whatever its token holds.
        db = DatabaseManager.getInstance().openDatabase();
        boolean result = false;
        Cursor cursor = db.query(
        		"user", new String[]{"token", "username"}, "username=? ", new String[]{userName},
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            result = true;
        }

        return result;
    }

    //Get token from database
    public String getTokenFromDB(String userNameToQuery) {
    	// Returns the token of the first user row with this username, or null when no row exists.
    	// A row whose token is NULL also gives null.
    	String token = null;
        db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query(
        		"user", new String[]{"token", "username"}
        , "username=? ", new String[]{userNameToQuery},
        null, null, null, null);    	           	      
        
        if (cursor != null && cursor.moveToFirst()) {
        token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        } 
        DatabaseManager.getInstance().closeDatabase();
	    
		return token;
    }

    //Get AET expiration date from manifest
    public String getManifestDataForDisconnectedLogin(String userName) {
        // aetString starts empty, so a missing manifest row returns "" rather than null. A
        // matching row whose aetexpirationdate is NULL returns null.
        db = DatabaseManager.getInstance().openDatabase();
        String aetString = "";
        Cursor cursor = db.query(
        		"manifest", new String[]{"username", "aetexpirationdate"}, "username=? ", new String[]{userName},
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            aetString =  cursor.getString(cursor.getColumnIndexOrThrow("aetexpirationdate"));
            Log.d(TAG, "myapplicationjobIdsFromManifest aetString: " + aetString);
        }
        DatabaseManager.getInstance().closeDatabase();
        
        return aetString;
    }

    public String getAppUrlFromDatabase(String userName) {
        // Returns "" when no manifest row exists for userName, otherwise the first row's appurl,
        // which may itself be null.
        db = DatabaseManager.getInstance().openDatabase();
        String appUrl= "";
        Cursor cursor = db.query(
                "manifest", new String[]{"username", "appurl"}, "username=? ", new String[]{userName},
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            appUrl = cursor.getString(cursor.getColumnIndexOrThrow("appurl"));
        }
        return appUrl;
    }
    
    public List<Project> getListOfProjectIdsInManifest(String userId) {
        // Builds one Project per distinct projectid among this user's approved templates, each
        // carrying that project's last-updated date. An empty list means the user has no approved
        // templates stored.
        db = DatabaseManager.getInstance().openDatabase();
       List<Project> projectList = new ArrayList<Project>();


       // Define a selection criteria so that after the columns projection, we narrow down, "WHERE"
       String selection = "userid=? " ;
       String[] selectionArguments = {userId};

         // Grouping by projectid with no aggregate makes SQLite take projectlastupdatedon from one
         // row of each group. If two templates of a project disagree on the date, which of the two
         // is returned is not fixed.
         Cursor cursor = db.query(
            			"approvedTemplates",   // The table to query
                        new String[] {"userid", "projectid", "projectlastupdatedon"},             // The columns to return
                        selection,                                // The columns for the WHERE clause
                        selectionArguments,                       // The values for the WHERE clause
                        "projectid",                              // group the rows by project id
                        null,                                     // don't filter by row groups
                        null                               // The sort order
         );
         if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                Project projectObj = new Project();
                projectObj.projectId = cursor.getString(cursor.getColumnIndexOrThrow("projectid"));
                projectObj.projectLastUpdatedOn = cursor.getString(cursor.getColumnIndexOrThrow("projectlastupdatedon"));
                projectList.add(projectObj);
            cursor.moveToNext();
            }
         }
         DatabaseManager.getInstance().closeDatabase();
       return projectList;
	}
    
    public HashMap<String, String> getJobTemplateData(String userId) {
        // Returns the user's template ids as a map whose keys and values are the same jobid, used
        // as a set. Duplicate jobid rows collapse to one entry.
        db = DatabaseManager.getInstance().openDatabase();

    	
    	// Define a selection criteria so that after the columns projection, we narrow down, "WHERE"
        String selection = "userid=? ";
        String[] selectionArguments = {userId};
        HashMap<String , String> jobTemplateHashMap = new HashMap<String, String>();

        Cursor cursor = db.query(
        		"jobtemplate",   // The table to query
                new String[] {"userid", "jobid"},             // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArguments,                       // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                               // The sort order
         );
        
        // The loop runs from the first row until the cursor moves past the last. Each jobid is
        // also written to logcat.
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
            	String jobId = cursor.getString(cursor.getColumnIndexOrThrow("jobid"));
            	Log.d(TAG, "college data in Manifest exists for userId: " + jobId);    	    
            	jobTemplateHashMap.put(jobId , jobId);
            	cursor.moveToNext();
            }            
        }        
        DatabaseManager.getInstance().closeDatabase();
        return jobTemplateHashMap;
    }
    
    
    public String getLastUpdatedFromTepmlateTable(String jobtId, String userId) {
        // Returns the templatelastupdatedon of the last matching jobtemplate row, or "" when the
        // template is not stored for this user.
        db = DatabaseManager.getInstance().openDatabase();


    	// Define a selection criteria so that after the columns projection, we narrow down, "WHERE"
        String selection = "userid=? and jobid=? ";
        String[] selectionArguments = {userId, jobtId};
        String lastUpdated = "";
        Cursor cursor = db.query(
        		"jobtemplate",   // The table to query
                new String[] {"jobid", "userid", "templatelastupdatedon"},             // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArguments,                       // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                               // The sort order
         );
        
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
            	lastUpdated = cursor.getString(cursor.getColumnIndexOrThrow("templatelastupdatedon"));            	
            	cursor.moveToNext();
            }            
        }
        return lastUpdated;
    }
    
    
    public HashMap<String, String> getProjectId(String userId) {
        String projectLastModified ="";
        // Maps each locationprojectid to its locationlastupdatedon. A project can have many
        // location rows, and each put replaces the previous value, so the date kept is the one
        // from the last row the cursor returns for that project.
        db = DatabaseManager.getInstance().openDatabase();
    	
    	// Define a selection criteria so that after the columns projection, we narrow down, "WHERE"
        String selection = "userid=? " ;
        String[] selectionArguments = {userId};
        HashMap<String , String> projectHashList = new HashMap<String, String>();
        
        Cursor cursor = db.query(
        		"projectlocation",   // The table to query
                new String[] {"userid", "locationprojectid", "locationlastupdatedon"},             // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArguments,                       // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                               // The sort order
         );
        
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
            	    
            	projectLastModified = cursor.getString(cursor.getColumnIndexOrThrow("locationlastupdatedon"));
            	String prOjectId = cursor.getString(cursor.getColumnIndexOrThrow("locationprojectid"));
            	projectHashList.put(prOjectId, projectLastModified);
            	
            	cursor.moveToNext();
            }            
        }        
        DatabaseManager.getInstance().closeDatabase();
        
        return projectHashList;
    }    
    
    public List<String> getProjectNameAndCustName(String userId, String templateId, String projectId) {
        // Returns a flat list holding, for each matching approved template, its customer name
        // followed by its program name. One match gives [customerName, programName], two give four
        // entries, and no match gives an empty list.
        db = DatabaseManager.getInstance().openDatabase();
        
        List<String> apprTempalte = new ArrayList<String>();
        
        String selection = "templateid=? and projectid=? and userid=? " ; 
        String[] selectionArguments = {templateId, projectId, userId};
        
        Cursor cursor = db.query(
        		"approvedTemplates",   // The table to query
                new String[] {"programname", "customername", "userid"},             // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArguments,                       // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                               // The sort order
         );
        
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
            	    
            	String customerName = cursor.getString(cursor.getColumnIndexOrThrow("customername"));
            	String programName = cursor.getString(cursor.getColumnIndexOrThrow("programname"));
            	// The customer name is added before the program name, the reverse of the
            	// projection order.
            	apprTempalte.add(customerName); 
            	apprTempalte.add(programName);            	
            	cursor.moveToNext();
            }  
        }        
        DatabaseManager.getInstance().closeDatabase();
        
        return apprTempalte;
    }

    public int getJobCount(String userId) {
        // Counts this user's jobtemplate rows through the cursor's row count. No row data is read.
        db = DatabaseManager.getInstance().openDatabase();


        String selection = "userid=? ";
        String[] selectionArguments = {userId};

        Cursor cursor = db.query(
                "jobtemplate",   // The table to query
                new String[] {"userid"},             // The columns to return
                selection,                                // The columns for the WHERE clause
                selectionArguments,                       // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null           );                    // The sort order
        int jobCount = cursor.getCount();
        DatabaseManager.getInstance().closeDatabase();
        return jobCount;
    }


    // Maps "jobname*-projectmanagernumber" to "projectid-projectmanagernumber" for the user's approved templates.
    public TreeMap getJobNameProjectIdFromDB(String userId) {
        // Raw TreeMap, so entries come back sorted by key as Java strings. For jobname "Audit",
        // projectid "12" and projectmanagernumber "P7", the entry is "Audit*-P7" mapped to
        // "12-P7". Two rows that give the same key keep the later row's value.
        TreeMap jobNameList = new TreeMap();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "projectid", "jobname", "projectmanagernumber"};
        String whereClause = "userid=? ";
        String whereArgs[] = {userId};
        Cursor locationCursor = db.query("approvedTemplates", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String jobName = locationCursor.getString(locationCursor.getColumnIndexOrThrow("jobname"));
                        String projectId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("projectid"));
                        String projectNumber = locationCursor.getString(locationCursor.getColumnIndexOrThrow("projectmanagernumber"));
                        // The number suffix keeps templates with the same job name but different
                        // project numbers as separate keys.
                        jobName = jobName + "*-" + projectNumber;
                        projectId = projectId + "-" + projectNumber;
                        jobNameList.put(jobName, projectId);
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return jobNameList;
    }


    public List<IncompleteJobList> getIncompleteJobsFromDB(String userId) {
        // Lists job visits that are not finished: a row qualifies when completeddate and enddate
        // are each NULL or the empty string. Any exception is printed, and the list built up to
        // that point is returned.
        List<IncompleteJobList> projectStateList = new ArrayList<IncompleteJobList>();
        try {
            db = DatabaseManager.getInstance().openDatabase();

            String[] locationParameter = {"enddate", "projectid", "locationid", "jobname", "clientid", "templateid", "jobname", "errorcode", "completeddate", "percent"};
            // The two "" arguments bind the empty-string alternatives. In SQL, = is never true
            // against NULL, which is why each date also has its own IS NULL test.
            String whereClause = "userid=? and (completeddate IS NULL OR completeddate=? ) and (enddate IS NULL OR enddate=? )";
            String whereArgs[] = {userId, "", ""};
            Cursor locationCursor = db.query("jobinstance", locationParameter, whereClause, whereArgs, null, null, null, null);
            try {
                if (locationCursor != null) {
                    if (locationCursor.moveToFirst()) {
                        while (locationCursor.isAfterLast() == false) {
                            String jobName = locationCursor.getString(locationCursor.getColumnIndexOrThrow("jobname"));
                            String projectId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("projectid"));
                            String locationId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("locationid"));
                            String templateId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("templateid"));
                            String clientId = locationCursor.getString(locationCursor.getColumnIndexOrThrow("clientid"));
                            int percent = locationCursor.getInt(locationCursor.getColumnIndexOrThrow("percent"));
                            String errorCode = locationCursor.getString(locationCursor.getColumnIndexOrThrow("errorcode"));
                            projectStateList.add(new IncompleteJobList(jobName, projectId, locationId, templateId, clientId, errorCode, percent));
                            locationCursor.moveToNext();
                        }
                    }
                }
            } finally {
                if (locationCursor != null && (!locationCursor.isClosed()))
                    locationCursor.close();
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectStateList;
    }

    public int getIncompleteJobsCountFromDB(String userId) {
        // Counts rows with the same unfinished-visit filter as getIncompleteJobsFromDB. No rows or
        // a null cursor leave the count at 0.
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"projectid", "completeddate", "enddate", "userid"};
        String whereClause = "userid=? and (completeddate IS NULL OR completeddate=? ) and (enddate IS NULL OR enddate=? )";
        String whereArgs[] = {userId, "", ""};
        Cursor locationCursor = db.query("jobinstance", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            try {
                if (locationCursor != null && locationCursor.getCount() > 0) {
                    count = locationCursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }


    public int totalJobsSentCountOnMainMenuPage(String userId) {
        // Counts this user's visits whose sendeverinitiated is the exact text "true". Rows holding
        // NULL or "false" are not counted.
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"sendeverinitiated", "userid"};
        String whereClause = "sendeverinitiated=? and userid=? ";
        String whereArgs[] = {"true", userId};
        Cursor locationCursor = db.query("jobinstance", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            try {
                count = locationCursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    public int totalJobsRemainingCountOnMainMenuPage(String userId) {
        // Counts this user's visits whose status equals one of the two success strings. Every
        // other status, including "In Queue", is left out.
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"status", "userid"};
        String whereClause = "userid =? and (status =? or status =? )";
        String whereArgs[] = {userId, "Successfully Sent", "Successfully Updated"};
        Cursor locationCursor = db.query("jobinstance", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            try {
                count = locationCursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    public ArrayList getStateFromDB(int projectId, String userId) {
        // Collects the distinct states of a project's locations in the order they are first seen.
        // contains() on the list removes duplicates, so the work grows with the square of the
        // number of distinct states.
        ArrayList<String> projectStateList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"locationprojectid", "userid", "state"};
        // projectId is an int joined into the SQL text, so it can only add digits and a minus
        // sign. When it is compared with the TEXT column locationprojectid, SQLite applies text
        // affinity to the literal, so 12 matches the stored string "12".
        String whereClause = "locationprojectid=" + projectId + " and userid =? ";
        String whereArgs[] = {userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String state = locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"));
                        if (!projectStateList.contains(state)) {
                            projectStateList.add(state);
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("SQLiteHelper", "mouseblack e: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }

        return projectStateList;
    }

    public ArrayList getCityFromDB(int projectId, String stateName, String userId) {
        // Returns the distinct cities of a project's locations within stateName. The state is
        // filtered in Java after the query, by exact, case-sensitive String.equals.
        ArrayList<String> projectCityList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"locationprojectid", "userid", "state", "city"};
        String whereClause = "locationprojectid=" + projectId + " and userid=? ";
        String whereArgs[] = {userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String stateFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"));
                        if (stateFromDB.equals(stateName)) {
                            String city = locationCursor.getString(locationCursor.getColumnIndexOrThrow("city"));
                            if (!projectCityList.contains(city)) {
                                projectCityList.add(city);
                            }
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return projectCityList;
    }

    // Each entry is "name|address|city, state zip|locationId".
    public ArrayList getAddressFromDB(int projectId, String stateName, String cityName, String userId) {
        // Builds one entry per distinct location of the project in the given state and city, using
        // the format named above. State and city are matched in Java with case-sensitive equals.
        ArrayList<String> projectAddressList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"locationId", "locationprojectid", "userid", "name", "address", "city", "state", "zip"};
        String whereClause = "locationprojectid=" + projectId + " and userid=? ";
        String whereArgs[] = {userId};
        // Sorting by name in SQL fixes the list order, and the contains() check below keeps the
        // first copy of a repeated entry.
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, "name ASC", null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String stateFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"));
                        if (stateFromDB.equals(stateName)) {
                            String cityFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("city"));
                            if (cityFromDB.equals(cityName)) {
                                // cityFromDB and the state column are written into the entry
                                // exactly as stored, so the displayed text matches what the
                                // filters compared.
                                String address = locationCursor.getString(locationCursor.getColumnIndexOrThrow("name"))
                                        + "|" + locationCursor.getString(locationCursor.getColumnIndexOrThrow("address")) +
                                        "|" + cityFromDB + ", " +
                                        locationCursor.getString(locationCursor.getColumnIndexOrThrow("state")) + " " +
                                        locationCursor.getString(locationCursor.getColumnIndexOrThrow("zip")) +
                                        "|" + locationCursor.getString(locationCursor.getColumnIndexOrThrow("locationId"));
                                if (!projectAddressList.contains(address)) {
                                    projectAddressList.add(address);
                                }
                            }
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return projectAddressList;
    }

    public String getProjectLatLong(int projectId, String locationId, String userId) {
        // Returns the latlong of the last row that matches project, location and user, or "" when
        // no row matches.
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "locationprojectid", "locationId", "latlong"};
        // Here projectId is bound as String.valueOf(projectId), a text argument compared with the
        // TEXT column. The stored project id must therefore be the plain decimal digits for the
        // row to match.
        String whereClause = "locationprojectid=? and locationId=? and userid=? ";
        String whereArgs[] = {String.valueOf(projectId), locationId, userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        String latLong = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        latLong = locationCursor.getString(locationCursor.getColumnIndexOrThrow("latlong"));
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return latLong;
    }

    public String getProjectAddress(int projectId, String locationId, String userId) {
        // Builds "address, city, zip" from the last matching location row, without the state, or
        // returns "" when no row matches.
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "locationprojectid", "locationId", "address", "city", "zip"};
        String whereClause = "locationprojectid=? and locationId=? and userid=? ";
        String whereArgs[] = {String.valueOf(projectId), locationId, userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        String projectAddress = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        projectAddress = locationCursor.getString(locationCursor.getColumnIndexOrThrow("address")) + ", " +
                                locationCursor.getString(locationCursor.getColumnIndexOrThrow("city")) + ", " +
                                locationCursor.getString(locationCursor.getColumnIndexOrThrow("zip"));
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return projectAddress;
    }

    // jobId is not used in the lookup.
    public ArrayList getSpecificAddressFromDB(int projectId, String jobId, String locationId, String userId) {
        // Builds entries in the same name|address|city, state zip|id format as getAddressFromDB,
        // but for one known location and with no state or city filter. The id part is the
        // locationId argument, not the column.
        ArrayList<String> projectAddressList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] jobParameter = {"locationId", "locationprojectid", "userid", "jobid", "name", "address", "city", "state", "zip"};
        String whereClause = "locationprojectid=? and locationId=? and userid=? ";
        String whereArgs[] = {String.valueOf(projectId), locationId, userId};
        Cursor locationCursor = db.query("projectlocation", jobParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String cityFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("city"));
                        String address = locationCursor.getString(locationCursor.getColumnIndexOrThrow("name")) + "|" +
                                locationCursor.getString(locationCursor.getColumnIndexOrThrow("address")) +
                                "|" + cityFromDB + ", " + locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"))
                                + " " + locationCursor.getString(locationCursor.getColumnIndexOrThrow("zip")) +
                                "|" + locationId;
                        if (!projectAddressList.contains(address)) {
                            projectAddressList.add(address);
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return projectAddressList;
    }

    public HashMap<String, String> getListOfTemplateIdsProjectTable(String userId) {
        // Collects the distinct template ids of this user's approved templates as a map with
        // identical keys and values.
        HashMap<String, String> arrayTemplateIds = new HashMap<String, String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "projectid", "jobname", "templateid"};
        String whereClause = "userid=? ";
        String whereArgs[] = {userId};
        Cursor locationCursor = db.query("approvedTemplates", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String templateIs = locationCursor.getString(locationCursor.getColumnIndexOrThrow("templateid"));
                        arrayTemplateIds.put(templateIs, templateIs);
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return arrayTemplateIds;
    }

    public String getTemplateIdFromDB(int projectId, String surName, String userId) {
        // Looks up templates by job name for this user, then keeps only rows whose projectid text
        // equals the decimal form of projectId. The last such row wins, and "" means no match.
        Log.i("SQLiteHelper", "jobName projId: " + projectId + " surName: " + surName + " userId: " + userId);
        String locationProjectId = String.valueOf(projectId);
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "projectid", "jobname", "templateid"};
        String whereClause = "userid=? and jobname=? ";
        String whereArgs[] = {userId, surName};
        Cursor locationCursor = db.query("approvedTemplates", locationParameter, whereClause, whereArgs, null, null, null, null);
        String templateType = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String projectIdFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("projectid"));
                        if (projectIdFromDB.equals(locationProjectId)) {
                            templateType = locationCursor.getString(locationCursor.getColumnIndexOrThrow("templateid"));
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        Log.d("SQLiteHelper", "--------------------------------------------templateId name from Job Template table: " + templateType);
        return templateType;
    }

    public String getProjectNumberFromDB(String projectId, String templateId, String surName, String userId) {
        // Returns the projectmanagernumber of the last approved template that matches user,
        // project, template and job name, or "" if none matches.
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "projectid", "jobname", "templateid", "projectmanagernumber"};
        String whereClause = "userid=? and projectid=? and templateid=? and jobname=? ";
        String whereArgs[] = {userId, projectId, templateId, surName};
        Cursor locationCursor = db.query("approvedTemplates", locationParameter, whereClause, whereArgs, null, null, null, null);
        String projectNumber = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        projectNumber = locationCursor.getString(locationCursor.getColumnIndexOrThrow("projectmanagernumber"));
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return projectNumber;
    }

    public String getLocationNumberFromDB(String locationProjectId, String locationId, String userId) {
        // Returns the storenumber of the last location row that matches user, project and
        // location, or "" if none matches.
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "locationprojectid", "locationId", "storenumber"};
        String whereClause = "userid=? and locationprojectid=? and locationId=? ";
        String whereArgs[] = {userId, locationProjectId, locationId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        String locationNumber = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        locationNumber = locationCursor.getString(locationCursor.getColumnIndexOrThrow("storenumber"));
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return locationNumber;
    }




    /**
     * Replaces MyApplication.allTasksMyApp with the top-level tasks (parentid "0") of one
     * template, in the order the query returns them. The new list is installed before the query
     * runs, so a failure leaves the shared list empty or partly filled.
     */
    public void getTaskObjectFromDB(String tempId,String userId){
        ((MyApplication)context).allTasksMyApp=new ArrayList<>();
        try {
            db = DatabaseManager.getInstance().openDatabase();

            String[] Questioncolumns = {"tempid", "tText", "taskid", "allowna", "datatypeid", "datatypename", "documenttypeid", "isrequired", "photorequired",
                    "shortdescription", "longdescription", "tasknumber"};

            String questionWhereClause = "tempid=? and parentid=? and userid=? ";
            String[] questionWhereArgs = new String[]{tempId,"0",userId};

            Cursor cursor =null;

            // A null projection returns every column of task, including isactive and parentid,
            // which are read below.
            cursor = db.query("task", null, questionWhereClause, questionWhereArgs, null, null, null, null);


            if(cursor!=null) {

                try {

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {

                            JobTask objUpdatedQuestion = new JobTask();
                            objUpdatedQuestion.qText = cursor.getString(cursor.getColumnIndexOrThrow("tText"));
                            // Boolean.valueOf(String) is true only for "true" in any letter case.
                            // NULL and any other text give false.
                            objUpdatedQuestion.allowNA= Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("allowna")));
                            objUpdatedQuestion.qNo = cursor.getString(cursor.getColumnIndexOrThrow("tasknumber"));
                            objUpdatedQuestion.isActive = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isactive")));
                            objUpdatedQuestion.id = cursor.getString(cursor.getColumnIndexOrThrow("taskid"));
                            // getInt on the TEXT parentid converts numeric text, so "0" becomes 0.
                            objUpdatedQuestion.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parentid"));
                            objUpdatedQuestion.dataTypeText = cursor.getString(cursor.getColumnIndexOrThrow("datatypename"));
                            objUpdatedQuestion.documentTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("documenttypeid"));
                            objUpdatedQuestion.dataTypeId = cursor.getString(cursor.getColumnIndexOrThrow("datatypeid"));
                            objUpdatedQuestion.isRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isrequired")));
                            objUpdatedQuestion.photoRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("photorequired")));
                            objUpdatedQuestion.shortDescription=cursor.getString(cursor.getColumnIndexOrThrow("shortdescription"));
                            objUpdatedQuestion.longDescription =cursor.getString(cursor.getColumnIndexOrThrow("longdescription"));
                            ((MyApplication)context).allTasksMyApp.add(objUpdatedQuestion);

                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable e) {

                    // On a failure inside the loop, the cursor and connection are released here
                    // and the error is rethrown. A rethrown Exception then reaches the outer
                    // catch, which prints it without closing again, so closeDatabase runs once on
                    // that path as well.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                    throw e;
                }
            }

            // Normal path: the cursor and connection are released after the loop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Same query and mapping as getTaskObjectFromDB, but the tasks go into a new returned list and
     * the MyApplication state is left alone. A failure inside the loop closes the cursor and
     * connection and then reaches the caller.
     */
    public List<JobTask> getTaskListFromDB(String tempId,String userId){
        List<JobTask> taskList  = new ArrayList<>();
        db = DatabaseManager.getInstance().openDatabase();

        String[] Questioncolumns = {"tempid", "tText", "taskid", "allowna", "isactive",

                "isrequired", "datatypeid", "datatypename", "photorequired", "documenttypeid",
                "shortdescription", "longdescription", "tasknumber"};

        String questionWhereClause = "tempid=? and parentid=? and userid=? ";
        String[] questionWhereArgs = new String[]{tempId,"0",userId};

        Cursor cursor =null;

        cursor = db.query("task", null, questionWhereClause, questionWhereArgs, null, null, null, null);


        if(cursor!=null) {

            try {

                // moveToFirst is false for an empty result, so a template with no top-level tasks
                // returns an empty list.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        JobTask objUpdatedQuestion = new JobTask();
                        objUpdatedQuestion.qText = cursor.getString(cursor.getColumnIndexOrThrow("tText"));

                        objUpdatedQuestion.qNo = cursor.getString(cursor.getColumnIndexOrThrow("tasknumber"));
                        objUpdatedQuestion.isActive = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isactive")));
                        objUpdatedQuestion.id = cursor.getString(cursor.getColumnIndexOrThrow("taskid"));

                        objUpdatedQuestion.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parentid"));
                        objUpdatedQuestion.dataTypeText = cursor.getString(cursor.getColumnIndexOrThrow("datatypename"));
                        objUpdatedQuestion.documentTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("documenttypeid"));
                        objUpdatedQuestion.dataTypeId = cursor.getString(cursor.getColumnIndexOrThrow("datatypeid"));

                        objUpdatedQuestion.isRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isrequired")));
                        objUpdatedQuestion.photoRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("photorequired")));
                        objUpdatedQuestion.shortDescription=cursor.getString(cursor.getColumnIndexOrThrow("shortdescription"));
                        objUpdatedQuestion.longDescription =cursor.getString(cursor.getColumnIndexOrThrow("longdescription"));
                        objUpdatedQuestion.allowNA = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("allowna")));
                        taskList.add(objUpdatedQuestion);
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable e) {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                throw e;
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return taskList;
    }

    /**
     * Collects the answers of one visit that still need uploading: issent must be "false", and
     * jobid, answerlocationid, clientid and userid must match. Flagged answers are dropped, and
     * each kept answer gets its comments attached.
     */
    public List<Answer> getAnswerObjectFromDBForUploadingInstance(String jobId, String jobAnswerLocationId, String userId, String clientId) {
        List<Answer> answerList=new ArrayList<>();
        db = DatabaseManager.getInstance().openDatabase();

        String[] allAnswerColumn = {"userid", "parentid", "jobid", "answerid", "tno", "taskid", "answerlocationid", "answervalue", "issent",
                "comments", "startdate", "enddate", "clientid", "choiceid", "answercompleted", "isflagged", "startcheck",
                "endcheck", "setnumber", "documentcount"};
        String answerWhereClause = "jobid=? and answerlocationid=? and issent=? and clientid=? and userid=? ";
        String[] answerWhereArgs = new String[]{jobId,jobAnswerLocationId,"false",clientId,userId};
        Cursor answerCursor =null;

        answerCursor = db.query("Answer", allAnswerColumn, answerWhereClause, answerWhereArgs, null, null, null, null);

        if(answerCursor!=null) {

            try {
                if (answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {

                        Answer answer = new Answer();
                        // parseBoolean gives false for NULL or for any text other than "true" in
                        // any letter case, so an answer with no isflagged value is uploaded.
                        answer.isFlagged=Boolean.parseBoolean(answerCursor.getString(answerCursor.getColumnIndexOrThrow("isflagged")));
                        // flagged answers are not uploaded
                        if(answer.isFlagged==true || answer.isFlagged==null)
                        {
                            // The cursor has to advance before continue; without this step the
                            // loop would read the same row again and again.
                            answerCursor.moveToNext();
                            continue;
                        }
                        answer.Value=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answervalue"));
                        answer.startDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startdate"));
                        answer.endDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("enddate"));
                        answer.answerQNo=answerCursor.getString(answerCursor.getColumnIndexOrThrow("tno"));
                        answer.isAnswerComplete=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answercompleted"));
                        answer.Comments=answerCursor.getString(answerCursor.getColumnIndexOrThrow("comments"));
                        answer.questionId=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("taskid"));
                        answer.parentId =answerCursor.getInt(answerCursor.getColumnIndexOrThrow("parentid"));
                        answer.documentCount=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("documentcount"));
                        answer.jobAnswerId=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answerid"));

                        answer.setNumber=answerCursor.getString(answerCursor.getColumnIndexOrThrow("setnumber"));
                        answer.startCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startcheck"));
                        answer.endCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("endcheck"));

                        // getCommentsFromDBToSend opens and closes its own connection through
                        // DatabaseManager and reassigns db while this cursor is still open. It
                        // returns null when clientId is null or empty, and that null is stored in
                        // commentList.
                        answer.commentList=getCommentsFromDBToSend(userId,clientId,answer.jobAnswerId);

                        answerList.add(answer);

                        answerCursor.moveToNext();
                    }
                }
            } catch(Exception e){
                // An Exception while reading ends the loop and is printed, and the answers
                // collected so far are returned after the normal close below. Only Errors reach
                // the Throwable branch, which closes the cursor and connection and rethrows.
                e.printStackTrace();
            } catch (Throwable e) {

                if (answerCursor != null && !answerCursor.isClosed()) {
                    answerCursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                throw e;
            }
        }

        if (answerCursor != null && !answerCursor.isClosed()) {
            answerCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return answerList;
    }


    /**
     * Loads every answer of one visit, sent or not and flagged or not, into a returned list. It
     * also rebuilds MyApplication.jobAnswers, keyed by questionId followed by setNumber as text,
     * so taskid 42 with setnumber "1" gives the key "421".
     */
    public List<Answer> getAnswerObjectFromDB(String jobId, String jobAnswerLocationId, String userId, String clientId) {
        List<Answer> answerList=new ArrayList<>();
        ((MyApplication)context).jobAnswers=new Answers();
        db = DatabaseManager.getInstance().openDatabase();

        String[] allAnswerColumn = {"userid", "parentid", "jobid", "answerid", "tno", "taskid", "answerlocationid", "answervalue", "issent",
                "comments", "enddate", "clientid", "choiceid", "answercompleted", "startdate",
               "setnumber", "startcheck", "endcheck", "documentcount"};
        String answerWhereClause = "jobid=? and answerlocationid=? and clientid=? and userid=? ";
        String[] answerWhereArgs = new String[]{jobId,jobAnswerLocationId,clientId,userId};
        Cursor answerCursor =null;

        answerCursor = db.query("Answer", allAnswerColumn, answerWhereClause, answerWhereArgs, null, null, null, null);

        if(answerCursor!=null) {

            try {
                if (answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {

                        Answer answer = new Answer();
                        answer.Value=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answervalue"));
                        answer.startDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startdate"));
                        answer.endDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("enddate"));
                        answer.answerQNo=answerCursor.getString(answerCursor.getColumnIndexOrThrow("tno"));
                        answer.questionId=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("taskid"));
                        answer.isAnswerComplete=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answercompleted"));
                        answer.Comments=answerCursor.getString(answerCursor.getColumnIndexOrThrow("comments"));
                        answer.questionId=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("taskid"));
                        answer.parentId =answerCursor.getInt(answerCursor.getColumnIndexOrThrow("parentid"));
                        answer.documentCount=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("documentcount"));
                        answer.jobAnswerId=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answerid"));

                        answer.setNumber=answerCursor.getString(answerCursor.getColumnIndexOrThrow("setnumber"));
                        answer.startCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startcheck"));
                        answer.endCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("endcheck"));
                        // issent is copied as raw text into checkIfUpdatedAnswerIsSentToServer, so
                        // it holds "true", "false" or null.
                        answer.checkIfUpdatedAnswerIsSentToServer=answerCursor.getString(answerCursor.getColumnIndexOrThrow("issent"));
                        answer.commentList=getCommentsFromDBToSend(userId,clientId,answer.jobAnswerId);
                        ((MyApplication)context).jobAnswers.answers.put((answer.questionId+""+answer.setNumber),answer);

                        answerList.add(answer);

                        answerCursor.moveToNext();
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            } catch (Throwable e) {

                if (answerCursor != null && !answerCursor.isClosed()) {
                    answerCursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                throw e;
            }
        }

        if (answerCursor != null && !answerCursor.isClosed()) {
            answerCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return answerList;
    }

    /**
     * Fills MyApplication.jobAnswers with the visit's answers, keyed as in getAnswerObjectFromDB,
     * and returns that shared object itself. Later changes made through either reference are seen
     * through the other.
     */
    public Answers getJobAnswersFromDB(String jobId, String jobAnswerLocationId, String userId, String clientId) {
        Answers answers = new Answers();
        ((MyApplication)context).jobAnswers=new Answers();
        db = DatabaseManager.getInstance().openDatabase();

        String[] allAnswerColumn = {"userid", "parentid", "jobid", "answerid", "tno", "taskid", "answerlocationid", "answervalue",
                "comments", "enddate", "clientid", "choiceid", "answercompleted", "startdate",
                "startcheck", "endcheck", "setnumber", "documentcount"};
        String answerWhereClause = "jobid=? and answerlocationid=? and clientid=? and userid=? ";
        String[] answerWhereArgs = new String[]{jobId,jobAnswerLocationId,clientId,userId};
        Cursor answerCursor =null;

        answerCursor = db.query("Answer", allAnswerColumn, answerWhereClause, answerWhereArgs, null, null, null, null);


        if(answerCursor!=null) {

            try {
                if (answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {

                        Answer answer = new Answer();
                        answer.Value=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answervalue"));
                        answer.startDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startdate"));
                        answer.endDate=answerCursor.getString(answerCursor.getColumnIndexOrThrow("enddate"));
                        answer.answerQNo=answerCursor.getString(answerCursor.getColumnIndexOrThrow("tno"));

                        answer.isAnswerComplete=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answercompleted"));
                        answer.Comments=answerCursor.getString(answerCursor.getColumnIndexOrThrow("comments"));
                        answer.questionId=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("taskid"));

                        answer.parentId =answerCursor.getInt(answerCursor.getColumnIndexOrThrow("parentid"));
                        answer.documentCount=answerCursor.getInt(answerCursor.getColumnIndexOrThrow("documentcount"));
                        answer.jobAnswerId=answerCursor.getString(answerCursor.getColumnIndexOrThrow("answerid"));

                        answer.setNumber=answerCursor.getString(answerCursor.getColumnIndexOrThrow("setnumber"));
                        answer.startCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("startcheck"));
                        answer.endCheck=answerCursor.getString(answerCursor.getColumnIndexOrThrow("endcheck"));

                        // Each answer's comments are loaded through a separate query per answer,
                        // so a visit with many answers runs one comment query for each.
                        answer.commentList=getCommentsFromDBToSend(userId,clientId,answer.jobAnswerId);

                        ((MyApplication)context).jobAnswers.answers.put((answer.questionId+""+answer.setNumber),answer);

                        answerCursor.moveToNext();
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            } catch (Throwable e) {

                if (answerCursor != null && !answerCursor.isClosed()) {
                    answerCursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                throw e;
            }
        }

        if (answerCursor != null && !answerCursor.isClosed()) {
            answerCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return ((MyApplication)context).jobAnswers;
    }


    /**
     * Counts the visit's answers marked completed "true" that have a non-empty value. A null or
     * empty clientId returns 0 without touching the database.
     */
    public int getAnswerCountFromDB(String jobId, String jobAnswerLocationId, String userId, String clientId){
        int count=0;
        if(clientId!=null && !clientId.isEmpty()) {
            db = DatabaseManager.getInstance().openDatabase();

            String answersColumns[] = {"userid", "jobid", "parentid",
                    "tno", "answerlocationid", "answervalue",
                    "answercompleted", "clientid"};

            // answervalue!='' alone would already reject NULL, since a comparison with NULL is not
            // true; the IS NOT NULL test states that case openly.
            String answerWhereClause = "userid=? and jobid=? and answerlocationid=? and clientid=? and answervalue IS NOT NULL and " +
                    "answercompleted=? and answervalue!=? ";
            String[] answerWhereArgs = new String[]{userId, jobId, jobAnswerLocationId, clientId, "true", ""};

            Cursor cursor = null;
            try {
                cursor = db.query("Answer", answersColumns, answerWhereClause, answerWhereArgs, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        cursor.getString(cursor.getColumnIndexOrThrow("answervalue"));
                        cursor.getString(cursor.getColumnIndexOrThrow("tno"));
                        cursor.moveToNext();
                    }
                }
            } finally {


                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
            }
            count = cursor.getCount();
        }
        return count;

    }


    /**
     * synchronized locks this helper instance, so concurrent getSubTasks calls run one at a time.
     * The other methods are not synchronized and can still run alongside it.
     */
    public synchronized List<JobTask> getSubTasks(String tempId,String parentId,String userId) {
        List<JobTask> subQuestionList = new ArrayList<>();
        String[] subQuestionColumns = {"taskid", "unit", "tempid",
                "allowna", "unitid", "userid", "accuracy", "isrequired", "datatypeid", "tText",
                "isactive", "datatypename", "photorequired", "tasknumber", "longdescription",
                "documenttypeid", "shortdescription", "parentid"};

        db = DatabaseManager.getInstance().openDatabase();
        String subQuestionWhereClause = "userid=? and tempid=? and parentid=? " ;
        String[] subQuestionWhereArgs = new String[]{userId,tempId,parentId};

        // Subtasks are the task rows whose parentid text equals parentId for this user and
        // template. The column list adds unit, unitid and accuracy to what the top-level readers
        // map.
        Cursor cursor = db.query("task", subQuestionColumns, subQuestionWhereClause, subQuestionWhereArgs, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The loop is bounded by the row count instead of isAfterLast. After the last
                    // row is read, the guarded moveToNext steps past the end, and the count ends
                    // the loop before anything is read there.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        JobTask objSubQuestion = new JobTask();
                        objSubQuestion.qText = cursor.getString(cursor.getColumnIndexOrThrow("tText"));
                        objSubQuestion.qNo = cursor.getString(cursor.getColumnIndexOrThrow("tasknumber"));
                        objSubQuestion.id = cursor.getString(cursor.getColumnIndexOrThrow("taskid"));
                        objSubQuestion.isActive = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isactive")));
                        objSubQuestion.allowNA = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("allowna")));
                        objSubQuestion.dataTypeText = cursor.getString(cursor.getColumnIndexOrThrow("datatypename"));
                        objSubQuestion.documentTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("documenttypeid"));
                        objSubQuestion.dataTypeId = cursor.getString(cursor.getColumnIndexOrThrow("datatypeid"));
                        objSubQuestion.isRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("isrequired")));
                        objSubQuestion.photoRequired=Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("photorequired")));
                        objSubQuestion.shortDescription=cursor.getString(cursor.getColumnIndexOrThrow("shortdescription"));
                        objSubQuestion.longDescription =cursor.getString(cursor.getColumnIndexOrThrow("longdescription"));
                        objSubQuestion.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parentid"));
                        objSubQuestion.unitId = cursor.getInt(cursor.getColumnIndexOrThrow("unitid"));
                        objSubQuestion.unit=cursor.getString(cursor.getColumnIndexOrThrow("unit"));
                        objSubQuestion.accuracyId=cursor.getInt(cursor.getColumnIndexOrThrow("accuracy"));
                        subQuestionList.add(objSubQuestion);
                        if(!cursor.isAfterLast()) {
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Throwable e) {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                DatabaseManager.getInstance().closeDatabase();
                throw e;
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

        return subQuestionList;
    }

    /**
     * Returns the updatedDate of the last jobinstance row that matches user, project, template and
     * location, or "" if none matches. Errors are printed and leave the default.
     */
    public String getInstanceLastUpdatedDate(String userId, String projectId, String templateId, String locationId) {
        String updatedDate = "";
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] allColumn = {"userid", "projectid", "templateid", "locationid", "updatedDate"};

            String whereClause = "userid=? and projectid=? and templateid=? and locationid=? " ;
            String[] whereArgs = new String[]{userId, projectId, templateId, locationId};
            cursor = db.query("jobinstance", allColumn, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updatedDate"));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }

        return updatedDate;
    }


    /**
     * Updates an existing jobinstance row from the visit's current values, but only when aEndDate
     * or aCompleteDate is non-null. No row is inserted here, unlike setInstanceTable.
     */
    public void setInstanceTableFromFieldVisit(String anAddress, String aLocId, String aJobName, String aUserId, String aTemplId, int aProject_id,
                                               String aStartDate, String aEndDate, String aSentDate, String aCompleteDate,
                                               String aIsInstanceSent, String aIsComplete, String aSentForProcessing, boolean aSyncServerPhotosEnabled,
                                               String clientIdString, String aNationalStoreNum, String aDocumentCount,
                                               String aShowJobInTransmit, String sendEverInitialized, String sendFinalized,
                                               String anIsCompleteNqueue, String aSendIncomplete, String aServerPhotos, String anErrorCode, String aStatus) {
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();
        // The lookup matches five keys, including userid, but only its row count is used. The
        // update below matches the same five keys.
        Cursor results = db.query("jobinstance", new String[]{"userid", "errorcode", "projectid", "locationid", "templateid", "status", "showintransmit"},
                "locationid=? and templateid=? and projectid=? and clientid=? and userid=? ",
                new String[]{aLocId, aTemplId, String.valueOf(aProject_id), clientIdString, aUserId}, null, null, null, null);
        try {
            // count decides whether the update further down may run; the returned rows are not
            // read.
            int count = results.getCount();
            initialValues.clear();

            // Optional fields are put only when non-null, so an update keeps their stored values.
            // Fields put unconditionally further down, such as errorcode, sendincomplete and
            // iscomplete, are written as NULL when their argument is null.
            if (aStatus != null) {
                initialValues.put("status", aStatus);
            }

            if (anAddress != null) {
                initialValues.put("address", anAddress);
            }
            if (aLocId != null) {
                initialValues.put("locationid", aLocId);
            }
            if (aJobName != null) {
                initialValues.put("jobname", aJobName);
            }
            if (aUserId != null) {
                initialValues.put("userid", aUserId);
            }
            if (aTemplId != null) {
                initialValues.put("templateid", aTemplId);
            }

            if ((aEndDate == null) && (aCompleteDate == null)) {
                initialValues.put("startdate", aStartDate);
            }

            if (aEndDate != null) {
                initialValues.put("enddate", aEndDate);
            }
            if (aSentDate != null) {
                initialValues.put("sentdate", aSentDate);
            }

            if (aCompleteDate != null) {
                initialValues.put("completeddate", aCompleteDate);
            }
            // projectid comes from the int argument. Text affinity stores it as "12" in the TEXT
            // column, which matches the String.valueOf lookups.
            initialValues.put("projectid", aProject_id);
            initialValues.put("isinstancesent", aIsInstanceSent);
            if (sendEverInitialized != null) {
                initialValues.put("sendeverinitiated", sendEverInitialized);
            }

            initialValues.put("sendfinalized", sendFinalized);
            initialValues.put("iscomplete", aIsComplete);
            initialValues.put("sentforprocessing", aSentForProcessing);
            initialValues.put("showintransmit", aShowJobInTransmit);
            initialValues.put("iscompletenqueue", anIsCompleteNqueue);
            initialValues.put("sendincomplete", aSendIncomplete);
            initialValues.put("errorcode", anErrorCode);
            if (aNationalStoreNum != null) {
                initialValues.put("storenum", aNationalStoreNum);
            }

            if (aDocumentCount != null) {
                initialValues.put("documentcount", aDocumentCount);
            }

            if (clientIdString != null) {
                initialValues.put("clientid", clientIdString);
            }

            // Only an existing row is touched, and only once it has an end or completion date
            if (count > 0) {
                String whereClause = "locationid=? and clientid=? and templateid=? and projectid=? and userid=? ";
                try {
                    if ((aEndDate != null) || (aCompleteDate != null)) {
                        db.update("jobinstance", initialValues, whereClause, new String[]{aLocId, clientIdString, aTemplId, String.valueOf(aProject_id), aUserId});
                    }
                } catch (SQLiteException sQLiteException) {
                    sQLiteException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null && !results.isClosed())
                results.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sets percent on every row for this client and user. With no matching row, a row holding the
     * percent, clientid and userid is inserted.
     */
    public void setInstancePercent(String aUserId, String clientIdString, int aPercentCompleted) {
        // The percent goes to every instance row that shares this clientid for the user, whatever
        // its template or location.
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();
        Cursor results = db.query("jobinstance", new String[]{"clientid", "userid"},
                "clientid=? and userid=? ",
                new String[]{clientIdString, aUserId}, null, null, null, null);
        try {
            int count = results.getCount();
            initialValues.clear();
            initialValues.put("percent", aPercentCompleted);

            if (count > 0) {
                String whereClause = "clientid=? and userid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{clientIdString, aUserId});
            } else {
                // A row created here holds only percent, clientid and userid. Lookups that also
                // match templateid, locationid or projectid do not find it until those columns are
                // written.
                initialValues.put("clientid", clientIdString);
                initialValues.put("userid", aUserId);
                db.insert("jobinstance", null, initialValues);
            }
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Filters by clientid and user. The loop keeps overwriting serverPhotos, so the result is the
     * value from the last row the cursor returns. There is no ORDER BY, so that order is not
     * fixed. Returns null when no row matches.
     */
    public String getShowServerDocumentDownloadFlagFromDB(String clientIdString, String aUserId) {

        db = DatabaseManager.getInstance().openDatabase();
        // Starts as null, so callers receive null, not "", when nothing matches.
        String serverPhotos = null;

        Cursor results = db.query("jobinstance", new String[]{"userid", "clientid", "serverphotos"},
                "clientid=? and userid=? ",
                new String[]{clientIdString, aUserId}, null, null, null, null);
        try {
            if ((results != null) && (results.moveToFirst())) {
                while (!results.isAfterLast()) {
                    serverPhotos = results.getString(results.getColumnIndexOrThrow("serverphotos"));
                    results.moveToNext();
                }
            }
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }
        return serverPhotos;
    }

    /**
     * Writes serverphotos to every row for this user and client. With no match, the inserted row
     * carries serverphotos, userid and clientid.
     */
    public void setShowServerDocumentDownloadFlagFromDB(String aUserId, String clientIdString, String aServerPhotos) {
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();

        Cursor results = db.query("jobinstance", new String[]{"userid", "locationid", "templateid", "clientid", "showintransmit", "serverphotos"},
                "userid=? and clientid=? ",
                new String[]{aUserId, clientIdString}, null, null, null, null);
        try {
            int count = results.getCount();
            initialValues.clear();
            // The update below writes this value to every row for the user and client, so all of
            // that client's rows end up with the same serverphotos.
            initialValues.put("serverphotos", aServerPhotos);

            if (count > 0) {
                String whereClause = "userid=? and clientid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{aUserId, clientIdString});
            } else {
                initialValues.put("userid", aUserId);
                initialValues.put("clientid", clientIdString);
                db.insert("jobinstance", null, initialValues);
            }
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Inserts the row or updates it, with the same five-key lookup and update as
     * setInstanceTableFromFieldVisit. Unlike that method, it writes even without an end or
     * completion date.
     */
    public void setInstanceTable(String anAddress, String aLocId, String aJobName, String aUserId, String aTemplId, int aProject_id,
                                 String aStartDate, String aEndDate, String aSentDate, String aCompleteDate,
                                 String aIsInstanceSent, String aIsComplete, String aSentForProcessing, boolean aSyncServerPhotosEnabled,
                                 String clientIdString, String aNationalStoreNum, String aDocumentCount, String aShowJobInTransmit,
                                 String sendEverInitialized, String sendFinalized, String anIsCompleteNqueue, String aServerPhotos, String aServerId) {
        // Compared with setInstanceTableFromFieldVisit, this method also stores serverid and
        // serverphotos and leaves status, errorcode and sendincomplete as they are.
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();
        Cursor results = db.query("jobinstance", new String[]{"userid", "locationid", "templateid", "projectid", "showintransmit", "serverphotos", "serverid"},
                "locationid=? and templateid=? and projectid=? and clientid=? and userid=? ",
                new String[]{aLocId, aTemplId, String.valueOf(aProject_id), clientIdString, aUserId}, null, null, null, null);

        try {
            int count = results.getCount();
            initialValues.clear();

            if (anAddress != null) {
                initialValues.put("address", anAddress);
            }
            if (aLocId != null) {
                initialValues.put("locationid", aLocId);
            }
            if (aJobName != null) {
                initialValues.put("jobname", aJobName);
            }
            if (aUserId != null) {
                initialValues.put("userid", aUserId);
            }
            if (aTemplId != null) {
                initialValues.put("templateid", aTemplId);
            }

            // startdate is written only while neither an end date nor a completion date is given,
            // so the call that finishes a visit keeps the start date stored earlier.
            if ((aEndDate == null) && (aCompleteDate == null)) {
                initialValues.put("startdate", aStartDate);
            }

            if (aEndDate != null) {
                initialValues.put("enddate", aEndDate);
            }
            if (aSentDate != null) {
                initialValues.put("sentdate", aSentDate);
            }

            // A null or empty server id is skipped, so a server id stored by
            // storeServerReturnedInstanceId survives later saves.
            if (aServerId != null && !aServerId.isEmpty()) {
                initialValues.put("serverid", aServerId);
            }

            if (aCompleteDate != null) {
                initialValues.put("completeddate", aCompleteDate);
            }
            initialValues.put("projectid", aProject_id);
            initialValues.put("isinstancesent", aIsInstanceSent);
            if (sendEverInitialized != null) {
                initialValues.put("sendeverinitiated", sendEverInitialized);
            }

            initialValues.put("sendfinalized", sendFinalized);
            initialValues.put("iscomplete", aIsComplete);
            initialValues.put("sentforprocessing", aSentForProcessing);
            initialValues.put("showintransmit", aShowJobInTransmit);
            initialValues.put("iscompletenqueue", anIsCompleteNqueue);
            if (aNationalStoreNum != null) {
                initialValues.put("storenum", aNationalStoreNum);
            }

            if (aDocumentCount != null) {
                initialValues.put("documentcount", aDocumentCount);
            }

            if (clientIdString != null) {
                initialValues.put("clientid", clientIdString);
            }

            // serverphotos is put unconditionally, so a null argument clears the stored value.
            initialValues.put("serverphotos", aServerPhotos);
            String whereClause;
            if (count > 0) {
                whereClause = "locationid=? and clientid=? and templateid=? and projectid=? and userid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{aLocId, clientIdString, aTemplId, String.valueOf(aProject_id), aUserId});
            } else {
                db.insert("jobinstance", null, initialValues);
            }
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Marks every row for this client and user as "In Queue". sentdate and sendincomplete are
     * replaced even when the arguments are null. sendeverinitiated is replaced only when one is
     * given. With no match, a row holding these fields, clientid and userid is inserted.
     */
    public void setFlagsToSendIncompleteJob(String clientIdString, String aUserId, String sendEverInitiated, String sendIncomplete, String sentDate) {
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();
        Cursor results = db.query("jobinstance", new String[]{"sendeverinitiated", "sendincomplete", "status", "sentdate", "clientid", "userid"},
                "clientid=? and userid=? ",
                new String[]{clientIdString, aUserId}, null, null, null, null);
        try {
            // count picks between updating all of the client's rows and inserting a new one.
            int count = results.getCount();
            initialValues.clear();
            if (sendEverInitiated != null) {
                initialValues.put("sendeverinitiated", sendEverInitiated);
            }

            initialValues.put("sendincomplete", sendIncomplete);
            // "In Queue" is not one of the success statuses that
            // totalJobsRemainingCountOnMainMenuPage counts.
            initialValues.put("status", "In Queue");
            initialValues.put("sentdate", sentDate);

            if (count > 0) {
                String whereClause = "clientid=? and userid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{clientIdString, aUserId});
            } else {
                initialValues.put("clientid", clientIdString);
                initialValues.put("userid", aUserId);
                db.insert("jobinstance", null, initialValues);
            }

        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Reads the first jobinstance row for this user and client into a JobInstance, then attaches
     * the visit's answers and job-level comments. Returns null when no row matches.
     */
    public JobInstance getInstanceObjectFromDB(String aClientId, String aUserid) {

        JobInstance job = null;
        db = DatabaseManager.getInstance().openDatabase();

        Cursor results = db.query("jobinstance", new String[]{"sentforprocessing", "sendfinalized",
                        "storenum", "sendeverinitiated", "showintransmit",
                        "sendincomplete", "documentcount", "completeddate",
                        "locationid", "templateid", "iscomplete",
                        "jobname", "status",
                        "startdate", "projectid", "clientid",
                        "clientid", "sentdate", "enddate",
                        "isinstancesent", "userid", "address"},
                "userid=? and clientid=? ",
                new String[]{aUserid, aClientId}, null, null, null, null);
        try {
            // Only the first matching row is read
            if (results != null && results.moveToFirst()) {
                job = new JobInstance();
                job.Address = results.getString(results.getColumnIndexOrThrow("address"));
                job.instanceJobUser = results.getString(results.getColumnIndexOrThrow("userid"));
                job.sendIncomplete = results.getString(results.getColumnIndexOrThrow("sendincomplete"));
                job.instanceLocationId = results.getString(results.getColumnIndexOrThrow("locationid"));
                job.instanceTemplateId = results.getString(results.getColumnIndexOrThrow("templateid"));
                job.sendStatus = results.getString(results.getColumnIndexOrThrow("status"));
                String aClientIdString = (results.getString(results.getColumnIndexOrThrow("clientid")));
                // UUID.fromString throws on a NULL or malformed clientid. The catch below prints
                // the error, and the method returns the object with the fields set up to this
                // point and the later ones unset.
                job.instanceClientId = UUID.fromString(aClientIdString);
                job.instanceSendFinalized = results.getString(results.getColumnIndexOrThrow("sendfinalized"));
                job.instanceLocationId = results.getString(results.getColumnIndexOrThrow("locationid"));
                job.instanceJobName = results.getString(results.getColumnIndexOrThrow("jobname"));
                job.instanceTemplateId = results.getString(results.getColumnIndexOrThrow("templateid"));
                job.instanceIsSentForProcessing = results.getString(results.getColumnIndexOrThrow("sentforprocessing"));
                job.instanceSendEverInitiated = results.getString(results.getColumnIndexOrThrow("sendeverinitiated"));
                job.instanceIsComplete = results.getString(results.getColumnIndexOrThrow("iscomplete"));
                job.instanceIsSent = results.getString(results.getColumnIndexOrThrow("isinstancesent"));
                job.instanceCompleteDate = results.getString(results.getColumnIndexOrThrow("completeddate"));
                job.instanceSentDate = results.getString(results.getColumnIndexOrThrow("sentdate"));
                job.instanceStartDate = results.getString(results.getColumnIndexOrThrow("startdate"));
                job.instanceNationalStoreNum = results.getString(results.getColumnIndexOrThrow("storenum"));
                job.instanceDocumentCount = results.getString(results.getColumnIndexOrThrow("documentcount"));

                job.instanceEndDate = results.getString(results.getColumnIndexOrThrow("enddate"));
                if (aUserid != null) {
                    // The template id is passed as getAnswerObjectFromDB's jobId, so Answer.jobid
                    // is matched against the instance's templateid. That call also rebuilds
                    // MyApplication.jobAnswers.
                    job.instanceAnswers = getAnswerObjectFromDB(job.instanceTemplateId, job.instanceLocationId, aUserid, String.valueOf(job.instanceClientId));
                }
                // The empty answerId selects comments whose answerid is NULL, that is, those on
                // the visit as a whole.
                job.ctPostsList = getCommentsFromDBToSend(aUserid, String.valueOf(job.instanceClientId), "");
                results.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SQLiteHelper", e.getMessage());
        } finally {
            if (results != null && !results.isClosed())
                results.close();

            DatabaseManager.getInstance().closeDatabase();
        }
        return job;
    }

    /*
     * This class is used to handle all database oprations.
     */


    /**
     * This method is used to get the first incomplete instance object from database.
     *
     * @param locationId locationId
     * @param instanceId instanceId
     * @param user       user
     * @return JobInstance object
     */
    public JobInstance getInstanceObjectFromDBLiteVersion(String locationId, String instanceId, String user) {

        db = DatabaseManager.getInstance().openDatabase();

        JobInstance jobInstanceDetails = null;

        // Same read as getInstanceObjectFromDB, narrowed to rows with iscomplete "false" and a
        // NULL completeddate. An empty-string completeddate does not match here, unlike the IS
        // NULL OR = '' tests in getIncompleteJobsFromDB.
        Cursor instanceCursor = db.query("jobinstance", new String[]{"sentforprocessing", "sendfinalized",
                        "storenum", "sendeverinitiated", "showintransmit", "sendincomplete", "documentcount",
                        "completeddate", "locationid", "templateid", "iscomplete", "jobname", "status", "startdate",
                        "projectid", "clientid", "clientid", "sentdate", "enddate", "isinstancesent", "userid", "address"},
                "userid=? and clientid=? and iscomplete=? and completeddate IS NULL ",
                new String[]{user, instanceId, "false"}, null, null, null, null);
        try {
            // only the first matching row is read
            if (instanceCursor != null && instanceCursor.moveToFirst()) {
                jobInstanceDetails = new JobInstance();

                jobInstanceDetails.Address = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("address"));
                jobInstanceDetails.instanceJobUser = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("userid"));
                jobInstanceDetails.sendIncomplete = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sendincomplete"));
                jobInstanceDetails.instanceLocationId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("locationid"));
                jobInstanceDetails.instanceTemplateId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("templateid"));
                jobInstanceDetails.sendStatus = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("status"));
                // A malformed clientid throws here, and the catch returns the partly filled object
                // rather than null.
                jobInstanceDetails.instanceClientId = UUID.fromString(instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("clientid")));
                jobInstanceDetails.instanceSendFinalized = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sendfinalized"));
                jobInstanceDetails.instanceLocationId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("locationid"));
                jobInstanceDetails.instanceJobName = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("jobname"));
                jobInstanceDetails.instanceTemplateId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("templateid"));
                jobInstanceDetails.instanceIsSentForProcessing = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sentforprocessing"));
                jobInstanceDetails.instanceSendEverInitiated = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sendeverinitiated"));
                jobInstanceDetails.instanceIsComplete = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("iscomplete"));
                jobInstanceDetails.instanceIsSent = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("isinstancesent"));
                jobInstanceDetails.instanceCompleteDate = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("completeddate"));
                jobInstanceDetails.instanceSentDate = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sentdate"));
                jobInstanceDetails.instanceStartDate = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("startdate"));
                jobInstanceDetails.instanceNationalStoreNum = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("storenum"));
                jobInstanceDetails.instanceDocumentCount = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("documentcount"));
                jobInstanceDetails.instanceEndDate = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("enddate"));

                if (user != null) {
                    jobInstanceDetails.instanceAnswers = getAnswerObjectFromDB(jobInstanceDetails.instanceTemplateId, jobInstanceDetails.instanceLocationId, user, String.valueOf(jobInstanceDetails.instanceClientId));
                }

                jobInstanceDetails.ctPostsList = getCommentsFromDBToSend(user, String.valueOf(jobInstanceDetails.instanceClientId), "");

                instanceCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("SQLiteHelper", e.getMessage());
        } finally {
            if (instanceCursor != null && !instanceCursor.isClosed()) {
                instanceCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return jobInstanceDetails;
    }

    /**
     * This method is used to get the client instance id from database.
     *
     * @param templateId templateId
     * @param locationId locationId
     * @param user       user
     */
    public String getInstanceClientId(String templateId, String locationId, String user) {

        // Returns the clientid of the last unfinished visit for this template, location and user
        // whose errorcode is NULL or "0". Returns null when no row qualifies.
        db = DatabaseManager.getInstance().openDatabase();

        String instanceClientId = null;

        // iscomplete must be the exact text "false", so a row whose iscomplete is NULL does not
        // qualify.
        Cursor instanceIdCursor = db.query("jobinstance", new String[]{"isinstancesent", "userid", "clientid", "errorcode", "projectid", "locationid", "iscomplete", "status", "templateid", "iscompletenqueue", "sendeverinitiated", "sentforprocessing"},
                "templateid=? and locationid=? and userid=? and iscomplete=? and (errorcode IS NULL or errorcode=? )",
                new String[]{templateId, locationId, user, "false", "0"},
                null, null, null, null);

        try {
            if (instanceIdCursor != null && instanceIdCursor.moveToFirst()) {
                while (!instanceIdCursor.isAfterLast()) {
                    instanceClientId = instanceIdCursor.getString(instanceIdCursor.getColumnIndexOrThrow("clientid"));
                    instanceIdCursor.moveToNext();
                }
            }
        } finally {
            if (instanceIdCursor != null && !instanceIdCursor.isClosed()) {
                instanceIdCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return instanceClientId;
    }

    /**
     * This method is used to update local instance of values for completed instance from instance response.
     *
     * @param currentClientId currentClientId
     * @param newClientId     newClientId
     * @param savedJobId      savedJobId
     * @param savedCompleteDate
     * @param savedCompletePercent
     * @param user            user
     */
    public void updateLocalInstanceValuesForCompletedInstanceFromInstanceResponse(String currentClientId, String newClientId, String savedJobId, String savedCompleteDate, String savedCompletePercent, String user) {

        // Moves the matching rows from currentClientId to newClientId and records the server's job
        // id in serverid. Rows in Answer, document and comment are moved to the new id by separate
        // methods, not here.
        db = DatabaseManager.getInstance().openDatabase();
        Cursor instancesCursor = null;

        try {
            instancesCursor = db.query("jobinstance", new String[]{
                            "userid", "clientid", "completeddate", "percent", "serverid"},
                    "clientid=? and userid=? ",
                    new String[]{currentClientId, user},
                    null, null, null, null);

            ContentValues c_updateInstance = new ContentValues();

            // Once this update runs, the rows are found only under newClientId, so later calls for
            // this visit have to use the new id.
            c_updateInstance.put("clientid", newClientId);

            if (savedCompleteDate != null) {
                //we are saving the complete date of completed instance
                c_updateInstance.put("completeddate", savedCompleteDate);
            }

            // The percent is put as a String, and INTEGER affinity stores numeric text such as
            // "100" as an integer.
            if (savedCompletePercent != null) {
                //we are saving the complete percent of completed instance
                c_updateInstance.put("percent", savedCompletePercent);
            }

            //we are storing the responded job id in job instance table schema column serverid
            c_updateInstance.put("serverid", savedJobId);

            //if we are find some data exist in db, then update it
            if (instancesCursor.getCount() > 0) {
                db.update("jobinstance", c_updateInstance, "clientid=? and userid=? ", new String[]{currentClientId, user});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instancesCursor != null && !instancesCursor.isClosed())
                instancesCursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This method is used to store server returned instance id.
     *
     * @param instanceId instanceId
     * @param templateId templateId
     * @param locationId locationId
     * @param user       user
     * @param jobId      jobId
     */
    public void storeServerReturnedInstanceId(String instanceId, String templateId, String locationId, String user, String jobId) {

        // Writes the server's job id into serverid for the rows of this client, template, location
        // and user.
        db = DatabaseManager.getInstance().openDatabase();

        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"serverid", "clientid", "templateid", "locationid", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

        // Only serverid is in the values, so an update leaves every other column of the row as it
        // was.
        ContentValues c_jobId = new ContentValues();

        //we are storing the responded job id in job instance table schema column serverid
        c_jobId.put("serverid", jobId);

        //if we are find some data exist in db, then update it
        if (instanceLocalCursor.getCount() > 0) {
            db.update("jobinstance", c_jobId, "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user});
        }
        //if we are not find any data exist in db, then insert it
        else {
            db.insert("jobinstance", null, c_jobId);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This method is used to get server returned instance id.
     *
     * @param instanceId instanceId
     * @param templateId templateId
     * @param locationId locationId
     * @param user       user
     */
    public String getServerReturnedInstanceId(String instanceId, String templateId, String locationId, String user) {

        // Returns the serverid of the last matching row. The result is "" when no row matches, or
        // null if that row's serverid is NULL.
        String savedJobId = "";
        db = DatabaseManager.getInstance().openDatabase();

        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"serverid", "locationid", "userid", "clientid", "templateid"},
                "templateid=? and locationid=? and userid=? and clientid=? ", new String[]{templateId, locationId, user, instanceId},
                null, null, null, null);

        try {
            //if we are find some data exist in db, then read it
            if (instanceLocalCursor != null && instanceLocalCursor.moveToFirst()) {
                while (!instanceLocalCursor.isAfterLast()) {
                    savedJobId = instanceLocalCursor.getString(instanceLocalCursor.getColumnIndexOrThrow("serverid"));
                    instanceLocalCursor.moveToNext();
                }
            }
        } finally {
            if (instanceLocalCursor != null && !instanceLocalCursor.isClosed()) {
                instanceLocalCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return savedJobId;
    }

    /**
     * This method is used to get documents from database to store document url.
     *
     * @param instanceId instanceId
     * @param user       user
     * @return List of Document objects
     */
    public List<Document> getDocumentsFromDBToStoreDocUrl(String instanceId, String user) {

        // Lists the instance's documents that belong to a task (taskid not NULL), with their ids
        // parsed as UUIDs. A NULL or malformed id, eclientid or answerid stops the loop, and the
        // documents read before it are returned.
        db = DatabaseManager.getInstance().openDatabase();

        List<Document> documentsObjectList = new ArrayList<>();
        Cursor DocumentCursor = db.query("document", new String[]{"id", "username", "answerid", "eclientid"},
                "eclientid=? and username=? and taskid IS NOT NULL ",
                new String[]{instanceId, user},
                null, null, null, null);

        try {
            if (DocumentCursor != null && DocumentCursor.moveToFirst()) {
                while (!DocumentCursor.isAfterLast()) {
                    Document document = new Document();

                    document.Id = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("id")));
                    document.ClientInstanceId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("eclientid")));
                    document.ClientAnswerId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")));
                    documentsObjectList.add(document);
                    DocumentCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (DocumentCursor != null && !DocumentCursor.isClosed()) {
                DocumentCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return documentsObjectList;
    }

    /**
     * This method is used to get documents from database to update values from shared api.
     *
     * @param instanceId instanceId
     * @param templateId templateId
     * @param locationId locationId
     * @param user       user
     * @return List of Document object
     */
    public List<Document> getDocumentsFromDBToUpdateValuesFromSharedApi(String instanceId, String templateId, String locationId, String user) {

        db = DatabaseManager.getInstance().openDatabase();

        List<Document> documentObjectList = new ArrayList<>();
        // Ordered by taskid and then senttime, so each task's documents come out together, in the
        // order of their senttime. No issent filter applies, so server copies are included.
        Cursor DocumentCursor = db.query("document", new String[]
                        {"id", "username", "location", "tempid", "locationid", "categoryid", "taskid", "taskno", "isflagged", "attributeid", "originalname", "secondaryname", "answerid", "eclientid"},
                "tempid=? and locationid=? and username=? and eclientid=? ",
                new String[]{templateId, locationId, user, instanceId},
                null, null, "taskid, senttime", null);

        try {
            if (DocumentCursor != null && DocumentCursor.moveToFirst()) {
                while (!DocumentCursor.isAfterLast()) {
                    Document document = new Document();

                    document.UserName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("username"));
                    document.TaskId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskid"));
                    document.TaskNumber = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskno"));
                    document.Name = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("originalname"));
                    document.SecondaryName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("secondaryname"));
                    document.Id = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("id")));
                    document.ClientInstanceId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("eclientid")));
                    document.documentLocId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("locationid"));
                    document.ClientAnswerId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")));
                    document.CategoryId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("categoryid"));
                    document.attributeId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("attributeid"));
                    document.templateId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("tempid"));

                    documentObjectList.add(document);
                    DocumentCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (DocumentCursor != null && !DocumentCursor.isClosed()) {
                DocumentCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return documentObjectList;
    }

    /**
     * This method is used to get instance documents from database.
     *
     * @param instanceId instanceId
     * @param templateId templateId
     * @param locationId locationId
     * @param user       user
     * @return List of all Document objects
     */
    public List<Document> getInstanceDocumentsFromDB(String instanceId, String templateId, String locationId, String user) {

        // Builds the upload list for one visit. It takes the documents for this template, location
        // and client whose issent is not "NoSend", skips those that are flagged or have a send
        // count of 100 or more, and numbers each task's documents from 1.
        db = DatabaseManager.getInstance().openDatabase();

        List<Document> allDocuments = new ArrayList<>();
        // issent!='NoSend' is not true when issent is NULL, so documents without an issent value
        // are left out along with the server copies.
        Cursor DocumentCursor = db.query("document", new String[]
                        {"id", "tags", "ordinal", "username", "location", "tempid", "locationid", "categoryid", "taskid", "taskno", "isflagged", "senttime", "attributeid", "originalname", "secondaryname", "answerid", "issent", "eclientid", "comment"},
                "tempid=? and locationid=? and issent!=? and eclientid=? ", new String[]{templateId, locationId, "NoSend", instanceId},
                null, null, "taskid, senttime", null);

        // ordinal counts documents within the current task, and tempTaskId remembers which task
        // that is.
        int ordinal = 1;

        String tempTaskId = "";
        try {
            if (DocumentCursor != null && DocumentCursor.moveToFirst()) {
                while (!DocumentCursor.isAfterLast()) {
                    Document document = new Document();

                    // parseBoolean gives false for NULL, so a document with no isflagged value
                    // counts as not flagged and stays in the list.
                    document.isFlagged = Boolean.parseBoolean(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("isflagged")));
                    if ((document.isFlagged == null) || !document.isFlagged) {
                        document.Tag = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("tags"));
                        // tags holds the send-attempt count. From 100 on, a document is no longer
                        // offered here, and getAllDocumentsSentMaxTries reports it at exactly 100.
                        if (document.Tag < 100) {
                            document.TaskId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskid"));

                            // ordinal numbering restarts for each new task
                            if ((document.TaskId != null) && (!document.TaskId.isEmpty())) {
                                // Rows are sorted by taskid, so a change of id means a new task.
                                // Example: task ids null, null, "5", "5", "7" get ordinals 1, 2,
                                // 1, 2, 1. NULLs sort first in SQLite, and a null or empty id
                                // never resets the counter.
                                if (!document.TaskId.equals(tempTaskId)) {
                                    tempTaskId = document.TaskId;
                                    ordinal = 1;
                                }
                            }

                            document.documentLocation = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("location"));
                            document.Name = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("originalname"));
                            document.SecondaryName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("secondaryname"));
                            document.Comments = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("comment"));
                            document.CreatedOn = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("senttime"));
                            document.TaskNumber = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskno"));
                            document.Id = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("id")));
                            document.CategoryId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("categoryid"));
                            document.ClientInstanceId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("eclientid")));
                            // Signatures (category 4) get no ordinal, yet the counter below still
                            // advances for them.
                            if (document.CategoryId != 4) {
                                document.ordinal = ordinal;
                            }

                            document.attributeId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("attributeid"));
                            document.templateId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("tempid"));
                            document.IsSent = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("issent"));
                            document.UserName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("username"));
                            document.documentLocId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("locationid"));
                            // answerid can be NULL for visit-level documents, and the check keeps
                            // UUID.fromString from being called with null.
                            if (DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")) != null) {
                                document.ClientAnswerId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")));
                            }
                            // The counter advances only for documents added to the list, so
                            // skipped flagged or over-limit rows leave no gaps in a task's
                            // numbering.
                            ordinal++;
                            allDocuments.add(document);
                        }
                    }
                    DocumentCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (DocumentCursor != null && !DocumentCursor.isClosed()) {
                DocumentCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return allDocuments;
    }

    /**
     * This method is used to get all documents sent max tries.
     *
     * @param clientInstanceId instanceId
     * @return List of task no's
     */
    public List<String> getAllDocumentsSentMaxTries(String clientInstanceId) {

        // Lists the task numbers of the instance's documents whose send count is exactly 100. A
        // task with several such documents appears once per document.
        db = DatabaseManager.getInstance().openDatabase();

        List<String> taskIdList = new ArrayList<>();
        // tags is a TEXT column and the argument is the text "100", so the match is a string
        // comparison. The integer 100 written by updateDocumentSentCount is stored as "100" under
        // text affinity and matches.
        Cursor documentCursor = db.query("document", new String[]{"tags", "taskno", "eclientid"}, "eclientid=? and tags=? ", new String[]{clientInstanceId, String.valueOf(100)},
                null, null, null, null);

        try {
            if (documentCursor != null && documentCursor.moveToFirst()) {
                while (!documentCursor.isAfterLast()) {
                    taskIdList.add(documentCursor.getString(documentCursor.getColumnIndexOrThrow("taskno")));
                    documentCursor.moveToNext();
                }
            }
        } finally {
            if (documentCursor != null && !documentCursor.isClosed()) {
                documentCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return taskIdList;
    }

    /**
     * This method is used to update values for instances sent for processing and send initiated flag.
     *
     * @param instanceId        instanceId
     * @param templateId        templateId
     * @param locationId        locationId
     * @param user              user
     * @param sentForProcessing sentForProcessing
     */
    public void updateInstanceProcessingAndSendInitiatedFlag(String instanceId, String templateId, String locationId,
                                                             String user, String sentForProcessing) {

        // Records that sending has started: sendeverinitiated becomes "true", and
        // sentforprocessing takes the given value, for the rows of this client, template, location
        // and user.
        db = DatabaseManager.getInstance().openDatabase();

        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"clientid", "templateid", "locationid", "sendeverinitiated", "sentforprocessing", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

        ContentValues c_instance = new ContentValues();

        c_instance.put("sentforprocessing", sentForProcessing);
        // sendeverinitiated is set to "true" whatever sentForProcessing holds. That flag is what
        // totalJobsSentCountOnMainMenuPage and getInstancesToShowOnTransmitReport select on.
        c_instance.put("sendeverinitiated", "true");

        if (instanceLocalCursor.getCount() > 0) {
            db.update("jobinstance", c_instance, "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user});
        } else {
            db.insert("jobinstance", null, c_instance);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This method is used to update instance flags after sending.
     *
     * @param instanceId        instanceId
     * @param templateId        templateId
     * @param locationId        locationId
     * @param user              user
     * @param sentForProcessing sentForProcessing
     * @param status            status
     * @param sendFinalized     sendFinalized
     * @param instanceSent      instanceSent
     * @param sentDate          sentDate
     * @param errorCode         errorCode
     */
    public void updateInstanceFlagsAfterSending(String instanceId, String templateId, String locationId,
                                                String user, String sentForProcessing, String status,
                                                String sendFinalized, String instanceSent, String sentDate, String errorCode) {

        // Stores the outcome of a send on the rows of this client, template, location and user.
        // When no row exists, a row carrying those four keys is inserted.
        db = DatabaseManager.getInstance().openDatabase();

        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"clientid", "templateid", "locationid", "status", "sendfinalized", "sentforprocessing", "isinstancesent", "errorcode", "sentdate", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

        ContentValues c_instance = new ContentValues();

        c_instance.put("sentforprocessing", sentForProcessing);
        c_instance.put("status", status);
        c_instance.put("sendfinalized", sendFinalized);
        c_instance.put("isinstancesent", instanceSent);
        c_instance.put("sentdate", sentDate);


        // A null or empty errorCode leaves the stored code in place, so a later success does not
        // clear an earlier error.
        if (errorCode != null && !errorCode.isEmpty()) {
            c_instance.put("errorcode", errorCode);
        }
        if (instanceLocalCursor.getCount() > 0) {
            db.update("jobinstance", c_instance, "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user});
        } else {
            c_instance.put("clientid", instanceId);
            c_instance.put("templateid", templateId);
            c_instance.put("locationid", locationId);
            c_instance.put("userid", user);
            db.insert("jobinstance", null, c_instance);
        }
        DatabaseManager.getInstance().closeDatabase();
    }




    /**
     * Same as the ten-argument overload, plus the flagged column, which is written even when the
     * argument is null.
     */
    public void updateInstanceFlagsAfterSending(
            String clientId, String templateId, String locationId,
            String username, String sentForProcessing, String status,
            String sendFinalized, String isInstanceSent, String sentDate,
            String errorCode, String flagged) {

        Cursor dbCursor = null;
        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query(
                "jobinstance",
                new String[]{
                        "clientid",
                        "templateid",
                        "locationid",
                        "status",
                        "sendfinalized",
                        "sentforprocessing",
                        "isinstancesent",
                        "errorcode",
                        "flagged",
                        "sentdate",
                        "userid"
                },
                "clientid=? and templateid=? and locationid=? and userid=? ",
                new String[]{clientId, templateId, locationId, username},
                null, null, null, null
        );

        int count = dbCursor.getCount();
        ContentValues values = new ContentValues();
        values.put("sentforprocessing", sentForProcessing);
        values.put("status", status);
        values.put("sendfinalized", sendFinalized);
        values.put("isinstancesent", isInstanceSent);
        values.put("sentdate", sentDate);
        // flagged is read back by getInstancesToShowOnTransmitReport into JobInstance.flagged.
        values.put("flagged", flagged);

        if (errorCode != null && !errorCode.isEmpty()) {
            values.put("errorcode", errorCode);
        }

        if (count > 0) {
            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{clientId, templateId, locationId, username});
        } else {
            values.put("clientid", clientId);
            values.put("templateid", templateId);
            values.put("locationid", locationId);
            values.put("userid", username);
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Marks the visit's rows with sendfinalized "true". When none exist, it creates a row with the
     * four keys and just that flag.
     */
    public void updateSentFinalizedFlag(String clientId, String templateId, String locationId, String username) {

        Log.i("SQLiteHelper", "wholephone updateSentFinalizedFlag called");
        Cursor dbCursor = null;
        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query(
                "jobinstance",
                new String[]{
                        "userid",
                        "clientid",
                        "locationid",
                        "templateid",
                        "sendfinalized"},
                "clientid=? and templateid=? and locationid=? and userid=? ",
                new String[]{clientId, templateId, locationId, username},
                null, null, null, null
        );

        ContentValues values = new ContentValues();
        // The value is fixed to "true"; no method shown here sets it back except
        // allowUserToModifyInstance and the send-flag updates, which write their argument.
        values.put("sendfinalized", "true");

        if (dbCursor.getCount() > 0) {
            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{clientId, templateId, locationId, username});
        } else {
            values.put("clientid", clientId);
            values.put("templateid", templateId);
            values.put("locationid", locationId);
            values.put("userid", username);
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Stores timeStamp in minutetimestamp for the visit's rows, creating a row with the four keys
     * when none exists.
     */
    public void addTimeStampToInstanceTable(String clientId, String templateId, String locationId, String username, String timeStamp) {

        Cursor dbCursor = null;
        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query(
                "jobinstance",
                new String[]{
                        "clientid",
                        "templateid",
                        "locationid",
                        "minutetimestamp",
                        "sentdate",
                        "userid"
                },
                "clientid=? and templateid=? and locationid=? and userid=? ",
                new String[]{
                        clientId, templateId, locationId, username
                },
                null, null, null, null
        );

        ContentValues values = new ContentValues();

        // Only minutetimestamp is written, so on update the other columns, sentdate included, keep
        // their values.
        values.put("minutetimestamp", timeStamp);

        if (dbCursor.getCount() > 0) {

            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{
                            clientId, templateId, locationId, username
                    });
        } else {
            values.put("clientid", clientId);
            values.put("templateid", templateId);
            values.put("locationid", locationId);
            values.put("userid", username);
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Updates secondaryname and comment of the document identified by user, id, file location and
     * originalname. Nothing happens when no such row exists.
     */
    public void setDocumentSecondaryNameDB(
            String userName, String originalName, String documentId,
            String documentLocation, String secondaryName, String comment) {

        Cursor dbCursor = null;
        ContentValues values = new ContentValues();

        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query(
                "document",
                new String[]{
                        "id",
                        "username",
                        "location",
                        "originalname",
                        "secondaryname"
                },
                "username=? and id=? and location=? and originalname=? ",
                new String[]{userName, documentId, documentLocation, originalName},
                null, null, null, null
        );

        try {

            if (dbCursor != null && dbCursor.moveToFirst()) {

                // The loop body runs once. The single update covers every matching row, and the
                // return inside try still runs the finally block that closes the cursor and
                // connection.
                while (!dbCursor.isAfterLast()) {

                    values.clear();
                    values.put("secondaryname", secondaryName);
                    values.put("comment", comment);

                    db.update("document", values,
                            "username=? and id=? and location=? and originalname=? ",
                            new String[]{userName, documentId, documentLocation, originalName});

                    return;
                }
            }
        } finally {

            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Returns the server-hosted files of one answer: rows marked issent "NoSend" for this answer
     * and client, kept only when location begins with "http".
     */
    public List<Document> getServerDocumentsFromDB(String userName, String answerId, String clientInstanceId) {

        List<Document> listFiles = new ArrayList<>();

        try {

            db = DatabaseManager.getInstance().openDatabase();

            Cursor dbCursor = db.query(
                    "document",
                    new String[]{
                            "id",
                            "issent",
                            "taskid",
                            "username",
                            "location",
                            "tempid",
                            "locationid",
                            "answerid",
                            "eclientid"
                    },
                    "username=? and issent=? and answerid=? and eclientid=? ",
                    new String[]{userName, "NoSend", answerId, clientInstanceId},
                    null, null, null, null
            );

            try {

                if (dbCursor != null && dbCursor.moveToFirst()) {

                    while (!dbCursor.isAfterLast()) {

                        Document document = new Document();

                        document.documentLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("location"));
                        document.templateId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("tempid"));
                        document.documentLocId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("locationid"));
                        document.TaskId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("taskid"));
                        document.Id = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("id")));
                        document.ClientAnswerId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("answerid")));
                        document.ClientInstanceId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("eclientid")));

                        // A NULL location throws here. The outer catch prints it, and the files
                        // found so far are returned.
                        if (document.documentLocation.startsWith("http")) {
                            listFiles.add(document);
                        }

                        dbCursor.moveToNext();
                    }
                }
            } finally {

                if (dbCursor != null && !dbCursor.isClosed()) {
                    dbCursor.close();
                }

                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listFiles;
    }


    /**
     * Lists the files attached to one answer, matched by user, template, task, answer and location
     * id. Failures are printed, and the list read up to that point is returned.
     */
    public List<Document> getAnswerDocumentsFromDB(
            String userName, String templateId,
            String documentLocationId, String taskID, String eCilentId, String clientAnswerId) {

        List<Document> listFiles = new ArrayList<>();

        try {

            db = DatabaseManager.getInstance().openDatabase();

            Cursor dbCursor = db.query("document",
                    new String[]{
                            "id",
                            "issent",
                            "location",
                            "username",
                            "tempid",
                            "locationid",
                            "taskid",
                            "answerid",
                            "eclientid",
                            "secondaryname",
                            "comment",
                    }, "username=? and tempid=? and taskid=? and answerid=? and locationid=? ",
                    new String[]{userName, templateId, taskID, clientAnswerId, documentLocationId},
                    null, null, null, null);

            try {

                if (dbCursor != null && dbCursor.moveToFirst()) {
                    while (!dbCursor.isAfterLast()) {

                        Document document = new Document();
                        // The location, id, secondary name and comment (the photo screens edit them)
                        // are filled in. Every other field keeps the default that Document gives it.
                        document.documentLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("location"));
                        document.Id = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("id")));
                        document.SecondaryName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("secondaryname"));
                        document.Comments = dbCursor.getString(dbCursor.getColumnIndexOrThrow("comment"));

                        listFiles.add(document);

                        dbCursor.moveToNext();
                    }
                }
            } finally {

                if (dbCursor != null && !dbCursor.isClosed()) {
                    dbCursor.close();
                }

                DatabaseManager.getInstance().closeDatabase();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listFiles;
    }


    /**
     * Returns the server copies (issent "NoSend") of visit-level files, those with no taskid,
     * whose location starts with "http".
     */
    public List<Document> getServerFVDocumentsFromDB(
            String templateId, String locationId, String username, String clientInstanceId) {

        List<Document> listDocumentFile = new ArrayList<>();
        Cursor dbCursor = null;

        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query("document",
                new String[]{
                        "id",
                        "tags",
                        "issent",
                        "documenttypeid",
                        "comment",
                        "ordinal",
                        "location",
                        "username",
                        "tempid",
                        "locationid",
                        "categoryid",
                        "taskno",
                        "taskid",
                        "attributeid",
                        "originalname",
                        "secondaryname",
                        "answerid",
                        "eclientid"},
                "tempid=? and issent=? and locationid=? and username=? and eclientid=? and taskid IS NULL ",
                new String[]{templateId, "NoSend", locationId, username, clientInstanceId},
                null, null, null, null);


        try {

            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {

                    Document document = new Document();

                    document.Name = dbCursor.getString(dbCursor.getColumnIndexOrThrow("originalname"));
                    document.templateId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("tempid"));
                    document.documentLocId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("locationid"));

                    document.documentLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("location"));
                    document.attributeId = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("attributeid"));
                    document.Id = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("id")));
                    document.ClientInstanceId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("eclientid")));
                    document.UserName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("username"));

                    // The "http" prefix keeps only remote URLs. A NULL location throws, and only
                    // the finally block runs before the error leaves the method.
                    if (document.documentLocation.startsWith("http")) {
                        listDocumentFile.add(document);
                    }

                    dbCursor.moveToNext();
                }
            }

        } finally {

            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return listDocumentFile;

    }


    /**
     * Lists the visit-level files of category 1 (no taskid), local and server copies alike, with
     * the ordinal stored on each row.
     */
    public List<Document> getFVDocumentsFromDB(
            String templateId, String locationId, String userName, String clientInstanceId) {

        List<Document> listDocumentFile = new ArrayList<>();
        Cursor dbCursor = null;

        db = DatabaseManager.getInstance().openDatabase();

        // The text "1" is compared with the INTEGER column categoryid. SQLite applies numeric
        // affinity to the bound text, so rows stored with the integer 1 match.
        dbCursor = db.query("document",
                new String[]{
                        "id",
                        "tags",
                        "issent",
                        "documenttypeid",
                        "comment",
                        "ordinal",
                        "location",
                        "username",
                        "tempid",
                        "locationid",
                        "categoryid",
                        "taskno",
                        "taskid",
                        "taskno",
                        "attributeid",
                        "originalname",
                        "secondaryname",
                        "answerid",
                        "eclientid"
                }, "tempid=? and locationid=? and username=? and eclientid=? and categoryid=? and taskid IS NULL ",
                new String[]{
                        templateId, locationId, userName, clientInstanceId, "1"
                },
                null, null, null, null);


        try {

            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {

                    Document document = new Document();

                    document.Name = dbCursor.getString(dbCursor.getColumnIndexOrThrow("originalname"));
                    document.Tag = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("tags"));
                    document.templateId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("tempid"));
                    document.documentLocId = dbCursor.getString(dbCursor.getColumnIndexOrThrow("locationid"));

                    document.documentLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("location"));

                    // The ordinal is taken from the stored column here, unlike
                    // getInstanceDocumentsFromDB, which numbers the documents itself.
                    document.ordinal = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("ordinal"));
                    document.attributeId = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("attributeid"));

                    document.Id = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("id")));
                    document.ClientInstanceId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("eclientid")));
                    document.UserName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("username"));
                    document.SecondaryName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("secondaryname"));
                    document.DocumentTypeId = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("documenttypeid"));
                    document.Comments = dbCursor.getString(dbCursor.getColumnIndexOrThrow("comment"));

                    listDocumentFile.add(document);

                    dbCursor.moveToNext();
                }
            }

        } finally {

            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return listDocumentFile;
    }


    /**
     * Counts the same rows that getFVDocumentsFromDB returns, using the cursor's row count without
     * reading any row.
     */
    public int getFVDocCountFromDB(
            String tempId, String locationId, String username, String eclientId) {

        db = DatabaseManager.getInstance().openDatabase();

        int intDocCount = db.query(
                "document",
                new String[]{
                        "username",
                        "location",
                        "tempid",
                        "locationid",
                        "taskid",
                        "categoryid",
                        "eclientid"
                },
                "tempid=? and locationid=? and username=? and eclientid=? and categoryid=? and taskid IS NULL ",
                new String[]{tempId, locationId, username, eclientId, "1"},
                null, null, null, null)
                .getCount();

        DatabaseManager.getInstance().closeDatabase();

        return intDocCount;

    }


    /**
     * Saves or refreshes a file the server reports for an answer. The row for this id, user and
     * client is updated if it exists and inserted otherwise, and it is marked issent "NoSend" so
     * the upload list skips it.
     */
    public void saveSharedDocumentUrlToDB(
            String documentId, String eCilentId, String documentUrl, String answerId,
            String documentTaskId, String userName, String templateId, String documentLocationId) {

        db = DatabaseManager.getInstance().openDatabase();

        int intDcumentCount = db.query("document",
                new String[]{
                        "id",
                        "issent",
                        "username",
                        "answerid",
                        "tempid",
                        "locationid",
                        "taskid",
                        "location",
                        "eclientid"
                },
                "id=? and username=? and eclientid=? ",
                new String[]{documentId, userName, eCilentId},
                null, null, null, null)
                .getCount();

        ContentValues values = new ContentValues();
        values.put("location", documentUrl);
        values.put("tempid", templateId);
        values.put("locationid", documentLocationId);
        values.put("eclientid", eCilentId);
        // String.valueOf turns a null documentId into the text "null".
        values.put("id", String.valueOf(documentId));
        values.put("username", userName);

        // answerid and taskid are set only when non-empty, so an update keeps the values already
        // stored. A row inserted without a taskid counts as a visit-level file in the readers
        // above.
        if (answerId != null && !answerId.isEmpty()) {
            values.put("answerid", answerId);
        }
        if (documentTaskId != null && !documentTaskId.isEmpty()) {
            values.put("taskid", documentTaskId);
        }

        // "NoSend" is the marker that getServerDocumentsFromDB and getServerFVDocumentsFromDB
        // select on and getInstanceDocumentsFromDB excludes.
        values.put("issent", "NoSend");

        if (intDcumentCount > 0) {
            db.update("document",
                    values,
                    "id=? and username=? and eclientid=? ",
                    new String[]{documentId, userName, eCilentId});
        } else {
            db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Same upsert as saveSharedDocumentUrlToDB, with categoryid 1 added so the file appears in
     * getFVDocumentsFromDB and getFVDocCountFromDB.
     */
    public void saveSharedFVDocumentUrlToDB(
            String documentId, String eCilentId, String documentUrl, String answerId,
            String documentTaskId, String userName, String templateId, String documentLocationId) {

        db = DatabaseManager.getInstance().openDatabase();

        int intDcumentCount = db.query(
                "document",
                new String[]{
                        "id",
                        "issent",
                        "username",
                        "answerid",
                        "tempid",
                        "locationid",
                        "taskid",
                        "location",
                        "eclientid"
                },
                "id=? and username=? and eclientid=? ",
                new String[]{documentId, userName, eCilentId},
                null, null, null, null)
                .getCount();

        ContentValues values = new ContentValues();
        values.put("location", documentUrl);
        values.put("tempid", templateId);
        values.put("locationid", documentLocationId);
        values.put("eclientid", eCilentId);
        values.put("id", String.valueOf(documentId));
        values.put("username", userName);
        // categoryid is set on update as well, so an existing row for this id is moved into
        // category 1.
        values.put("categoryid", 1);

        if (answerId != null && !answerId.isEmpty()) {
            values.put("answerid", answerId);
        }
        if (documentTaskId != null && !documentTaskId.isEmpty()) {
            values.put("taskid", documentTaskId);
        }

        values.put("issent", "NoSend");

        if (intDcumentCount > 0) {
            db.update("document",
                    values,
                    "id=? and username=? and eclientid=? ",
                    new String[]{documentId, userName, eCilentId});
        } else {
            db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * A new signature replaces the fields of the existing category-4 rows for this location, user,
     * client and template. When there are none, a row is inserted.
     */
    public boolean saveSignatureDocumentToDB(
            String tempId, String locationId, String userName, String originalName,
            String documentLocation, String eCilentId, String documentId, String comment) {

        long result;

        db = DatabaseManager.getInstance().openDatabase();

        int intDcumentCount = db.query(
                "document",
                new String[]{
                        "id",
                        "issent",
                        "comment",
                        "username",
                        "location",
                        "locationid",
                        "tempid",
                        "categoryid",
                        "attributeid",
                        "originalname",
                        "eclientid"
                },
                "locationid=? and username=? and categoryid=? and eclientid=? and tempid=? ",
                new String[]{locationId, userName, "4", eCilentId, tempId},
                null, null, null, null)
                .getCount();

        ContentValues values = new ContentValues();
        values.put("originalname", originalName);
        values.put("comment", comment);
        values.put("username", userName);
        values.put("location", documentLocation);
        values.put("eclientid", eCilentId);
        values.put("id", String.valueOf(documentId));
        // issent "false" puts the signature back in line for upload. categoryid 4 is what this
        // method's lookup and getSignatureDataFromDocumentTable filter on.
        values.put("issent", "false");
        values.put("attributeid", 3);
        values.put("categoryid", 4);
        values.put("locationid", locationId);
        values.put("tempid", tempId);
        values.put("type", "Signature");

        if (intDcumentCount > 0) {
            result = (long) db.update(
                    "document",
                    values,
                    "locationid=? and eclientid=? and categoryid=? and username=? and tempid=? ",
                    new String[]{locationId, eCilentId, "4", userName, tempId});
        } else {
            result = db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();

        // update returns the number of rows changed and insert returns -1 on failure, so only a
        // failed insert gives false. An update that changes zero rows still returns true.
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads siglocation from the signature table, not from the document table that
     * saveSignatureDocumentToDB writes. The last matching row wins, and null means no row matched.
     */
    public String getSignatureFileLocationFromDB(
            String templateId, String locationId, String username, String eClientId) {

        Cursor dbCursor = null;
        String fileLocation = null;

        db = DatabaseManager.getInstance().openDatabase();

        dbCursor = db.query(
                "signature",
                new String[]{
                        "sigtempid",
                        "sigeclientid",
                        "sigissent",
                        "siglocationid",
                        "sigtype",
                        "siglocation",
                        "sigusername"},
                "sigtempid=? and sigeclientid=? and siglocationid=? and sigtype=? and sigusername=? ",
                new String[]{
                        templateId,
                        eClientId,
                        locationId,
                        "Signature",
                        username
                },
                null, null, null, null);


        try {

            if (dbCursor != null && dbCursor.moveToFirst()) {

                while (!dbCursor.isAfterLast()) {

                    fileLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("siglocation"));

                    dbCursor.moveToNext();

                }
            }

        } finally {

            if (dbCursor != null && !dbCursor.isClosed()) {

                dbCursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return fileLocation;

    }


    /**
     * Returns whether the user's template is shared, as decided by the last matching row. No row,
     * or an exception, gives false.
     */
    public boolean isSharedJob(String tempId, String userName) {

        boolean isShared = false;

        try {

            db = DatabaseManager.getInstance().openDatabase();

            String[] columns = new String[]{
                    "shared",
                    "jobid",
                    "userid"
            };

            Cursor cursor = db.query(
                    "jobtemplate",
                    columns,
                    "jobid=? and userid=? ",
                    new String[]{tempId, userName},
                    null, null, null, null);

            try {

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {

                            // getInt treats NULL or non-numeric text as 0, so only a nonzero
                            // number marks the job shared.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("shared")) == 0) {

                                isShared = false;
                            } else {
                                isShared = true;
                            }
                            cursor.moveToNext();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                DatabaseManager.getInstance().closeDatabase();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShared;

    }





    /**
     * Returns true once any matching jobtemplate row has a nonzero issignaturerequired. Later rows
     * cannot turn the result back to false.
     */
    public boolean isSignatureRequired(String jobId, String userId)
    {
        db = DatabaseManager.getInstance().openDatabase();

        // Set the result to false as the default value
        Boolean result = false;

        // Get columns
        String[] columns = new String[]{"issignaturerequired", "jobid", "userid"};
        String where = "jobid=?"
                +" and userid=? ";
        String[] values = new String[]{jobId, userId};

        // Query db table
        Cursor c = db.query("jobtemplate", columns, where, values, null, null, null,null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        {
                            // getInt reads NULL or non-numeric text as 0, so such a row leaves the
                            // result unchanged.
                            if(c.getInt(c.getColumnIndexOrThrow("issignaturerequired")) != 0)
                            {
                                result = true;
                            }

                            // Move cursor
                            c.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Returns the signature document for a template, location, client and user. It returns null
     * when an argument is null or empty, when no row matches, or when parsing fails before the
     * first row is assigned.
     */
    public Document getSignatureDataFromDocumentTable(String documentId,
                                                      String locationId,
                                                      String currentUser,
                                                      String eClientId) {

        // Set result to null as the default value
        Document result = null;

        // Check for null or empty values
        if(eClientId == null || eClientId.isEmpty()
                || documentId == null || documentId.isEmpty()
                || locationId == null || locationId.isEmpty()
                || currentUser == null || currentUser.isEmpty())
        {
            return result;
        }

        // Open database
        db = DatabaseManager.getInstance().openDatabase();
        String columns[] = new String[]{"id","type", "comment", "issent", "location",
                "username", "tempid", "locationid", "categoryid", "senttime",
                "originalname", "eclientid"};
        // The documentId argument is bound to the tempid column, and categoryid is fixed to "4".
        String selection = "tempid=?"
                + " and locationid=?"
                +" and categoryid=? "
                +"and eclientid=?"
                +" and username=? ";
        // Get records
        String[] selectionArgs = new String[]{documentId, locationId, "4", eClientId, currentUser};


        // Query database
        Cursor c = db.query("document", columns, selection, selectionArgs, null, null, null,null);
        // Check object
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Document d = new Document();
                        // The last row read is the result, even if only partly filled
                        result = d;
                        d.Name =
                                c.getString(c.getColumnIndexOrThrow("originalname"));

                        // Type receives the categoryid as text, which is "4" for every row this
                        // query can return.
                        d.Type =
                                c.getString(c.getColumnIndexOrThrow("categoryid"));

                        d.Comments =
                                c.getString(c.getColumnIndexOrThrow("comment"));
                        d.UserName =
                                c.getString(c.getColumnIndexOrThrow("username"));

                        d.documentLocation =
                                c.getString(c.getColumnIndexOrThrow("location"));

                        d.ClientInstanceId =
                                UUID.fromString(c.getString(c.getColumnIndexOrThrow("eclientid")));

                        d.IsSent =
                                c.getString(c.getColumnIndexOrThrow("issent"));
                        d.CreatedOn =
                                c.getString(c.getColumnIndexOrThrow("senttime"));

                        d.documentLocId =
                                c.getString(c.getColumnIndexOrThrow("locationid"));

                        d.templateId =
                                c.getString(c.getColumnIndexOrThrow("tempid"));

                        d.Id =
                                UUID.fromString(c.getString(c.getColumnIndexOrThrow("id")));


                        // Move cursor
                        c.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Stores one comment unless a row with the same commentid and eclientid already exists. An
     * existing comment is not updated.
     */
    public void saveCommentsToDB(String loggedInUserName, String eClientId, String createdDate, String jobComment, String answerId, String Id)
    {
        // Initializing database
        db = DatabaseManager.getInstance().openDatabase();
        // Get columns
        String[] columns = new String[]{"commentid","username", "answerid","eclientid"};
        String where = "commentid=?"
                +" and eclientid=? ";
        String[] values = new String[]{Id,eClientId};

        // Query db table
        Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);
        int res = 0;
        res = cursor.getCount();
        ContentValues commentValues = new ContentValues();
        commentValues.put("username", loggedInUserName);
        commentValues.put("eclientid", eClientId);
        commentValues.put("commentid", Id);
        // Without an answerId, the answerid column stays NULL, which is what the job-level comment
        // queries look for.
        if(answerId!=null && !answerId.isEmpty())
        commentValues.put("answerid", answerId);
        commentValues.put("commenttext", jobComment);
        commentValues.put("createddate", createdDate);
        // Insert only if the comment is not stored yet
        if(res < 1) {
            db.insert("comment", null,
                    commentValues);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns all comments of a visit, job-level and per-answer, read from the last cursor row
     * back to the first. Returns null when clientInstanceId is null or empty.
     */
    public ArrayList<Comment> getJobVisitCommentsFromDB(String clientInstanceId)
    {
        Comment comment;
        // Declare list for all comments
        ArrayList<Comment> allJobComments = new ArrayList<Comment>();
        // Check for null or empty values
        if (clientInstanceId == null || clientInstanceId.isEmpty()) {
            return null;
        }

        // Open database
        db = DatabaseManager.getInstance().openDatabase();
        // Map columns
        String columns[] = new String[]{"commenttext","commentid","eclientid"};

        String selection = "eclientid=? ";

        // Get records
        String[] selectionArgs = new String[]{clientInstanceId};


        // Query database
        Cursor c = db.query("comment", columns, selection, selectionArgs, null, null, null,null);
        // Check object
        try {
            if (c != null) {
                // Walking backwards reverses the cursor's order; with no ORDER BY, that order is
                // whatever SQLite returns.
                if (c.moveToLast()) {
                    while (!c.isBeforeFirst()) {
                        comment = new Comment();


                            comment.Id =
                                    UUID.fromString(c.getString(c.getColumnIndexOrThrow("commentid")));


                        comment.comment =
                                c.getString(c.getColumnIndexOrThrow("commenttext"));

                        // Add comment to list
                        allJobComments.add(comment);


                        // Move cursor
                        c.moveToPrevious();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return allJobComments;
    }

    /**
     * Returns display data for comments. With a non-empty answerId it returns that answer's
     * comments; otherwise it returns the visit's comments whose answerid is NULL, so an
     * empty-string answerid matches neither branch. Returns null for a null or empty eClientId.
     */
    public ArrayList<JobComment> getCommentsFromDB(String currentUser, String eClientId,
                                                String answerId) {

        // Initializing job comment object
        JobComment jobComment;


        // Declare list for all comments
        ArrayList<JobComment> allJobComments = new ArrayList<JobComment>();
        // Check for null or empty values
        if (eClientId == null || eClientId.isEmpty()) {
            return null;
        }

        // Open database
        db = DatabaseManager.getInstance().openDatabase();
        // Map columns
        String columns[] = new String[]{"username", "eclientid", "createddate", "commenttext", "answerid"};
        String selection = "";
        String[] selectionArgs = null;
        Cursor c;
        // Query database
        if(answerId!=null && !answerId.isEmpty()) {
            selection = "eclientid=? "
                    + "and answerid=? ";
            // Get records
            selectionArgs = new String[]{eClientId, answerId};
            c = db.query("comment", columns, selection, selectionArgs, null, null, null, null);
        }

        else
        {
            // IS NULL is needed because answerid=NULL is never true in SQL.
            selection = "answerid IS NULL "
                    + "and eclientid=? ";

            // Get records
            selectionArgs = new String[]{eClientId};
            c = db.query("comment", columns, selection, selectionArgs, null, null, null, null);
        }
        // Check object
        try {
            if (c != null) {
                if (c.moveToLast()) {
                    while (!c.isBeforeFirst()) {
                        jobComment = new JobComment();


                        jobComment.userName =
                                c.getString(c.getColumnIndexOrThrow("username"));


                        jobComment.commentDate =
                                c.getString(c.getColumnIndexOrThrow("createddate"));


                        jobComment.commentText =
                                c.getString(c.getColumnIndexOrThrow("commenttext"));

                        // Add comment to list
                        allJobComments.add(jobComment);


                        // Move cursor
                        c.moveToPrevious();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }
        return allJobComments;
    }

    /**
     * Same selection as getCommentsFromDB, but it builds Comment objects with the comment id
     * parsed as a UUID, for upload. A malformed commentid stops the loop, and the comments read so
     * far are returned.
     */
    public ArrayList<Comment> getCommentsFromDBToSend(String currentUser, String eClientId,
                                                   String answerId) {

        // Initializing job comment object
        Comment comment;


        // Declare list for all comments
        ArrayList<Comment> allJobComments = new ArrayList<Comment>();
        // Check for null or empty values
        if (eClientId == null || eClientId.isEmpty()) {
            // Returning null instead of an empty list means callers that attach comments store
            // null when the client id is empty.
            return null;
        }

        // Open database
        db = DatabaseManager.getInstance().openDatabase();
        // Map columns
        String columns[] = new String[]{"commentid","username", "eclientid", "createddate", "commenttext", "answerid"};
        String selection = "";
        String[] selectionArgs = null;
        Cursor c;
        // Query database
        if(answerId!=null && !answerId.isEmpty()) {
            selection = "eclientid=? "
                    + "and answerid=? ";
            // Get records
            selectionArgs = new String[]{eClientId, answerId};
            c = db.query("comment", columns, selection, selectionArgs, null, null, null, null);
        }

        else
        {
            selection = "answerid IS NULL "
                    + "and eclientid=? ";

            // Get records
            selectionArgs = new String[]{eClientId};
            c = db.query("comment", columns, selection, selectionArgs, null, null, null, null);
        }
        // Check object
        try {
            if (c != null) {
                if (c.moveToLast()) {
                    while (!c.isBeforeFirst()) {
                        comment = new Comment();


                        comment.userName =
                                c.getString(c.getColumnIndexOrThrow("username"));


                        comment.createdOn =
                                c.getString(c.getColumnIndexOrThrow("createddate"));


                        comment.comment =
                                c.getString(c.getColumnIndexOrThrow("commenttext"));

                        comment.Id =
                                UUID.fromString(c.getString(c.getColumnIndexOrThrow("commentid")));

                        // Add comment to list
                        allJobComments.add(comment);


                        // Move cursor
                        c.moveToPrevious();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return allJobComments;
    }

    /**
     * Counts the visit's job-level comments, those whose answerid is NULL or empty, through the
     * cursor's row count.
     */
    public int getInstanceJobCommentCountFromDB(String currentUser, String eClientId,
                                                String answerId)
    {
        // Initializing database
        db = DatabaseManager.getInstance().openDatabase();
        // Get columns
        String[] columns = new String[]{"username","answerid", "eclientid"};
        // This count accepts an empty answerid, which getCommentsFromDB's job-level branch does
        // not select.
        String where = "eclientid=? "
                +"and (answerid IS NULL OR answerid=? )";
        String[] values = new String[]{eClientId,""};

        // Query db table
        Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);

        int res = 0;
        res = cursor.getCount();
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * Counts the comments of one answer within the visit through the cursor's row count.
     */
    public int getAnswerJobCommentCountFromDB(String currentUser, String eClientId,
                                                String answerId)
    {
        // Initializing database
        db = DatabaseManager.getInstance().openDatabase();
        // Get columns
        String[] columns = new String[]{"username","answerid", "eclientid"};
        String where = "eclientid=? "
                +"and answerid=? ";
        String[] values = new String[]{eClientId,answerId};

        // Query db table
        Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);

        int res = 0;
        res = cursor.getCount();
        DatabaseManager.getInstance().closeDatabase();
        Log.i("SQLiteHelper", "getAnswerJobCommentCountFromDB: comment count: " + res);
        return res;
    }



    /**
     * Marks one document issent "true". The lookup binds loggedInUser, tempId, jobTemplateId,
     * eClientId and documentnumber to username, tempid, locationid, eclientid and id, while the
     * update matches username, id and locationid.
     */
    public void updateDocumentIsSentFlag(String tempId, String documentnumber,
                                         String filename, String
                                         jobTemplateId, String loggedInUser, String eClientId)
    {
        // Initializing database
        db = DatabaseManager.getInstance().openDatabase();
        // Map all columns
        String[] columns = new String[]{"id","issent","username","location","locationid","tempid","taskno", "eclientid"};
        // Get column param
        String selection = "username=? "
                +"and tempid=? "
                +"and locationid=? "
                +"and eclientid=? "
                +"and id=? ";
        // jobTemplateId is the argument placed against the locationid column.
        String[] selectionArgs = new String[]{loggedInUser, tempId, jobTemplateId,eClientId,documentnumber};


        Cursor c = db.query("document", columns, selection, selectionArgs, null, null, null,null);




        // Initialize values
        ContentValues values = new ContentValues();
        values.put("issent", "true");

        // Update values
        if(c.getCount() >0)
        {
            if(documentnumber!=null) {
                db.update("document", values, "username=? and id=? and locationid=? ", new String[]{
                        loggedInUser, documentnumber,jobTemplateId
                });
            }
        }
        else
        {
            // Insert values
            db.insert("Answer", null, values);
        }
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * Counts the documents of one answer. The arguments bind as tempId to tempid, locationIds to
     * locationid, username, eClientId, answerId, and locationId to taskid. A null or empty
     * answerId returns 0 without a query.
     */
    public int getPhotoCountForTaskFromDB(
            String tempId, String locationId, String username, String locationIds,
            String eClientId, String answerId)
    {


        if(answerId != null && !answerId.isEmpty()) {
            // Set result to 0 as the default value
            int result = 0;


            try {


                // Open database
                db = DatabaseManager.getInstance().openDatabase();
                // Get all columns
                String[] columns = new String[]{"taskid", "taskno", "location", "tempid", "username", "locationid", "answerid", "eclientid"};
                // Get column param
                String selection = "tempid=? "
                        + "and locationid=? "
                        +"and username=? "
                        + "and eclientid=? "
                        + "and answerid=? "
                        +"and taskid=? ";


                // Get records
                String[] selectionArgs = new String[]{tempId, locationIds, username, eClientId, answerId,locationId};


                // Query database
                Cursor c = db.query("document", columns, selection, selectionArgs, null, null, null, null);


                // Check cursor
                try {
                    if (c != null) {

                        if (c.moveToFirst()) {
                            int columnValue = 0;
                            // The loop adds one per row, so result equals the cursor's row count.
                            while (!c.isAfterLast()) {

                                columnValue = c.getColumnIndexOrThrow("location");
                                c.getString(columnValue);
                                result = result + 1;
                                // Move cursor
                                c.moveToNext();
                            }
                        }
                    }
                }
                finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }

                    // Close database
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
            catch (Exception ex)
            {

                ex.printStackTrace();
            }
            return result;

        }
        else
        {
            return 0;
        }
    }

    /**
     * Counts every document of the visit for this user, with no category or issent filter, so
     * signatures and server copies are included.
     */
    public int getInstancePhotoCountFromDB(String tempId, String username, String locationId, String eClientId) {

        // Set result to 0 as the default value
        int result = 0;


        // Open database
        db = DatabaseManager.getInstance().openDatabase();
        // Get all columns
        String[] columns = new String[]{"location","tempid", "locationid", "eclientid"};
        // Get column param
        String selection =  "tempid=? "
                +"and locationid=? "
                +"and username=? "
                +"and eclientid=? ";


        // Get records
        String[] selectionArgs = new String[]{tempId, locationId, username, eClientId};


        // Query database
        Cursor c = db.query("document", columns, selection, selectionArgs, null, null, null,null);


        // Check cursor
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        result = result + 1;

                        // Move cursor
                        c.moveToNext();
                    }
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Once the server has assigned its own ids, moves this answer's documents from the local
     * answer and client ids to the server's. Nothing is inserted when no document matches.
     */
    public void updateAnswerDocumentsWithSharedResponseFromApi(String username, String localAnswerId,
                                                               String apiAnswerId,
                                                   String localClientId, String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();

            // Get columns
            String[] columns = new String[]{"username", "eclientid", "answerid"};

            String where = "username=? "
                    +"and answerid=? "
                    +"and eclientid=? ";
            String[] values = new String[]{username,localAnswerId, localClientId};

            // Query database
            Cursor cursor = db.query("document", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            // Both ids change in one update, so later document lookups for this answer have to use
            // the server's answer and client ids together.
            initialValues.put("eclientid", apiClientInstanceId);
            initialValues.put("answerid", apiAnswerId);

            // Update documents
            if(count >0)
            {
                        // Updating
                        db.update("document", initialValues, "username=? and answerid=? and eclientid=? ", new String[]{
                                username, localAnswerId, localClientId
                        });
            }
                // Close database
                DatabaseManager.getInstance().closeDatabase();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces answerid and clientid on Answer rows. The loggedInUserName argument is bound to the
     * clientid column in both the lookup and the update.
     */
    public void updateAnswerIdAndInstanceIdWithSharedResponseFromApi(
                                               String answerId,
                                               String apiAnswerId,
                                               String loggedInUserName,
                                               String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"answerid", "clientid"};
            String where = "answerid=? "
                    +"and clientid=? ";
            String[] values = new String[]{answerId, loggedInUserName};

            // Query database
            Cursor cursor = db.query("Answer", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("clientid", apiClientInstanceId);
            initialValues.put("answerid", apiAnswerId);

            // Update answers
            if(count >0)
            {
                        // Updating
                        db.update("Answer", initialValues, "answerid=? and clientid=? ", new String[]{
                                answerId, loggedInUserName
                        });
            }
                // Close database
                DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces clientid on Answer rows whose userid equals the answerId argument and whose
     * clientid equals the currentUser argument.
     */
    public void updateAnswerInstanceIdOnlyWithSharedResponseFromApi(
            String answerId,
            String currentUser,
            String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"userid", "clientid"};

            String where = "userid=? "
                    +"and clientid=? ";
            String[] values = new String[]{answerId, currentUser};

            // Query database
            Cursor cursor = db.query("Answer", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("clientid", apiClientInstanceId);

            // Update answers
            if(count >0)
            {
                // Updating
                db.update("Answer", initialValues, "userid=? and clientid=? ", new String[]{
                        answerId, currentUser
                });
            }
            // Close database
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves this user's task-linked documents from localClientId to apiClientId.
     */
    public void updateJustInstanceIdForLocalDocumentsWithSharedApiResponse(String username, String localClientId, String apiClientId)
    {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"username", "taskid","eclientid", "answerid"};
            // A NULL taskid fails IS NOT NULL and gives NULL for !=, so it is excluded, while an
            // empty taskid passes IS NOT NULL. The condition therefore keeps exactly the rows
            // whose taskid is not NULL, empty or not.
            String where = "username=? "
                    +"and (taskid IS NOT NULL OR taskid!=? ) "
                    +"and eclientid=? ";
            String[] values = new String[]{username, "", localClientId};


            // Query database
            Cursor cursor = db.query("document", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("eclientid", apiClientId);


            // Update documents
            if (count > 0) {
                // Updating
                db.update("document", initialValues, "username=? and (taskid IS NOT NULL OR taskid!=? ) and eclientid=? ", new String[]{
                        username, "", localClientId
                });
            }
            // Close the database
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces eclientid on comment rows whose username equals the answerId argument and whose
     * eclientid equals the currentUser argument.
     */
    public void updateCommentInstanceIdOnlyWithSharedResponseFromApi(
            String answerId,
            String currentUser,
            String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"username", "eclientid"};

            String where = "username=? "
                    +"and eclientid=? ";
            String[] values = new String[]{answerId, currentUser};

            // Query database
            Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("eclientid", apiClientInstanceId);

            // Update comments
            if(count >0)
            {
                // Updating
                db.update("comment", initialValues, "username=? and eclientid=? ", new String[]{
                        answerId, currentUser
                });
            }
            // Close database
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves this user's visit-level documents, those with a NULL or empty taskid, from eClientId
     * to apiClientInstanceId.
     */
    public void updateJobVisitDocumentsWithSharedResponseFromApi(String loggedInUser, String eClientId, String apiClientInstanceId)
    {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"type","username", "taskid", "eclientid", "answerid"};
            String where = "username=? "
                    +"and (taskid IS NULL OR taskid=? ) "
                    +"and (type IS NULL OR type=? ) "
                    +"and eclientid=? ";
            String[] values = new String[]{loggedInUser, "", "", eClientId};


            // Query database
            Cursor cursor = db.query("document", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("eclientid", apiClientInstanceId);


            // Update documents
            if (count > 0) {
                // Updating
                db.update("document", initialValues, "username=? and (taskid IS NULL OR taskid=? ) and eclientid=? ", new String[]{
                        loggedInUser, "", eClientId
                });
            }
            // Close the database
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves the comments of one answer from the local answer and client ids to the server's.
     */
    public void updateAnswerCommentsWithSharedResponseFromApi(String localAnswerId, String apiAnswerId,
                                                   String localClientId, String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();

            // Get columns
            String[] columns = new String[]{"answerid", "eclientid"};

            String where = "answerid=? "
                    +"and eclientid=? ";
            String[] values = new String[]{localAnswerId, localClientId};

            // Query database
            Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);


            // Getting count
            int count = cursor.getCount();


            // Initialize values
            ContentValues initialValues = new ContentValues();
            initialValues.put("eclientid", apiClientInstanceId);
            initialValues.put("answerid", apiAnswerId);

            // Update comments
            if(count >0)
            {
                // Updating
                db.update("comment", initialValues, "answerid=? and eclientid=? ", new String[]{
                        localAnswerId, localClientId
                });
            }
            // Close the database
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Moves the visit's job-level comments, those whose answerid is NULL or empty, from
     * sourceClientId to realClientId.
     */
    public void updateJobVisitCommentsWithSharedResponseFromApi(String sourceClientId, String realClientId){
        Cursor cursor = null;
        boolean commentExists;

        try{
            db = DatabaseManager.getInstance().openDatabase();

            cursor = db.query("comment", new String[]{"answerid", "eclientid"},
                    "eclientid=? and (answerid IS NULL OR answerid=? ) ", new String[]{sourceClientId, ""}, null,
                    null, null, null);

            commentExists = cursor.getCount() > 0;


            ContentValues values = new ContentValues();
            values.put("eclientid", realClientId);

            if (commentExists) {
                db.update("comment", values,
                        "eclientid=? and (answerid IS NULL OR answerid=? ) ", new String[]{sourceClientId, ""});
            }

            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Sets issent "true" on the visit's answers for this user. That removes them from
     * getAnswerObjectFromDBForUploadingInstance, which selects issent "false".
     */
    public void setLocalAnswersIsSentFlagToTrueAfterSendingInstance(String userid, String instanceClientId) {
        Cursor cursor = null;
        boolean answerExists;

        try {

            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.query("Answer", new String[]{"userid", "issent", "clientid"},
                    "userid=? and clientid=? ", new String[]{userid, instanceClientId}, null, null, null, null);

            answerExists = cursor.getCount() > 0;

            ContentValues values = new ContentValues();
            values.put("issent", "true");

            if (answerExists) {
                db.update("Answer", values, "userid=? and clientid=? ",
                        new String[]{userid, instanceClientId});
            } else {
                db.insert("Answer", null, values);
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Finds existing answers by four keys: user, task, client id and answer location. An inserted
     * row carries all four, so the next call finds it.
     */
    public void updateLocalAnswersWithSharedResponseFromApi(String userid,
                                                            String answerLocationId,
                                                            String answerChoiceId,
                                                            String answerid,
                                                            String taskId,
                                                            String clientId,
                                                            String startDate,
                                                            String endDate,
                                                            String answerCompleted,
                                                            String startCheck,
                                                            String endCheck,
                                                            String answerLocationPhoto) {

        Cursor cursor = null;
        boolean answerExists;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.query("Answer",
                    new String[]{"userid", "taskid", "tno", "answerlocationid", "answervalue", "issent", "startdate",
                            "enddate", "answercompleted", "clientid", "setnumber"},
                    "userid=? and taskid=? and clientid=? and answerlocationid=? ",
                    new String[]{userid, taskId, clientId, answerLocationId}, null, null, null, null);

            answerExists = cursor.getCount() > 0;

            ContentValues values = new ContentValues();
            values.put("taskid", taskId);
            values.put("answerid", answerid);
            // The choice id from the server is stored as the answervalue.
            values.put("answervalue", answerChoiceId);
            values.put("clientid", clientId);
            values.put("answercompleted", answerCompleted);
            values.put("startdate", startDate);
            values.put("enddate", endDate);
            values.put("startcheck", startCheck);
            values.put("endcheck", endCheck);
            values.put("userid", userid);
            values.put("answerlocationid", answerLocationId);

            // The update also requires issent "true". A row found by the lookup with any other
            // issent is neither updated nor duplicated, because answerExists already skipped the
            // insert.
            if (answerExists) {
                String sentState = "true";
                db.update(
                        "Answer",
                        values,
                        "userid=? and taskid=? and clientid=? and issent=? and answerlocationid=? ",
                        new String[]{userid, taskId, clientId, sentState, answerLocationId});
            } else {
                db.insert("Answer", null, values);
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Saves an answer row keyed by user, task, set number, client and answer location, updating it
     * when present and inserting it otherwise. Every column is put unconditionally, so null
     * arguments clear stored values.
     */
    public void saveAnswerToDB(String answerValue, String documentCount,
                               String answerid, String isSkipped, String isflagged,
                               String tno, String documentid, String location, String taskid,
                               String jobid, String answerlocationid, String answercompleted,
                               String userid, String parentid, String setNumber, String clientId,
                               String startDate, String endDate, String startCheck, String endCheck,
                               String issent) {

        Cursor cursor = null;
        boolean answerExists;

        try {

            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.query("Answer", new String[]{"userid", "taskid", "tno", "answerlocationid", "answervalue", "startdate",
                            "enddate", "answercompleted", "clientid", "setnumber"},
                    "userid=? and taskid=? and setnumber=? and clientid=? and answerlocationid=? ",
                    new String[]{userid, taskid, setNumber, clientId, answerlocationid}, null, null, null, null);

            // The lookup uses the same five columns the update matches, so answerExists means the
            // update will reach those rows.
            answerExists = cursor.getCount() > 0;

            ContentValues values = new ContentValues();
            values.put("userid", userid);
            values.put("tno", tno);
            values.put("taskid", taskid);
            values.put("jobid", jobid);
            values.put("answerid", answerid);
            values.put("parentid", parentid);
            values.put("answerlocationid", answerlocationid);
            values.put("answervalue", answerValue);
            values.put("startdate", startDate);
            values.put("enddate", endDate);
            values.put("setnumber", setNumber);
            values.put("isskipped", isSkipped);
            values.put("isflagged", isflagged);
            values.put("documentid", documentid);
            values.put("clientid", clientId);
            values.put("answercompleted", answercompleted);

            values.put("documentcount", documentCount);
            values.put("startcheck", startCheck);
            values.put("endcheck", endCheck);
            values.put("issent", issent);

            if (answerExists) {
                // With a null taskid, an existing row is not updated.
                if (taskid != null) {
                    db.update("Answer", values, "userid=? and taskid=? and setnumber=? " +
                            "and clientid=? and answerlocationid=? ", new String[]{userid, taskid, setNumber, clientId, answerlocationid});
                }
            } else {
                db.insert("Answer", null, values);
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets isflagged on every Answer row with this answerid, in any visit or for any user. Nothing
     * is inserted when no row exists.
     */
    public void setAnswerIsFlagged(String answerId, String isFlagged) {
        Cursor cursor = null;
        int cursorCount = 0;

        db = DatabaseManager.getInstance().openDatabase();

        try {

            cursor = db.query("Answer", new String[]{"answerid", "isflagged"}, "answerid=? ",
                    new String[]{answerId}, null, null, null, null);

            cursorCount = cursor.getCount();

            ContentValues values = new ContentValues();

            if (cursorCount > 0) {
                values.put("isflagged", isFlagged);

                db.update("Answer", values, "answerid=? ",
                        new String[]{answerId});
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isflagged on the documents of this answer, which makes getInstanceDocumentsFromDB skip
     * them while the flag is "true".
     */
    public void setDocumentIsFlagged(String answerId, String isFlagged) {
        Cursor cursor = null;
        int cursorCount = 0;

        db = DatabaseManager.getInstance().openDatabase();

        try {

            cursor = db.query("document", new String[]{"isflagged", "answerid"}, "answerid=? ",
                    new String[]{answerId}, null, null, null, null);

            cursorCount = cursor.getCount();

            ContentValues values = new ContentValues();

            if (cursorCount > 0) {
                values.put("isflagged", isFlagged);

                db.update("document", values, "answerid=? ",
                        new String[]{answerId});
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets issent to "false" on the answer, so getAnswerObjectFromDBForUploadingInstance picks
     * it up again.
     */
    public void updateAnswerTableIsSentFlag(String answerId, String userid, String clientId) {
        Cursor cursor = null;

        db = DatabaseManager.getInstance().openDatabase();

        try {
            cursor = db.query("Answer", new String[]{"jobid", "userid", "issent", "tno", "answerid",
                            "clientid", "documentcount", "choiceid"},
                    "userid=? and answerid=? and clientid=? ", new String[]{userid, answerId, clientId},
                    null, null, null, null);

            cursor.getCount();

            ContentValues values = new ContentValues();
            // Only answers already stored are reset; no row is created when the answer, user and
            // client do not match.
            values.put("issent", "false");

            if (cursor.getCount() > 0) {
                db.update("Answer", values, "userid=? and answerid=? and clientid=? ",
                        new String[]{userid, answerId, clientId});
            }

            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Adds one to the answer's document count. The count comes from the last matching row with a
     * non-NULL documentcount, and the new value is written to all rows for the user, task and
     * client, whatever their jobid. Example: a stored "2" becomes "3", and no stored count gives
     * "1".
     */
    public void updateAnswerTableDocCount(String jobid, String taskId, String userid, String clientId) {
        Cursor cursor = null;
        int existingDocCount;

        db = DatabaseManager.getInstance().openDatabase();

        try {

            cursor = db.query("Answer", new String[]{"jobid", "userid", "taskid", "tno", "clientid", "documentcount",
                            "choiceid"},
                    "userid=? and jobid=? and taskid=? and clientid=? ", new String[]{userid, jobid, taskId, clientId},
                    null, null, null, null);

            int cursorCount = cursor.getCount();

            ContentValues values = new ContentValues();

            existingDocCount = 0;

            if (cursorCount > 0) {

                // the last matching row's count wins
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow("documentcount")) != null) {
                            // A non-numeric documentcount throws NumberFormatException, which is
                            // caught below, and nothing is written.
                            existingDocCount = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("documentcount")));
                        }
                        cursor.moveToNext();
                    }

                }

                // A stored negative count is left unchanged.
                if (existingDocCount >= 0) {
                    existingDocCount = existingDocCount + 1;

                    // The count is stored as text, matching the TEXT column and the parse above.
                    values.put("documentcount", String.valueOf(existingDocCount));

                    if (taskId != null)
                        db.update("Answer", values, "userid=? and taskid=? and clientid=? ",
                                new String[]{userid, taskId, clientId});

                }
            }

            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Stores the send-attempt count in tags. getInstanceDocumentsFromDB stops offering a document
     * at 100, and getAllDocumentsSentMaxTries lists it at exactly 100.
     */
    public void updateDocumentSentCount(String documentId, String eclientId, int documentSentCount) {
        Cursor cursor = null;
        boolean documentExists;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor = db.query("document", new String[]{"id", "tags", "eclientid"},
                    "id=? and eclientid=? ", new String[]{documentId, eclientId}, null,
                    null, null, null);

            documentExists = cursor.getCount() > 0;

            ContentValues values = new ContentValues();
            // An Integer put into the TEXT column is stored as its decimal text, which the "100"
            // comparison relies on.
            values.put("tags", documentSentCount);

            if (documentExists) {
                db.update("document", values,
                        "id=? and eclientid=? ", new String[]{documentId, eclientId});
            } else {
                db.insert("document", null, values);
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the last send error text in the document's resolution column.
     */
    public void updateDocumentSentError(String documentId, String eclientId, String documentSentError) {
        Cursor cursor = null;
        boolean documentExists;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor = db.query("document", new String[]{"id", "resolution", "eclientid"},
                    "id=? and eclientid=? ", new String[]{documentId, eclientId}, null,
                    null, null, null);

            documentExists = cursor.getCount() > 0;

            ContentValues values = new ContentValues();
            values.put("resolution", documentSentError);

            if (documentExists) {
                db.update("document", values,
                        "id=? and eclientid=? ", new String[]{documentId, eclientId});
            } else {
                db.insert("document", null, values);
            }

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the raw answercompleted text of each answer row of the visit, one entry per row,
     * with NULLs included as null entries.
     */
    public List<String> checkAnswerCompletedFlag(String jobId, String location, String userId, String clientId) {

        List<String> resultCount = new ArrayList<>();
        Cursor cursor = null;

        db = DatabaseManager.getInstance().openDatabase();

        cursor = db.query("Answer",
                new String[]{"userid", "jobid", "tno", "taskid", "clientid", "answercompleted"},
                "userid=? and jobid=? and clientid=? and answerlocationid=? ",
                new String[]{userId, jobId, clientId, location}, null, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        resultCount.add(cursor.getString(cursor.getColumnIndexOrThrow("answercompleted")));
                        cursor.moveToNext();
                    }
                }
            }

        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
        }
        return resultCount;
    }

    /**
     * Counts answers marked completed "true" whose isflagged is exactly "false". A NULL isflagged
     * is not counted, and a null or empty clientId returns 0 without a query.
     */
    public int getAnswerCompletedFlagCount(String jobId, String answerLocationId, String userId, String clientId){
        Cursor cursor = null;
        int count = 0;

        if(clientId != null && !clientId.isEmpty()) {

            db = DatabaseManager.getInstance().openDatabase();
            cursor =
                    db.query("Answer",
                            new String[]{"userid", "jobid", "taskid", "clientid", "answercompleted", "isflagged"},
                            "userid=? and jobid=? and clientid=? and answerlocationid=? and isflagged=? and answercompleted=? ",
                            new String[]{userId, jobId, clientId, answerLocationId, "false", "true"},
                            null, null, null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }

            DatabaseManager.getInstance().closeDatabase();
        }
        return count;
    }

    /**
     * Deletes the user's jobtemplate row for this template. Its tasks are removed separately by
     * deleteTemplateTasksFromDB.
     */
    public void deleteTemplateFromDB(String jobId, String userid) {
        String[] strings = new String[] { "jobid", "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("jobtemplate", "jobid=? and userid=? ",
                new String[]{jobId, userid});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes all tasks of the template for this user, top-level tasks and subtasks alike.
     */
    public void deleteTemplateTasksFromDB(String tempid, String userid) {
        String[] strings = new String[] { "tempid", "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("task", "tempid=? and userid=? ",
                new String[]{tempid, userid});

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes every approvedTemplates row of the user.
     */
    public void deleteApprovedTemplatesFromDB(String userid) {
        String[] strings = new String[] { "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("approvedTemplates", "userid=? ",
                new String[]{userid});

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the user's location rows for one project.
     */
    public void deleteProjectLocation(String userId, String locationProjectId) {
        String[] strings = new String[] { "userid", "locationprojectid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("projectlocation", "userid=? and locationprojectid=? ",
                new String[]{userId, locationProjectId});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes documents whose tempid, location and username equal the tno, taskid and location
     * arguments, in that order, and returns the number deleted, or 0 on an exception.
     */
    public int deleteAnswerDocumentsFromDB(String tno, String taskid, String location) {
        db = DatabaseManager.getInstance().openDatabase();
        int delete = 0;
        try {
            delete = db.delete(
                    "document",
                    "tempid=? and location=? and username=? ",
                    new String[]{tno, taskid, location});
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return delete;
    }

    /**
     * Deletes every document row with this id, whatever user or instance it belongs to.
     */
    public void deleteDocumentFromDB(String id) {
        dbWriteable = DatabaseManager.getInstance().openDatabase();
        try {
            dbWriteable.delete("document", "id=? ", new String[]{id});

            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every document row that points at this file location.
     */
    public void deleteAnswerDocumentsFromDB(String location) {

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        try {
            this.dbWriteable.delete("document", "location=? ", new String[]{location});
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the user's visits where a send was ever started, ordered by enddate as text ascending,
     * with NULLs first in SQLite. Each visit carries its unsent, unflagged answers and its
     * job-level comments.
     */
    public ArrayList<JobInstance> getInstancesToShowOnTransmitReport(String userId) {
        ArrayList<JobInstance> jobInstances = new ArrayList<JobInstance>();
        Cursor cursor = null;


        db = DatabaseManager.getInstance().openDatabase();

        cursor = db.query("jobinstance", new String[]{
                        "serverid", "sendfinalized", "sentforprocessing", "storenum",
                        "sendeverinitiated", "flagged", "showintransmit", "sendincomplete",
                        "documentcount", "completeddate", "jobname", "iscomplete", "locationid",
                        "templateid", "status", "projectid", "errorcode", "startdate",
                        "sentdate", "clientid", "enddate", "address", "userid", "isinstancesent"},
                "userid=? and sendeverinitiated=? ", new String[]{userId, "true"}, null, null, "enddate ASC", null);

        try {
            if (cursor.getCount() > 0) {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        JobInstance jobInstance = new JobInstance();

                        // A NULL or malformed clientid throws here; only the finally block runs
                        // before the error leaves the method.
                        jobInstance.instanceClientId = UUID.fromString(cursor.getString(cursor.getColumnIndexOrThrow("clientid")));

                        jobInstance.Address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                        jobInstance.instanceJobName = cursor.getString(cursor.getColumnIndexOrThrow("jobname"));

                        jobInstance.instanceJobUser = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
                        jobInstance.sendIncomplete = cursor.getString(cursor.getColumnIndexOrThrow("sendincomplete"));

                        jobInstance.sendStatus = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                        jobInstance.instanceLocationId = cursor.getString(cursor.getColumnIndexOrThrow("locationid"));
                        jobInstance.instanceTemplateId = cursor.getString(cursor.getColumnIndexOrThrow("templateid"));
                        jobInstance.instanceProjectId = cursor.getString(cursor.getColumnIndexOrThrow("projectid"));

                        jobInstance.instanceIsSentForProcessing =
                                cursor.getString(cursor.getColumnIndexOrThrow("sentforprocessing"));
                        jobInstance.instanceSendEverInitiated =
                                cursor.getString(cursor.getColumnIndexOrThrow("sendeverinitiated"));
                        jobInstance.instanceIsComplete = cursor.getString(cursor.getColumnIndexOrThrow("iscomplete"));
                        jobInstance.instanceIsSent = cursor.getString(cursor.getColumnIndexOrThrow("isinstancesent"));

                        jobInstance.instanceCompleteDate = cursor.getString(cursor.getColumnIndexOrThrow("completeddate"));

                        jobInstance.instanceSentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentdate"));
                        jobInstance.instanceStartDate = cursor.getString(cursor.getColumnIndexOrThrow("startdate"));
                        jobInstance.instanceNationalStoreNum =
                                cursor.getString(cursor.getColumnIndexOrThrow("storenum"));

                        jobInstance.instanceDocumentCount =
                                cursor.getString(cursor.getColumnIndexOrThrow("documentcount"));

                        jobInstance.instanceEndDate = cursor.getString(cursor.getColumnIndexOrThrow("enddate"));
                        jobInstance.instanceShowInTransmit =
                                cursor.getString(cursor.getColumnIndexOrThrow("showintransmit"));

                        jobInstance.instanceSendFinalized =
                                cursor.getString(cursor.getColumnIndexOrThrow("sendfinalized"));

                        jobInstance.flagged = cursor.getString(cursor.getColumnIndexOrThrow("flagged"));

                        if (cursor.getString(cursor.getColumnIndexOrThrow("serverid")) != null) {
                            jobInstance.serverId = cursor.getString(cursor.getColumnIndexOrThrow("serverid"));
                        }

                        jobInstance.instanceErrorCode = cursor.getString(cursor.getColumnIndexOrThrow("errorcode"));

                        // The template id is passed as the answers' jobId, as in
                        // getInstanceObjectFromDB.
                        jobInstance.instanceAnswers =
                                getAnswerObjectFromDBForUploadingInstance
                                        (jobInstance.instanceTemplateId, jobInstance.instanceLocationId,
                                                userId, String.valueOf(jobInstance.instanceClientId));

                        jobInstance.ctPostsList =
                                getCommentsFromDBToSend(userId, String.valueOf(jobInstance.instanceClientId), "");

                        jobInstances.add(jobInstance);

                        cursor.moveToNext();
                    }
                }

            }

        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        DatabaseManager.getInstance().closeDatabase();
        return jobInstances;
    }

    /**
     * Reopens a visit for editing. It clears the completion, sent and processing flags and records
     * the given error code on the user's rows for this client, and inserts nothing when no row
     * exists.
     */
    public void allowUserToModifyInstance(String userId, String instanceClientId, String errorCode){
        Cursor cursor = null;
        int cursorCount;
        ContentValues values = new ContentValues();

        db = DatabaseManager.getInstance().openDatabase();
        cursor = db.query("jobinstance",
                new String[]{"userid", "clientid", "errorcode", "projectid",
                        "templateid", "locationid", "showintransmit"},
                "userid=? and clientid=? ", new String[]{userId, instanceClientId},
                null, null, null, null);

        try {

            cursorCount = cursor.getCount();

            values.clear();

            values.put("iscomplete", "false");
            values.put("isinstancesent", "false");
            values.put("errorcode", errorCode);
            // A NULL completeddate and an empty enddate both pass the IS NULL OR = '' tests, so
            // the visit shows again in getIncompleteJobsFromDB. iscomplete "false" together with a
            // NULL completeddate also matches getInstanceObjectFromDBLiteVersion.
            values.putNull("completeddate");
            values.put("sendfinalized", "false");
            values.put("sentforprocessing", "false");
            values.put("enddate", "");

            if (cursorCount > 0) {
                db.update("jobinstance", values,
                        "userid=? and clientid=? ", new String[]{userId, instanceClientId});
            }
        }
        catch(SQLiteException ex){
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
