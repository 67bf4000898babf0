package com.lansaria.clearthreadjob.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so a new upgrade
	 * block and the matching CREATE string must change together. Lowering it makes the default
	 * onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 6;
    Context context;

    /**
     * Every query method reassigns this, so it holds whichever handle the latest call opened.
     */
    SQLiteDatabase db;
    SQLiteDatabase dbWriteable;
	/**
	 * Renaming the file makes the helper create a new, empty database, and the old file stays on
	 * disk.
	 */
	private static final String DATABASE_NAME = "ClearThreadJob.db";    
	private static final String TAG = "SQLiteHelper";  
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";         

    /**
     * These column lists define the schema for fresh installs. A column added here must also be
     * added in onUpgrade for each older version that lacks it.
     */
    private static final String SQL_CREATE_ENTRIES_ANSWER = "CREATE TABLE Answer (answervalue TEXT,startdate TEXT,enddate TEXT,userid TEXT,documentcount TEXT,setnumber TEXT,parentid TEXT,answerid TEXT,tno TEXT,clientid TEXT,comments TEXT,taskid TEXT,jobid TEXT,answerlocationid TEXT,answercompleted TEXT,documentid TEXT,isflagged TEXT,isskipped TEXT,startcheck TEXT,endcheck TEXT,issent TEXT,choiceid TEXT );";
    private static final String SQL_CREATE_ENTRIES_API_LOGS = "CREATE TABLE apilogs (errorcode TEXT,errormsg TEXT,lasterrordate TEXT,totalcounted TEXT,userid TEXT );";
    private static final String SQL_CREATE_ENTRIES_APPROVED_TEMPLATE = "CREATE TABLE approvedTemplates (projectid TEXT,templateid TEXT,userid TEXT,projectlastupdatedon TEXT,templatelastupdatedon TEXT,customername TEXT,isclientupdaterequired TEXT,programname TEXT,jobname TEXT,projectmanagernumber TEXT,_id INTEGER PRIMARY KEY AUTOINCREMENT  );";
    private static final String SQL_CREATE_ENTRIES_COMMENTS = "CREATE TABLE comment (commenttext TEXT,eclientid INTEGER,answerid TEXT,commentid TEXT,createddate TEXT,username TEXT );";
    private static final String SQL_CREATE_ENTRIES_DOCUMENT = "CREATE TABLE document (id INTEGER,comment TEXT,isflagged TEXT,attributes TEXT,categoryid INTEGER,eclientid INTEGER,location TEXT,originalname TEXT,secondaryname TEXT,resolution TEXT,tempid TEXT,tags TEXT,locationid TEXT,ordinal INTEGER,attributeid INTEGER,documenttypeid INTEGER,issent TEXT,answerid TEXT,senttime TEXT,type TEXT,username TEXT,taskid TEXT,taskno TEXT );";
    private static final String SQL_CREATE_ENTRIES_ERROR_LOGS = "CREATE TABLE errorlogs (apiname TEXT,devicestate TEXT,reqmethod TEXT,requestjson TEXT,requesttime TEXT,requesturl TEXT,resperrorcode TEXT,respjson TEXT,respstatus TEXT,resptime TEXT,resptsectime TEXT,userid TEXT );";
    private static final String SQL_CREATE_ENTRIES_JOB_INSTANCE = "CREATE TABLE jobinstance (address TEXT,locationid TEXT,serverid TEXT,userid TEXT,updatedDate TEXT,flagged TEXT,issentorupdated TEXT,showintransmit TEXT,errorcode TEXT,sendincomplete TEXT,jobname TEXT,templateid TEXT,projectid TEXT,storenum TEXT,jobid TEXT,documentcount TEXT,sendeverinitiated TEXT,sentforprocessing TEXT,iscomplete TEXT,isinstancesent TEXT,iscompletenqueue TEXT,sendfinalized TEXT,completeddate TEXT,sentdate TEXT,minutetimestamp TEXT,startdate TEXT,clientid TEXT,status TEXT,percent INTEGER,serverphotos TEXT,enddate TEXT );";
    private static final String SQL_CREATE_ENTRIES_JOB_TEMPLATE = "CREATE TABLE jobtemplate (projectlastupdatedon TEXT,templatelastupdatedon TEXT,jobname TEXT,userid TEXT,jobid TEXT,isactive TEXT,shared INTEGER,issignaturerequired TEXT );";
    private static final String SQL_CREATE_ENTRIES_MANIFEST = "CREATE TABLE manifest (version TEXT,updaterequired TEXT,helpdesknumber TEXT,helpdeskemail TEXT,username TEXT,aetexpirationdate TEXT,reportinterval INTEGER,appurl TEXT );";
    private static final String SQL_CREATE_ENTRIES_PROJECT_LOCATION = "CREATE TABLE projectlocation (locationlastupdatedon TEXT,name TEXT,locationprojectid TEXT,latlong TEXT,userid TEXT,address TEXT,city TEXT,jobid TEXT,storenumber TEXT,locationId TEXT,state TEXT,zip TEXT );";
    private static final String SQL_CREATE_ENTRIES_QUESTION = "CREATE TABLE task (taskid TEXT,longdescription TEXT,accuracy INTEGER,shortdescription TEXT,datatypeid TEXT,documenttypeid TEXT,ordinal TEXT,tText TEXT,photorequired TEXT,unit TEXT,unitid TEXT,userid TEXT,isactive TEXT,tempid TEXT,tasknumber TEXT,parentid TEXT,ispano TEXT,datatypename TEXT,allowna TEXT,isrequired TEXT );";
    private static final String SQL_CREATE_ENTRIES_SIGNATURE = "CREATE TABLE signature (sigid INTEGER,sigcomment TEXT,sigeclientid INTEGER,siglocation TEXT,sigoriginalname TEXT,sigcategoryid TEXT,sigtempid TEXT,siglocationid TEXT,sigissent TEXT,sigcreatedon TEXT,sigtype TEXT,sigtitle TEXT,sigprojnum TEXT,sigmanager TEXT,sigmimetype TEXT,sigusername TEXT );";
    private static final String SQL_CREATE_ENTRIES_TOKEN = "CREATE TABLE user (username TEXT,rolename TEXT,token TEXT );";
       
    //db entry exists or not
    public boolean getManifestData(String userName) {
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
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
	}	
	
	/**
	 * A failing statement is only printed and not rethrown, so every table after it in this list
	 * is never created, yet the database still opens at the current version. The tables have no
	 * foreign keys, so their order has no other effect.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		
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
	
	
	/**
	 * Each block matches one old version only and blocks do not chain, so each block must list
	 * every column that its version lacks compared with the current schema. An old version of 1 or
	 * lower matches no block and keeps its old schema. ALTER TABLE ADD COLUMN fails if the column
	 * already exists, so a column must never go into the block of a version that already has it.
	 * SQLiteOpenHelper runs this method in a transaction, so an exception rolls the changes back
	 * and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each known old version adds the columns it lacks
        if (oldVersion == 2 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE user ADD COLUMN rolename TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN allowna TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        if (oldVersion == 3 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE task ADD COLUMN allowna TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        if (oldVersion == 4 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN percent  INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN updatedDate  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobinstance ADD COLUMN serverphotos  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Answer ADD COLUMN issent  TEXT");

        }
        if (oldVersion == 5 && newVersion > oldVersion) {
            sqLiteDatabase.execSQL("ALTER TABLE jobtemplate ADD COLUMN shared  TEXT");
        }
    }

    /**
     * Returns null when the user has no row. When there are several rows, it returns the rolename
     * of the first.
     */
    public String getRoleNameFromDB(String userNameToQuery) {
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

    /**
     * Returns an empty string when there is no row, but null when the row exists and its appurl is
     * NULL.
     */
    public String getAppUrlFromDatabase(String userName) {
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
    
    /**
     * Grouping by projectid yields one Project for each distinct project id of this user. For
     * example, three rows for project 7 and one for project 9 give two Projects.
     * projectlastupdatedon comes from one row of each group, and SQLite does not say which row.
     */
    public List<Project> getListOfProjectIdsInManifest(String userId) {
        db = DatabaseManager.getInstance().openDatabase();
       List<Project> projectList = new ArrayList<Project>();


       // Define a selection criteria so that after the columns projection, we narrow down, "WHERE"
       String selection = "userid=? " ;
       String[] selectionArguments = {userId};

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
    
    /**
     * The key and the value are both the job id, so the map works as a set, and duplicate job ids
     * across rows collapse to one entry. Returns an empty map when the user has no template rows.
     */
    public HashMap<String, String> getJobTemplateData(String userId) {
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
    
    
    /**
     * There is no ORDER BY, so the loop keeps the value from whichever matching row comes last.
     * When a job has several rows the result is not fixed. Returns an empty string when nothing
     * matches.
     */
    public String getLastUpdatedFromTepmlateTable(String jobtId, String userId) {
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
    
    
    /**
     * Maps locationprojectid to locationlastupdatedon. When several location rows share a project
     * id, the later row overwrites the earlier one. Returns an empty map when the user has no
     * rows.
     */
    public HashMap<String, String> getProjectId(String userId) {
        String projectLastModified ="";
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
    
    /**
     * The result holds two entries for each matching row, customer name first and program name
     * second. One row gives [customer, program], and two rows give four entries in alternating
     * order. No match gives an empty list.
     */
    public List<String> getProjectNameAndCustName(String userId, String templateId, String projectId) {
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
            	apprTempalte.add(customerName); 
            	apprTempalte.add(programName);            	
            	cursor.moveToNext();
            }  
        }        
        DatabaseManager.getInstance().closeDatabase();
        
        return apprTempalte;
    }

    /**
     * Counts template rows, not distinct job ids, so each duplicate job id adds one. Returns 0
     * when nothing matches.
     */
    public int getJobCount(String userId) {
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
    
    		
}
