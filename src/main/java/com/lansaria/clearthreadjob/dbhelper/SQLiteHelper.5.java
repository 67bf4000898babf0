package com.lansaria.clearthreadjob.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class is used to handle all database oprations.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Every method reassigns this field from DatabaseManager, so it holds whichever database the
     * most recent call opened.
     */
    SQLiteDatabase db;

    /**
     * This method is used to get the first incomplete instance object from database.
     *
     * @param locationId locationId
     * @param instanceId instanceId
     * @param user       user
     * @return JobInstance object
     */
    public JobInstance getInstanceObjectFromDBLiteVersion(String locationId, String instanceId, String user) {

        // The shared db field is reassigned on every call. Each openDatabase here is paired with
        // one closeDatabase in the finally block, so keep that pairing when adding exit paths.
        db = DatabaseManager.getInstance().openDatabase();

        JobInstance jobInstanceDetails = null;

        Cursor instanceCursor = db.query("jobinstance", new String[]{"sentforprocessing", "sendfinalized",
                        "storenum", "sendeverinitiated", "showintransmit", "sendincomplete", "documentcount",
                        "completeddate", "locationid", "templateid", "iscomplete", "jobname", "status", "startdate",
                        "projectid", "clientid", "clientid", "sentdate", "enddate", "isinstancesent", "userid", "address"},
                "userid=? and clientid=? and iscomplete=? and completeddate IS NULL ",
                new String[]{user, instanceId, "false"}, null, null, null, null);
        try {
            // only the first matching row is read
            if (instanceCursor != null && instanceCursor.moveToFirst()) {
                // The object exists before any field is read. If a later read or UUID.fromString
                // throws, the catch below keeps it, and a partly filled object is returned.
                jobInstanceDetails = new JobInstance();

                jobInstanceDetails.Address = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("address"));
                jobInstanceDetails.instanceJobUser = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("userid"));
                jobInstanceDetails.sendIncomplete = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("sendincomplete"));
                jobInstanceDetails.instanceLocationId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("locationid"));
                jobInstanceDetails.instanceTemplateId = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("templateid"));
                jobInstanceDetails.sendStatus = instanceCursor.getString(instanceCursor.getColumnIndexOrThrow("status"));
                // UUID.fromString throws on a NULL or malformed clientid, which sends control to
                // the catch with the remaining fields unset.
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

                // Answers are loaded only for a non-null user. Comments below are loaded in either
                // case, with an empty string as the third argument.
                if (user != null) {
                    jobInstanceDetails.instanceAnswers = getAnswerObjectFromDB(jobInstanceDetails.instanceTemplateId, jobInstanceDetails.instanceLocationId, user, String.valueOf(jobInstanceDetails.instanceClientId));
                }

                jobInstanceDetails.ctPostsList = getCommentsFromDBToSend(user, String.valueOf(jobInstanceDetails.instanceClientId), "");

                instanceCursor.moveToNext();
            }
        } catch (Exception e) {
            // The exception is printed and logged but not rethrown, so callers cannot tell a
            // failure from a missing row.
            e.printStackTrace();
            Log.i("SQLiteHelper", e.getMessage());
        } finally {
            if (instanceCursor != null && !instanceCursor.isClosed()) {
                instanceCursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        // null means no incomplete row matched, or the failure happened before the object was
        // created.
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

        db = DatabaseManager.getInstance().openDatabase();

        String instanceClientId = null;

        // A NULL errorcode or the code "0" both count as no error. Rows with any other code are
        // excluded.
        Cursor instanceIdCursor = db.query("jobinstance", new String[]{"isinstancesent", "userid", "clientid", "errorcode", "projectid", "locationid", "iscomplete", "status", "templateid", "iscompletenqueue", "sendeverinitiated", "sentforprocessing"},
                "templateid=? and locationid=? and userid=? and iscomplete=? and (errorcode IS NULL or errorcode=? )",
                new String[]{templateId, locationId, user, "false", "0"},
                null, null, null, null);

        try {
            if (instanceIdCursor != null && instanceIdCursor.moveToFirst()) {
                // The loop overwrites the value on each row, so the last matching row wins. The
                // result is null when nothing matches.
                while (!instanceIdCursor.isAfterLast()) {
                    instanceClientId = instanceIdCursor.getString(instanceIdCursor.getColumnIndexOrThrow("clientid"));
                    instanceIdCursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed before the database is released, on both normal and exceptional
            // exit.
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

        db = DatabaseManager.getInstance().openDatabase();

        try {
            Cursor instancesCursor = db.query("jobinstance", new String[]{
                            "userid", "clientid", "completeddate", "percent", "serverid"},
                    "clientid=? and userid=? ",
                    new String[]{currentClientId, user},
                    null, null, null, null);

            ContentValues c_updateInstance = new ContentValues();

            // The where clause matches on currentClientId while the row's clientid is rewritten to
            // newClientId. After this call, lookups must use the new id.
            c_updateInstance.put("clientid", newClientId);

            // A null date or percent is left out of the update, so the stored column keeps its
            // previous value instead of being cleared.
            if (savedCompleteDate != null) {
                //we are saving the complete date of completed instance
                c_updateInstance.put("completeddate", savedCompleteDate);
            }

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
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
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

        db = DatabaseManager.getInstance().openDatabase();

        // The cursor only tells whether a matching row exists. The written value is the server's
        // job id, stored in the serverid column.
        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"serverid", "clientid", "templateid", "locationid", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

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

        // The empty string, not null, is the result when no row matches. With several matches, the
        // last row's serverid is returned.
        String savedJobId = "";
        db = DatabaseManager.getInstance().openDatabase();

        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"serverid", "locationid", "userid", "clientid", "templateid"},
                "templateid=? and locationid=? and userid=? and clientid=? ", new String[]{templateId, locationId, user, instanceId},
                null, null, null, null);

        try {
            //if we are find some data exist in db, then read it
            if (instanceLocalCursor != null && instanceLocalCursor.moveToFirst()) {
                // Each pass overwrites savedJobId, so only the final row's value survives the
                // loop.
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

        db = DatabaseManager.getInstance().openDatabase();

        List<Document> documentsObjectList = new ArrayList<>();
        // Only documents with a non-null taskid are returned. All three id columns must parse as
        // UUIDs, and a failing row stops the loop while keeping the earlier ones.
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
        // Sorted by taskid, then senttime, so documents of one task are adjacent and in send
        // order.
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
                    // getInt returns 0 for a NULL categoryid or attributeid.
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

        db = DatabaseManager.getInstance().openDatabase();

        List<Document> allDocuments = new ArrayList<>();
        // Rows come back ordered by taskid, then senttime. The ordinal reset below depends on this
        // order, because it only notices a new task when the task id changes from the previous
        // row. Rows whose issent is NULL fail the != test in SQL and are left out, along with
        // those marked "NoSend".
        Cursor DocumentCursor = db.query("document", new String[]
                        {"id", "tags", "ordinal", "username", "location", "tempid", "locationid", "categoryid", "taskid", "taskno", "isflagged", "senttime", "attributeid", "originalname", "secondaryname", "answerid", "issent", "eclientid"},
                "tempid=? and locationid=? and issent!=? and eclientid=? ", new String[]{templateId, locationId, "NoSend", instanceId},
                null, null, "taskid, senttime", null);

        // Ordinals count up within one task. For tasks A, A, B the documents get 1, 2, 1. A row
        // with a blank or null task id does not reset the count, so it continues the numbering of
        // the task before it.
        int ordinal = 1;

        String tempTaskId = "";
        try {
            if (DocumentCursor != null && DocumentCursor.moveToFirst()) {
                while (!DocumentCursor.isAfterLast()) {
                    Document document = new Document();

                    // parseBoolean gives false for null and for any text other than "true" (in any
                    // letter case), so only an explicit "true" excludes a row as flagged.
                    document.isFlagged = Boolean.parseBoolean(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("isflagged")));
                    if ((document.isFlagged == null) || !document.isFlagged) {
                        document.Tag = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("tags"));
                        // Tag 100 and above is skipped here. Tag 100 is the value
                        // getAllDocumentsSentMaxTries selects on, so those documents are listed
                        // there instead of in this result.
                        if (document.Tag < 100) {
                            document.TaskId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskid"));

                            // ordinal numbering restarts for each new task
                            if ((document.TaskId != null) && (!document.TaskId.isEmpty())) {
                                if (!document.TaskId.equals(tempTaskId)) {
                                    tempTaskId = document.TaskId;
                                    ordinal = 1;
                                }
                            }

                            document.documentLocation = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("location"));
                            document.Name = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("originalname"));
                            document.SecondaryName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("secondaryname"));
                            document.CreatedOn = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("senttime"));
                            document.TaskNumber = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("taskno"));
                            document.Id = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("id")));
                            document.CategoryId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("categoryid"));
                            document.ClientInstanceId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("eclientid")));
                            // Category 4 documents get no ordinal, but the counter at the
                            // increment below still advances for them. For task A with categories
                            // 1, 4, 1 the ordinals are 1, unset, 3.
                            if (document.CategoryId != 4) {
                                document.ordinal = ordinal;
                            }

                            document.attributeId = DocumentCursor.getInt(DocumentCursor.getColumnIndexOrThrow("attributeid"));
                            document.templateId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("tempid"));
                            document.IsSent = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("issent"));
                            document.UserName = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("username"));
                            document.documentLocId = DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("locationid"));
                            // Unlike the other document readers, answerid may be NULL here. It is
                            // parsed only when present, so ClientAnswerId stays unset instead of
                            // throwing.
                            if (DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")) != null) {
                                document.ClientAnswerId = UUID.fromString(DocumentCursor.getString(DocumentCursor.getColumnIndexOrThrow("answerid")));
                            }
                            ordinal++;
                            allDocuments.add(document);
                        }
                    }
                    DocumentCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A throw on one row, such as a malformed id in UUID.fromString, ends the loop. The
            // documents gathered before it are still returned.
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

        db = DatabaseManager.getInstance().openDatabase();

        List<String> taskIdList = new ArrayList<>();
        // Selects only documents tagged 100, the same value the document reader skips with its
        // under-100 test. It returns task numbers, not task ids.
        Cursor documentCursor = db.query("document", new String[]{"tags", "taskno", "eclientid"}, "eclientid=? and tags=? ", new String[]{clientInstanceId, String.valueOf(100)},
                null, null, null, null);

        try {
            if (documentCursor != null && documentCursor.moveToFirst()) {
                while (!documentCursor.isAfterLast()) {
                    // Duplicates are kept, so a task with several tagged documents appears once
                    // per document.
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

        db = DatabaseManager.getInstance().openDatabase();

        // As in the other update methods, the query only decides between update and insert, and
        // its selected columns are not read.
        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"clientid", "templateid", "locationid", "sendeverinitiated", "sentforprocessing", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

        ContentValues c_instance = new ContentValues();

        c_instance.put("sentforprocessing", sentForProcessing);
        // sendeverinitiated is set to "true" on every call, whatever sentForProcessing holds.
        c_instance.put("sendeverinitiated", "true");

        if (instanceLocalCursor.getCount() > 0) {
            db.update("jobinstance", c_instance, "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user});
        } else {
            // When no row matches, the inserted row holds only the two flag columns and none of
            // the key columns used in the query.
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

        db = DatabaseManager.getInstance().openDatabase();

        // Existence check only, keyed on the same four columns as the update below.
        Cursor instanceLocalCursor = db.query("jobinstance",
                new String[]{"clientid", "templateid", "locationid", "status", "sendfinalized", "sentforprocessing", "isinstancesent", "errorcode", "sentdate", "userid"},
                "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user},
                null, null, null, null);

        ContentValues c_instance = new ContentValues();

        // These fields are written even when the argument is null, so passing null clears them.
        c_instance.put("sentforprocessing", sentForProcessing);
        c_instance.put("status", status);
        c_instance.put("sendfinalized", sendFinalized);
        c_instance.put("isinstancesent", instanceSent);
        c_instance.put("sentdate", sentDate);


        // A null or empty error code leaves the existing errorcode column untouched, so an earlier
        // code survives this update. The other five fields are always written, and null values
        // store NULL.
        if (errorCode != null && !errorCode.isEmpty()) {
            c_instance.put("errorcode", errorCode);
        }
        if (instanceLocalCursor.getCount() > 0) {
            db.update("jobinstance", c_instance, "clientid=? and templateid=? and locationid=? and userid=? ", new String[]{instanceId, templateId, locationId, user});
        } else {
            db.insert("jobinstance", null, c_instance);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

}
