package com.lansaria.clearthreadjob.dbhelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.StartJob.IncompleteJobList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Read-only lookups scoped to one user. Every method opens the database through DatabaseManager
 * and calls closeDatabase in a finally block, so each call pairs one open with one close.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    // Maps "jobname*-projectmanagernumber" to "projectid-projectmanagernumber" for the user's approved templates.
    public TreeMap getJobNameProjectIdFromDB(String userId) {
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
                        // The key joins the name and number with "*-". For example, jobname
                        // "Paint", projectmanagernumber "P12" and projectid "7" give the key
                        // "Paint*-P12" and the value "7-P12". A null column is concatenated as the
                        // text "null".
                        jobName = jobName + "*-" + projectNumber;
                        projectId = projectId + "-" + projectNumber;
                        // TreeMap keeps keys in sorted order. Rows with the same name and number
                        // collapse, and the last row read wins.
                        jobNameList.put(jobName, projectId);
                        locationCursor.moveToNext();
                    }
                }
            }
        } finally {
            if (locationCursor != null && (!locationCursor.isClosed()))
                locationCursor.close();
            // The cursor is closed before the database is released. Every method below keeps this
            // same order.
            DatabaseManager.getInstance().closeDatabase();
        }
        return jobNameList;
    }


    public List<IncompleteJobList> getIncompleteJobsFromDB(String userId) {
        List<IncompleteJobList> projectStateList = new ArrayList<IncompleteJobList>();
        try {
            db = DatabaseManager.getInstance().openDatabase();

            String[] locationParameter = {"enddate", "projectid", "locationid", "jobname", "clientid", "templateid", "jobname", "errorcode", "completeddate", "percent"};
            // An unset date may be stored as NULL or as an empty string, so both count as not set.
            // A row is incomplete only when both completeddate and enddate are unset.
            String whereClause = "userid=? and (completeddate IS NULL OR completeddate=? ) and (enddate IS NULL OR enddate=? )";
            // The two empty strings bind to the two "=?" date comparisons, in that order, after
            // userId.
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
            // Any exception, including one from opening or querying, is only printed. The caller
            // then gets whatever rows were added before it, possibly an empty list.
            e.printStackTrace();
        }
        return projectStateList;
    }

    public int getIncompleteJobsCountFromDB(String userId) {
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"projectid", "completeddate", "enddate", "userid"};
        // Uses the same incomplete-job filter as getIncompleteJobsFromDB, so this count matches
        // that list's size for the same data.
        String whereClause = "userid=? and (completeddate IS NULL OR completeddate=? ) and (enddate IS NULL OR enddate=? )";
        String whereArgs[] = {userId, "", ""};
        Cursor locationCursor = db.query("jobinstance", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            try {
                if (locationCursor != null && locationCursor.getCount() > 0) {
                    // The count is the number of matching rows. It stays 0 when nothing matches.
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
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"sendeverinitiated", "userid"};
        String whereClause = "sendeverinitiated=? and userid=? ";
        // sendeverinitiated must hold the exact text "true" to be counted.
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
        int count = 0;
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"status", "userid"};
        String whereClause = "userid =? and (status =? or status =? )";
        // Counts the user's rows whose status is exactly one of these two strings. Any other
        // status, or a case difference, is not counted.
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
        ArrayList<String> projectStateList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"locationprojectid", "userid", "state"};
        // projectId is written into the SQL text as a number, while userId is bound as an
        // argument.
        String whereClause = "locationprojectid=" + projectId + " and userid =? ";
        String whereArgs[] = {userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String state = locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"));
                        // List.contains keeps each state once, in the order it first appears. Each
                        // check scans the whole list.
                        if (!projectStateList.contains(state)) {
                            projectStateList.add(state);
                        }
                        locationCursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, and the states collected so far are still
            // returned.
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
                        // State is filtered here rather than in the query. A row whose state is
                        // null makes equals throw. The finally block still closes the cursor and
                        // the database before the exception leaves the method.
                        if (stateFromDB.equals(stateName)) {
                            String city = locationCursor.getString(locationCursor.getColumnIndexOrThrow("city"));
                            // Each city appears once, in the order first seen for the matching
                            // state.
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
        ArrayList<String> projectAddressList = new ArrayList<String>();
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"locationId", "locationprojectid", "userid", "name", "address", "city", "state", "zip"};
        String whereClause = "locationprojectid=" + projectId + " and userid=? ";
        String whereArgs[] = {userId};
        // Sorting by name fixes the order of the returned entries.
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, "name ASC", null);
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        String stateFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("state"));
                        // State and city are matched exactly, case included, in Java rather than
                        // in SQL.
                        if (stateFromDB.equals(stateName)) {
                            String cityFromDB = locationCursor.getString(locationCursor.getColumnIndexOrThrow("city"));
                            if (cityFromDB.equals(cityName)) {
                                // For example, name "Store A", address "1 Main St", city "Austin",
                                // state "TX", zip "78701" and locationId "42" give "Store A|1 Main
                                // St|Austin, TX 78701|42".
                                String address = locationCursor.getString(locationCursor.getColumnIndexOrThrow("name"))
                                        + "|" + locationCursor.getString(locationCursor.getColumnIndexOrThrow("address")) +
                                        "|" + cityFromDB + ", " +
                                        locationCursor.getString(locationCursor.getColumnIndexOrThrow("state")) + " " +
                                        locationCursor.getString(locationCursor.getColumnIndexOrThrow("zip")) +
                                        "|" + locationCursor.getString(locationCursor.getColumnIndexOrThrow("locationId"));
                                // Only identical strings are dropped. Two locations that differ
                                // only in locationId both stay.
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
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "locationprojectid", "locationId", "latlong"};
        String whereClause = "locationprojectid=? and locationId=? and userid=? ";
        String whereArgs[] = {String.valueOf(projectId), locationId, userId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        // Stays "" when no row matches. The value can be null if the matching row's latlong is
        // null.
        String latLong = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        // With several matching rows, the last one read wins.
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
                        // Produces "address, city, zip" with no state. For example, "1 Main St,
                        // Austin, 78701".
                        projectAddress = locationCursor.getString(locationCursor.getColumnIndexOrThrow("address")) + ", " +
                                locationCursor.getString(locationCursor.getColumnIndexOrThrow("city")) + ", " +
                                locationCursor.getString(locationCursor.getColumnIndexOrThrow("zip"));
                        // With several matching rows, only the last one's address is returned.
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
                        // The last field is the locationId parameter rather than the column. The
                        // where clause already requires the column to match it.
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
                        // The map serves as a set of template ids, with each id as both key and
                        // value. Duplicates collapse, and HashMap gives no iteration order.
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
        // Logs the user id and job name on every call.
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
                        // projectId is compared as text against String.valueOf(projectId), so only
                        // an exact digit string matches. A null projectid in a row makes equals
                        // throw.
                        if (projectIdFromDB.equals(locationProjectId)) {
                            // When several rows match, the last one read sets the result. The
                            // result stays "" if none match.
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
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "projectid", "jobname", "templateid", "projectmanagernumber"};
        String whereClause = "userid=? and projectid=? and templateid=? and jobname=? ";
        String whereArgs[] = {userId, projectId, templateId, surName};
        Cursor locationCursor = db.query("approvedTemplates", locationParameter, whereClause, whereArgs, null, null, null, null);
        // Returned as "" when no row matches all four values.
        String projectNumber = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        // With several matching rows, the last one read wins.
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
        db = DatabaseManager.getInstance().openDatabase();
        String[] locationParameter = {"userid", "locationprojectid", "locationId", "storenumber"};
        String whereClause = "userid=? and locationprojectid=? and locationId=? ";
        String whereArgs[] = {userId, locationProjectId, locationId};
        Cursor locationCursor = db.query("projectlocation", locationParameter, whereClause, whereArgs, null, null, null, null);
        // Returned as "" when no row matches.
        String locationNumber = "";
        try {
            if (locationCursor != null) {
                if (locationCursor.moveToFirst()) {
                    while (locationCursor.isAfterLast() == false) {
                        // With several matching rows, the last one read wins.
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
}
