package com.lansaria.clearthreadjob.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.Document.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data-access helper over the tables jobinstance, document, signature and jobtemplate. Each method
 * opens the database through DatabaseManager and calls closeDatabase before it returns, so calls
 * should not be nested inside another method that already holds the database open.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Reassigned at the start of every method, so it only ever holds the handle of the most recent
     * call and carries nothing between calls.
     */
    SQLiteDatabase db;


    /**
     * Writes the sending flags for the job instance keyed by clientid, templateid, locationid and
     * userid. All flags arrive as strings and are stored exactly as given, with no parsing or
     * checking.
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

        // Any count above zero takes the update path. If several rows share the four keys, the
        // update's where clause changes all of them.
        int count = dbCursor.getCount();
        ContentValues values = new ContentValues();
        values.put("sentforprocessing", sentForProcessing);
        values.put("status", status);
        values.put("sendfinalized", sendFinalized);
        values.put("isinstancesent", isInstanceSent);
        values.put("sentdate", sentDate);
        values.put("flagged", flagged);

        // errorcode is written only when it is non-empty. On the update path, passing null or an
        // empty string leaves the stored errorcode unchanged.
        if (errorCode != null && !errorCode.isEmpty()) {
            values.put("errorcode", errorCode);
        }

        if (count > 0) {
            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{clientId, templateId, locationId, username});
        } else {
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Marks the job instance as finalized by storing the text "true", not a number or boolean, in
     * sendfinalized.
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
        values.put("sendfinalized", "true");

        if (dbCursor.getCount() > 0) {
            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{clientId, templateId, locationId, username});
        } else {
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Stores the caller's timestamp string in minutetimestamp unchanged. The format is whatever
     * the caller supplies.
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

        values.put("minutetimestamp", timeStamp);

        if (dbCursor.getCount() > 0) {

            db.update("jobinstance",
                    values,
                    "clientid=? and templateid=? and locationid=? and userid=? ",
                    new String[]{
                            clientId, templateId, locationId, username
                    });
        } else {
            db.insert("jobinstance", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Sets secondaryname and comment on the document matching all four of username, id, location
     * and originalname. When no row matches, nothing is written and no row is inserted.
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

            // moveToFirst returns false on an empty result, so the update is skipped and only the
            // finally block runs.
            if (dbCursor != null && dbCursor.moveToFirst()) {

                while (!dbCursor.isAfterLast()) {

                    values.clear();
                    values.put("secondaryname", secondaryName);
                    values.put("comment", comment);

                    db.update("document", values,
                            "username=? and id=? and location=? and originalname=? ",
                            new String[]{userName, documentId, documentLocation, originalName});

                    // The loop body runs at most once. A single update already covers every
                    // matching row through its where clause. Returning from here still runs the
                    // finally block, which closes the cursor and the database.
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
     * Returns the unsent ("NoSend") documents for one user, answer and client instance, keeping
     * only those whose location is a URL. Any exception is printed and swallowed, and the caller
     * then gets whatever rows were collected before the failure.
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
                        // UUID.fromString throws IllegalArgumentException for text that is not a
                        // UUID. The outer catch handles it, and every remaining row is then
                        // skipped.
                        document.Id = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("id")));
                        document.ClientAnswerId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("answerid")));
                        document.ClientInstanceId = UUID.fromString(dbCursor.getString(dbCursor.getColumnIndexOrThrow("eclientid")));

                        // The prefix test keeps remote entries and drops local paths. A location
                        // starting "https" also passes, while one starting "/storage" does not. A
                        // null location throws here and ends the loop through the outer catch.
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

                // This runs in the inner finally, so the database is released before the outer
                // catch handles any exception.
                DatabaseManager.getInstance().closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listFiles;
    }


    /**
     * Returns documents for one user, template, task, answer and location, with no issent filter
     * and no URL filter. Local and remote locations are both returned.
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
                    }, "username=? and tempid=? and taskid=? and answerid=? and locationid=? ",
                    new String[]{userName, templateId, taskID, clientAnswerId, documentLocationId},
                    null, null, null, null);

            try {

                if (dbCursor != null && dbCursor.moveToFirst()) {
                    while (!dbCursor.isAfterLast()) {

                        Document document = new Document();
                        // Only documentLocation is filled in. Every other field keeps the default
                        // that Document gives it.
                        document.documentLocation = dbCursor.getString(dbCursor.getColumnIndexOrThrow("location"));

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
     * Unsent ("NoSend") documents that belong to no task (taskid IS NULL), filtered to URL
     * locations. There is no catch here, so a malformed id or eclientid propagates to the caller
     * after the finally block has released the cursor and the database.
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

                    // Same remote-only rule as getServerDocumentsFromDB: entries whose location
                    // does not start with "http" are dropped.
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
     * Category 1 documents with no task for one template, location, user and client instance.
     * Unlike the server variant, it applies no issent filter and no URL filter, so sent and
     * unsent, local and remote entries are all returned.
     */
    public List<Document> getFVDocumentsFromDB(
            String templateId, String locationId, String userName, String clientInstanceId) {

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
     * The where clause and arguments match getFVDocumentsFromDB exactly, so this count equals that
     * list's size. Change both together to keep them equal.
     */
    public int getFVDocCountFromDB(
            String tempId, String locationId, String username, String eclientId) {

        db = DatabaseManager.getInstance().openDatabase();

        // The cursor is used only for its row count. The selected columns do not affect the
        // result.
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
     * Upsert for a shared document. The existence check uses id, username and eclientid. answerid
     * and taskid are written only when non-empty, so an inserted row with an empty taskid has
     * taskid NULL.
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
        values.put("id", String.valueOf(documentId));
        values.put("username", userName);

        if (answerId != null && !answerId.isEmpty()) {
            values.put("answerid", answerId);
        }
        if (documentTaskId != null && !documentTaskId.isEmpty()) {
            values.put("taskid", documentTaskId);
        }

        // "NoSend" is the value that getServerDocumentsFromDB and getServerFVDocumentsFromDB
        // filter on, so rows saved here are the ones those methods return.
        values.put("issent", "NoSend");

        if (intDcumentCount > 0) {
            db.update("document",
                    values,
                    "locationid=? and eclientid=? and issent=? and categoryid=? and username=? ",
                    new String[]{documentLocationId, eCilentId, "false", "1", userName});
        } else {
            db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Same as saveSharedDocumentUrlToDB, except the row is also placed in category 1.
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
        // Category 1 puts the row in the set read by getFVDocumentsFromDB and getFVDocCountFromDB.
        // With an empty task id, taskid stays NULL and getServerFVDocumentsFromDB also picks up
        // the row.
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
                    "locationid=? and eclientid=? and issent=? and id=? and categoryid=? and username=? ",
                    new String[]{documentLocationId, eCilentId, "false", documentId, "1", userName});
        } else {
            db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Upsert for the signature document of one template, location, user and client instance. The
     * existence check filters on categoryid 4.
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

        // The fixed values (issent "false", attributeid 3, categoryid 4, type "Signature") are
        // what mark the row as a signature. Category 4 keeps it out of every category 1 query
        // above.
        ContentValues values = new ContentValues();
        values.put("originalname", originalName);
        values.put("comment", comment);
        values.put("username", userName);
        values.put("location", documentLocation);
        values.put("eclientid", eCilentId);
        values.put("id", String.valueOf(documentId));
        values.put("issent", "false");
        values.put("attributeid", 3);
        values.put("categoryid", 4);
        values.put("locationid", locationId);
        values.put("tempid", tempId);
        values.put("type", "Signature");

        // db.update returns the number of rows changed, which is never -1, so on this path the
        // method returns true.
        if (intDcumentCount > 0) {
            result = (long) db.update(
                    "document",
                    values,
                    "locationid=? and eclientid=? and categoryid=? and username=? ",
                    new String[]{locationId, eCilentId, "4", userName});
        } else {
            result = db.insert("document", null, values);
        }

        DatabaseManager.getInstance().closeDatabase();

        // Only an insert that returns -1, meaning the row could not be inserted, makes this method
        // return false.
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Reads from the signature table, whose columns carry the sig prefix, not from document.
     * Returns null when no row matches.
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

                    // Each row overwrites the previous value, so with several matches the last row
                    // visited wins. The query has no ORDER BY, so which row that is follows
                    // SQLite's return order.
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
     * Reports whether the template is shared for this user. Returns false when no jobtemplate row
     * matches. Exceptions from the query or cursor are printed and also yield false, or the value
     * read before the failure.
     */
    public boolean isSharedJob(String tempId, String userName) {

        // any throwable is passed on unchecked
        try {

            // The variable is only ever assigned literals, so it is never null when unboxed for
            // the boolean return.
            Boolean isShared = false;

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

                                // Zero means not shared and any other integer means shared, so 1
                                // and 2 both give true. With several matching rows, the last one
                                // visited decides.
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

        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
