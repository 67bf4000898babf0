package com.lansaria.clearthreadjob.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each method opens the database through the DatabaseManager singleton and pairs it with one
 * closeDatabase call. The db and dbWriteable fields are overwritten on every call, so they hold
 * only the handle from the most recent call. Flags are stored as the text "true" or "false" and
 * matched by exact string comparison.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    SQLiteDatabase db, dbWriteable;

    /**
     * Moves comments that have no answer yet from sourceClientId to realClientId by rewriting
     * their eclientid. Comments that already carry an answerid keep the old client id.
     */
    public void updateJobVisitCommentsWithSharedResponseFromApi(String sourceClientId, String realClientId){
        Cursor cursor = null;
        boolean commentExists;

        try{
            db = DatabaseManager.getInstance().openDatabase();

            // A NULL answerid and an empty answerid are both treated as "no answer". The IS NULL
            // branch is needed because answerid='' never matches a NULL in SQL.
            cursor = db.query("comment", new String[]{"answerid", "eclientid"},
                    "eclientid=? and (answerid IS NULL OR answerid=? ) ", new String[]{sourceClientId, ""}, null,
                    null, null, null);

            commentExists = cursor.getCount() > 0;


            ContentValues values = new ContentValues();
            values.put("eclientid", realClientId);

            // The update only runs when the pre-check found at least one row. With no matches the
            // update would change nothing anyway, so nothing is inserted in that case.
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
     * Marks every Answer row for this user and instance client id as sent. The text "true" is
     * written so that string comparisons elsewhere on issent keep matching.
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
     * Finds existing answers by four keys: user, task, client id and answer location. userid and
     * answerlocationid are not among the values written, so an update never changes those two
     * columns.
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
            // Every value is a String. ContentValues stores a null argument as SQL NULL, so a null
            // value overwrites the column with NULL on update.
            values.put("taskid", taskId);
            values.put("answerid", answerid);
            values.put("answervalue", answerChoiceId);
            values.put("clientid", clientId);
            values.put("answercompleted", answerCompleted);
            values.put("startdate", startDate);
            values.put("enddate", endDate);
            values.put("startcheck", startCheck);
            values.put("endcheck", endCheck);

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
     * Upserts a single answer keyed on (userid, taskid, setnumber, clientid, answerlocationid).
     * The inserted row carries all five keys, so the next call with the same keys updates that row
     * instead of adding a second one.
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

            answerExists = cursor.getCount() > 0;

            // All columns are rewritten on update, including issent. Pass the current sent state
            // explicitly, or it will be replaced.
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
     * Changes isflagged on every Answer row with this answerid. When no row matches, nothing is
     * inserted.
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
     * Documents are flagged through the answer they belong to. Every document row with this
     * answerid gets the same isflagged value.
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
     * Resets issent to "false" on the matching answer rows. This is the opposite of what
     * setLocalAnswersIsSentFlagToTrueAfterSendingInstance writes.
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
     * Increments the document count of a task's answers by one. The current value is read from
     * rows matching user, job, task and client id. Example: matching rows hold "2" and then "5",
     * so 5 is read and "6" is written.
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
                        // Rows with a NULL documentcount are skipped and leave the value read so
                        // far unchanged. If every row is NULL the count starts from 0 and "1" is
                        // written.
                        if (cursor.getString(cursor.getColumnIndexOrThrow("documentcount")) != null) {
                            // Text that is not a whole number throws NumberFormatException. The
                            // catch below absorbs it, so nothing is written.
                            existingDocCount = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("documentcount")));
                        }
                        cursor.moveToNext();
                    }

                }

                // A stored negative count, for example "-1", fails this test and is left
                // untouched.
                if (existingDocCount >= 0) {
                    existingDocCount = existingDocCount + 1;

                    values.put("documentcount", String.valueOf(existingDocCount));

                    // The update filter has no jobid. It therefore writes the new count to every
                    // row for this user, task and client id, whatever their job.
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
     * The sent count is kept in the document's tags column. It is stored as an Integer value, not
     * as text.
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
     * The send error text for a document is kept in its resolution column.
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
     * Returns one answercompleted value per matching answer row, and an entry may be null. No
     * order is requested, so callers should not rely on the position of entries. The list is empty
     * when nothing matches.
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
     * Counts answers at a location that are completed and not flagged. Only the exact texts "true"
     * and "false" match, so values such as "TRUE" or "1" are not counted.
     */
    public int getAnswerCompletedFlagCount(String jobId, String answerLocationId, String userId, String clientId){
        Cursor cursor = null;
        int count = 0;

        // A null or empty clientId returns 0 without opening the database.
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
     * Deletes every template row for this job and user. When no row matches it deletes nothing and
     * does not fail.
     */
    public void deleteTemplateFromDB(String jobId, String userid) {
        String[] strings = new String[] { "jobid", "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("jobtemplate", "jobid=? and userid=? ",
                new String[]{jobId, userid});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes every task row of the template for this user.
     */
    public void deleteTemplateTasksFromDB(String tempid, String userid) {
        String[] strings = new String[] { "tempid", "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("task", "tempid=? and userid=? ",
                new String[]{tempid, userid});

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes all approved-template rows belonging to the user.
     */
    public void deleteApprovedTemplatesFromDB(String userid) {
        String[] strings = new String[] { "userid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("approvedTemplates", "userid=? ",
                new String[]{userid});

        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Deletes the link between this user and the given project location.
     */
    public void deleteProjectLocation(String userId, String locationProjectId) {
        String[] strings = new String[] { "userid", "locationprojectid" };

        dbWriteable = DatabaseManager.getInstance().openDatabase();

        dbWriteable.delete("projectlocation", "userid=? and locationprojectid=? ",
                new String[]{userId, locationProjectId});

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the number of document rows deleted. It returns 0 when nothing matched or when the
     * delete threw.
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
     * Deletes a single document by its id. An unknown id deletes nothing.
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
     * Deletes every document stored for the location, whatever its job, task or user.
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
     * Lists instances whose sending was ever started, in ascending enddate order. enddate is
     * compared as text, so NULL sorts first and then "", the value allowUserToModifyInstance
     * writes, ahead of any real date.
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

                        // clientid must be a well-formed UUID string. A NULL or malformed value
                        // throws out of this method and ends the whole list.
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

                        // When serverid is NULL, the instance keeps the serverId it was
                        // constructed with.
                        if (cursor.getString(cursor.getColumnIndexOrThrow("serverid")) != null) {
                            jobInstance.serverId = cursor.getString(cursor.getColumnIndexOrThrow("serverid"));
                        }

                        jobInstance.instanceErrorCode = cursor.getString(cursor.getColumnIndexOrThrow("errorcode"));

                        // Answers and comments are fetched once per instance row. String.valueOf
                        // on a UUID gives the lowercase canonical form, and SQLite compares text
                        // case-sensitively, so a clientid stored in uppercase is not found by
                        // these lookups.
                        jobInstance.instanceAnswers =
                                getAnswerObjectFromDBForUploadingInstance
                                        (jobInstance.instanceTemplateId, jobInstance.instanceLocationId,
                                                userId, String.valueOf(jobInstance.instanceClientId));

                        // The last argument is passed as an empty string for every instance here.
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
     * Reopens a finished instance for editing. It clears the completion and sent state and records
     * errorCode. The two dates are set to "" rather than NULL. An instance that does not exist is
     * left absent; no row is inserted.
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

            // sendeverinitiated and showintransmit are not reset. A reopened instance therefore
            // still appears in getInstancesToShowOnTransmitReport.
            values.put("iscomplete", "false");
            values.put("isinstancesent", "false");
            values.put("errorcode", errorCode);
            values.put("completeddate", "");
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
            // The cursor and database are released here on every path, including after a caught
            // exception.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }

}
