package com.lansaria.clearthreadjob.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import java.util.UUID;

/**
 * Each method opens the database through DatabaseManager and releases it with closeDatabase in its
 * own finally block. The db field is overwritten on every call, so it holds only the handle of the
 * latest call.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    /**
     * Updates an existing jobinstance row and never inserts one. A write happens only when the row
     * already exists and either aEndDate or aCompleteDate is non-null. aSyncServerPhotosEnabled
     * and aServerPhotos are accepted but not written.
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
        // update below matches four keys without userid, so it reaches every user's row for that
        // location, client, template and project.
        Cursor results = db.query("jobinstance", new String[]{"userid", "errorcode", "projectid", "locationid", "templateid", "status", "showintransmit"},
                "locationid=? and templateid=? and projectid=? and clientid=? and userid=? ",
                new String[]{aLocId, aTemplId, String.valueOf(aProject_id), clientIdString, aUserId}, null, null, null, null);
        try {
            int count = results.getCount();
            initialValues.clear();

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

            // startdate is written only when the call carries neither an end date nor a completion
            // date. When a finished visit is recorded, the stored start date is kept. If
            // aStartDate is null on a plain call, startdate is cleared to NULL.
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
            initialValues.put("projectid", aProject_id);
            // The unconditional puts write NULL into their columns when the argument is null. Only
            // the fields guarded by a null check keep their stored values.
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
                String whereClause = "locationid=? and clientid=? and templateid=? and projectid=? ";
                try {
                    if ((aEndDate != null) || (aCompleteDate != null)) {
                        db.update("jobinstance", initialValues, whereClause, new String[]{aLocId, clientIdString, aTemplId, String.valueOf(aProject_id)});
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
     * Sets percent on every row for this client and user. With no matching row, the inserted row
     * holds only the percent column, with no clientid or userid.
     */
    public void setInstancePercent(String aUserId, String clientIdString, int aPercentCompleted) {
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
     * Filters by clientid alone, so aUserId has no effect. The loop keeps overwriting
     * serverPhotos, so the result is the value from the last row the cursor returns. There is no
     * ORDER BY, so that order is not fixed. Returns null when no row matches.
     */
    public String getShowServerDocumentDownloadFlagFromDB(String clientIdString, String aUserId) {

        db = DatabaseManager.getInstance().openDatabase();
        String serverPhotos = null;

        Cursor results = db.query("jobinstance", new String[]{"userid", "clientid", "serverphotos"},
                "clientid=? ",
                new String[]{clientIdString}, null, null, null, null);
        // There is no catch here, so a query or column error reaches the caller. The finally block
        // still closes the cursor and releases the database.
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
     * carries only serverphotos.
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
            initialValues.put("serverphotos", aServerPhotos);

            if (count > 0) {
                String whereClause = "userid=? and clientid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{aUserId, clientIdString});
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
     * Inserts the row or updates it, with the same five-key lookup and four-key update as
     * setInstanceTableFromFieldVisit. Unlike that method, it writes even without an end or
     * completion date.
     */
    public void setInstanceTable(String anAddress, String aLocId, String aJobName, String aUserId, String aTemplId, int aProject_id,
                                 String aStartDate, String aEndDate, String aSentDate, String aCompleteDate,
                                 String aIsInstanceSent, String aIsComplete, String aSentForProcessing, boolean aSyncServerPhotosEnabled,
                                 String clientIdString, String aNationalStoreNum, String aDocumentCount, String aShowJobInTransmit,
                                 String sendEverInitialized, String sendFinalized, String anIsCompleteNqueue, String aServerPhotos, String aServerId) {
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

            // Same rule as in setInstanceTableFromFieldVisit. A call with an end or completion
            // date leaves startdate as stored.
            if ((aEndDate == null) && (aCompleteDate == null)) {
                initialValues.put("startdate", aStartDate);
            }

            if (aEndDate != null) {
                initialValues.put("enddate", aEndDate);
            }
            if (aSentDate != null) {
                initialValues.put("sentdate", aSentDate);
            }

            // An empty or null aServerId keeps the stored serverid instead of clearing it.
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

            // serverphotos is always written, so a null argument clears the stored value.
            initialValues.put("serverphotos", aServerPhotos);
            String whereClause;
            if (count > 0) {
                whereClause = "locationid=? and clientid=? and templateid=? and projectid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{aLocId, clientIdString, aTemplId, String.valueOf(aProject_id)});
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
     * given. With no match, a row holding only these fields is inserted.
     */
    public void setFlagsToSendIncompleteJob(String clientIdString, String aUserId, String sendEverInitiated, String sendIncomplete, String sentDate) {
        ContentValues initialValues = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();
        Cursor results = db.query("jobinstance", new String[]{"sendeverinitiated", "sendincomplete", "status", "sentdate", "clientid", "userid"},
                "clientid=? and userid=? ",
                new String[]{clientIdString, aUserId}, null, null, null, null);
        try {
            int count = results.getCount();
            initialValues.clear();
            if (sendEverInitiated != null) {
                initialValues.put("sendeverinitiated", sendEverInitiated);
            }

            initialValues.put("sendincomplete", sendIncomplete);
            initialValues.put("status", "In Queue");
            initialValues.put("sentdate", sentDate);

            if (count > 0) {
                String whereClause = "clientid=? and userid=? ";
                db.update("jobinstance", initialValues, whereClause, new String[]{clientIdString, aUserId});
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
     * Returns null when no row matches. Otherwise it returns a JobInstance built from the first
     * matching row, along with its answers and comments.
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
                // clientid must parse as a UUID. Otherwise UUID.fromString throws, and the catch
                // below logs it. The job has already been created at that point, so it is returned
                // with only the fields set before this line.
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
                    // Answers are loaded only when aUserid is non-null. String.valueOf on the UUID
                    // gives the lowercase hyphenated form, for example "0a1b…", which differs from
                    // the stored clientid text if that was stored in upper case. Both nested
                    // lookups run before this method's finally releases the database.
                    job.instanceAnswers = getAnswerObjectFromDB(job.instanceTemplateId, job.instanceLocationId, aUserid, String.valueOf(job.instanceClientId));
                }
                // Comments are fetched even when aUserid is null, with an empty string as the
                // third argument.
                job.ctPostsList = getCommentsFromDBToSend(aUserid, String.valueOf(job.instanceClientId), "");
                // Only the first row is read, so this step has no effect on the result.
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

}
