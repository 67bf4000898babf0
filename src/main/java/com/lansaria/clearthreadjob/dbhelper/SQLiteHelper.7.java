package com.lansaria.clearthreadjob.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.lansaria.clearthreadjob.models.Comment.Comment;
import com.lansaria.clearthreadjob.models.Comment.JobComment;
import com.lansaria.clearthreadjob.models.Document.Document;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Query and update helpers for the jobtemplate, document, comment and Answer tables. Each method
 * opens the database through DatabaseManager and calls closeDatabase() before returning on its
 * normal path.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Reassigned at the start of every method, so it holds whichever handle was opened last.
     */
    SQLiteDatabase db;



    /**
     * Returns true if any jobtemplate row for this job and user has a nonzero issignaturerequired.
     * Returns false when no row matches or the read fails; the failure is only printed.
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
                            // result is only ever set to true, so a later row with 0 cannot clear
                            // an earlier match.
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

            // Runs on every path, including after an exception, so the open is always paired with
            // a close.
            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * Returns null if any argument is null or empty, or if no row matches. When several rows
     * match, the last one read wins.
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
        // The placeholder order is tempid, locationid, categoryid, eclientid, username, and
        // selectionArgs must follow it. categoryid is always bound to "4".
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

                        d.Type =
                                c.getString(c.getColumnIndexOrThrow("categoryid"));

                        d.Comments =
                                c.getString(c.getColumnIndexOrThrow("comment"));
                        d.UserName =
                                c.getString(c.getColumnIndexOrThrow("username"));

                        d.documentLocation =
                                c.getString(c.getColumnIndexOrThrow("location"));

                        // A malformed eclientid makes UUID.fromString throw
                        // IllegalArgumentException. The catch below stops the loop, so the fields
                        // set after this line stay unset.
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
     * Inserts a comment only if no row with this commentid and eclientid exists yet. An existing
     * row is left unchanged, so repeated saves of one comment are ignored.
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
        // getCount() runs the query; 0 means the comment is new.
        res = cursor.getCount();
        ContentValues values1 = new ContentValues();
        values1.put("username", loggedInUserName);
        values1.put("eclientid", eClientId);
        values1.put("commentid", Id);
        // Without an answerId the answerid column keeps its table default. The "answerid IS NULL"
        // queries below find such job-level comments only when that default is NULL.
        if(answerId!=null && !answerId.isEmpty())
        values1.put("answerid", answerId);
        values1.put("commenttext", jobComment);
        values1.put("createddate", createdDate);
        // Insert only if the comment is not stored yet
        if(res < 1) {
            db.insert("comment", null,
                    values1);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns null for a null or empty id, and an empty list when nothing matches. Holds every
     * comment of the instance, whatever its answerid.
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
                // Walks from the last row back to the first, so the list is the reverse of the
                // query's row order. moveToLast() returns false on an empty cursor.
                if (c.moveToLast()) {
                    while (!c.isBeforeFirst()) {
                        comment = new Comment();


                            // A malformed commentid throws here. The catch ends the loop, and the
                            // comments added before it are still returned.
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
     * With an answerId, returns that answer's comments; otherwise returns only comments with no
     * answerid. Returns null for a null or empty eClientId. The list is in reverse row order.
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
            // An empty answerId is treated like null. It matches rows whose answerid IS NULL, not
            // rows holding an empty string.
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
     * Same filter and order as getCommentsFromDB, but each entry also carries its commentid as a
     * UUID and its creation date.
     */
    public ArrayList<Comment> getCommentsFromDBToSend(String currentUser, String eClientId,
                                                   String answerId) {

        // Initializing job comment object
        Comment comment;


        // Declare list for all comments
        ArrayList<Comment> allJobComments = new ArrayList<Comment>();
        // Check for null or empty values
        if (eClientId == null || eClientId.isEmpty()) {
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
            // Same job-level filter as in getCommentsFromDB: an empty answerId selects only rows
            // with a NULL answerid.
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

                        // The id is parsed last. If it is malformed, this comment is not added,
                        // reading stops, and the earlier comments are returned.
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
     * Counts the comments of eClientId that belong to no answer, with answerid NULL or empty.
     */
    public int getInstanceJobCommentCountFromDB(String currentUser, String eClientId,
                                                String answerId)
    {
        // Initializing database
        db = DatabaseManager.getInstance().openDatabase();
        // Get columns
        String[] columns = new String[]{"username","answerid", "eclientid"};
        String where = "eclientid=? "
                +"and (answerid IS NULL OR answerid=? )";
        // The empty string fills the second placeholder, so comments stored with an empty answerid
        // count as job-level alongside NULL ones.
        String[] values = new String[]{eClientId,""};

        // Query db table
        Cursor cursor = db.query("comment", columns, where, values, null, null, null,null);

        int res = 0;
        res = cursor.getCount();
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * Counts the comments stored for one answer within one client instance.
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
     * Sets issent to "true" on the matching document row. documentnumber is matched against the id
     * column.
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
        String[] selectionArgs = new String[]{loggedInUser, tempId, jobTemplateId,eClientId,documentnumber};


        Cursor c = db.query("document", columns, selection, selectionArgs, null, null, null,null);




        // Initialize values
        ContentValues values = new ContentValues();
        // issent is stored as the text "true", not 1, and the Document reader takes it back as a
        // string.
        values.put("issent", "true");

        // Update values
        if(c.getCount() >0)
        {
            if(documentnumber!=null) {
                // jobTemplateId is matched against locationid. The update matches on username, id
                // and locationid only, so it can touch more rows than the query above found.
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


    public int getPhotoCountForTaskFromDB(
            String tempId, String locationId, String username, String locationIds,
            String eClientId, String answerId)
    {


        // Without an answerId the count is 0 and the database is not opened.
        if(answerId != null && !answerId.isEmpty()) {
            // Set result to 0 as the default value
            int result = 0;


            // locationIds is bound to the locationid column and locationId to taskid. Keep the
            // argument order in step with the placeholders when editing either list.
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
                            while (!c.isAfterLast()) {

                                columnValue = c.getColumnIndexOrThrow("location");
                                c.getString(columnValue);
                                // Each matching row adds one, so three matching documents give 3.
                                result = result + 1;
                                // Move cursor
                                c.moveToNext();
                            }
                        }
                    }
                }
                finally {
                    // Once the cursor exists, this closes it and the database before the outer
                    // catch sees any exception.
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
            // After a failure this holds the rows counted before it, or 0 if the query itself
            // failed.
            return result;

        }
        else
        {
            return 0;
        }
    }

    /**
     * Counts every document row for this template, location, user and instance, whatever its
     * taskid or answerid. Exceptions are not caught here; they reach the caller after the finally
     * block has closed the cursor and the database.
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
                        // One per row, so the result equals the number of matching rows.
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
     * Moves a user's documents from the local answer and instance ids to the ids returned by the
     * API.
     */
    public void updateAnswerDocumentsWithSharedResponseFromApi(String username, String localAnswerId,
                                                               String apiAnswerId,
                                                   String localClientId, String apiClientInstanceId) {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();

            // Get columns
            String[] columns = new String[]{"username", "eclientid", "answerid"};

            // The count query uses the same conditions as the update, so the update touches
            // exactly the rows counted.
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
            // Both ids are replaced in one UPDATE, so rows are matched on their old local values
            // before either column changes.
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
            // Failures are printed and swallowed, so the caller cannot tell whether any rows were
            // moved.
            e.printStackTrace();
        }
    }

    /**
     * In the Answer table, clientid is matched against loggedInUserName and then replaced by
     * apiClientInstanceId. answerid moves from answerId to apiAnswerId in the same statement.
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
     * userid is matched against answerId and clientid against currentUser. Only clientid is
     * rewritten.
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
     * The taskid test keeps rows whose taskid is empty, since IS NOT NULL is true for them. Rows
     * with a NULL taskid drop out, because NULL != '' gives NULL. Every remaining row for this
     * user and local instance gets apiClientId.
     */
    public void updateJustInstanceIdForLocalDocumentsWithSharedApiResponse(String username, String localClientId, String apiClientId)
    {
        // Initializing the database
        try {
            db = DatabaseManager.getInstance().openDatabase();


            // Get columns
            String[] columns = new String[]{"username", "taskid","eclientid", "answerid"};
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
     * username is matched against answerId and eclientid against currentUser. Only eclientid is
     * rewritten.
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
     * Moves job-level documents, meaning those whose taskid is NULL or empty, from eClientId to
     * apiClientInstanceId. The count query also filters on type, but the update does not. So once
     * one such row with an empty or NULL type exists, all job-level rows of the user and instance
     * move, whatever their type.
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
     * Moves comments from the local answer and instance ids to the API ids, with both columns
     * changed in one UPDATE.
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




}
