package com.lansaria.clearthreadjob.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.Answers;
import com.lansaria.clearthreadjob.models.JobTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the task and Answer tables through the shared connection from DatabaseManager. Several
 * methods write results onto the application object, so context must be the MyApplication instance
 * or the casts throw ClassCastException.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Overwritten by every method here with whatever openDatabase returns.
     */
    SQLiteDatabase db;
    Context context;


    /**
     * Loads the top-level tasks of a template for a user into MyApplication.allTasksMyApp instead
     * of returning them. Exceptions are printed and swallowed, so callers cannot tell an empty
     * template from a failed read.
     */
    public void getTaskObjectFromDB(String tempId,String userId){
        ((MyApplication)context).allTasksMyApp=new ArrayList<>();
        try {
            db = DatabaseManager.getInstance().openDatabase();

            String[] Questioncolumns = {"tempid", "tText", "taskid", "allowna", "datatypeid", "datatypename", "documenttypeid", "isrequired", "photorequired",
                    "shortdescription", "longdescription", "tasknumber"};

            String questionWhereClause = "tempid=? and parentid=? and userid=? ";
            // Parent id "0" limits the result to top-level tasks. Their children are fetched by
            // getSubTasks.
            String[] questionWhereArgs = new String[]{tempId,"0",userId};

            Cursor cursor =null;

            // A null projection returns every column. That is why isactive and parentid can be
            // read below even though they are not in the column list above.
            cursor = db.query("task", null, questionWhereClause, questionWhereArgs, null, null, null, null);


            if(cursor!=null) {

                try {

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {

                            JobTask objUpdatedQuestion = new JobTask();
                            objUpdatedQuestion.qText = cursor.getString(cursor.getColumnIndexOrThrow("tText"));
                            // Boolean.valueOf is true only for the text "true" in any case. A
                            // stored "1", "yes" or null becomes false.
                            objUpdatedQuestion.allowNA= Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("allowna")));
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
                            ((MyApplication)context).allTasksMyApp.add(objUpdatedQuestion);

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
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Same query as getTaskObjectFromDB, but it returns a new list and leaves the application
     * object alone. Failures are not swallowed: the cursor and database are released and the
     * throwable goes to the caller.
     */
    public List<JobTask> getTaskObjectFromDB2(String tempId,String userId){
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
     * Collects this user's answers for one job location that are not yet sent, skipping flagged
     * ones, for upload.
     */
    public List<Answer> getAnswerObjectFromDBForUploadingInstance(String jobId, String jobAnswerLocationId, String userId, String clientId) {
        List<Answer> answerList=new ArrayList<>();
        db = DatabaseManager.getInstance().openDatabase();

        String[] allAnswerColumn = {"userid", "parentid", "jobid", "answerid", "tno", "taskid", "answerlocationid", "answervalue", "issent",
                "comments", "startdate", "enddate", "clientid", "choiceid", "answercompleted", "isflagged", "startcheck",
                "endcheck", "setnumber", "documentcount"};
        String answerWhereClause = "jobid=? and answerlocationid=? and issent=? and clientid=? and userid=? ";
        // issent is compared as text, so only rows stored with exactly "false" match. Rows holding
        // "0" or null are left out.
        String[] answerWhereArgs = new String[]{jobId,jobAnswerLocationId,"false",clientId,userId};
        Cursor answerCursor =null;

        // Returns only the listed columns. Reading any other column name below makes
        // getColumnIndexOrThrow throw.
        answerCursor = db.query("Answer", allAnswerColumn, answerWhereClause, answerWhereArgs, null, null, null, null);

        if(answerCursor!=null) {

            try {
                if (answerCursor.moveToFirst()) {
                    while (!answerCursor.isAfterLast()) {

                        Answer answer = new Answer();
                        // parseBoolean treats a null or unrecognised stored value as false, so
                        // such rows count as not flagged and are uploaded.
                        answer.isFlagged=Boolean.parseBoolean(answerCursor.getString(answerCursor.getColumnIndexOrThrow("isflagged")));
                        // flagged answers are not uploaded
                        if(answer.isFlagged==true || answer.isFlagged==null)
                        {
                            // The cursor has to advance before continue, or the while loop would
                            // test the same row forever.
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

                        // Each answer carries its own comment list, fetched by answer id while
                        // this cursor is still open.
                        answer.commentList=getCommentsFromDBToSend(userId,clientId,answer.jobAnswerId);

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
     * Returns every answer for the job location whatever its sent state. It also rebuilds
     * MyApplication.jobAnswers from the same rows.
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
                        // Kept as the raw issent text, not parsed to a boolean.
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
     * Fills MyApplication.jobAnswers and returns that same object, so the caller and the
     * application share one instance. issent is not in the projection and is not read.
     */
    public Answers getAnswerObjectFromDB2(String jobId, String jobAnswerLocationId, String userId, String clientId) {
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
        // Returns the application's map, not the local answers created at the start.
        return ((MyApplication)context).jobAnswers;
    }


    /**
     * Counts this user's answers for a job location that are marked complete and hold a non-empty
     * value. Returns 0 without opening the database when clientId is null or empty.
     */
    public int getAnswerCountFromDB(String jobId, String jobAnswerLocationId, String userId, String clientId){
        int count=0;
        if(clientId!=null && !clientId.isEmpty()) {
            db = DatabaseManager.getInstance().openDatabase();

            String answersColumns[] = {"userid", "jobid", "parentid",
                    "tno", "answerlocationid", "answervalue",
                    "answercompleted", "clientid"};

            // answervalue IS NOT NULL is needed alongside != '', because a comparison with NULL is
            // never true in SQL. Without it, rows with no value would fall out only by accident of
            // that rule.
            String answerWhereClause = "userid=? and jobid=? and answerlocationid=? and clientid=? and answervalue IS NOT NULL and " +
                    "answercompleted=? and answervalue!=? ";
            // Order must match the placeholders: four ids, then "true" for answercompleted, then
            // "" for the empty-value check.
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
     * Synchronized on this helper instance. The other methods here are not, so they can still run
     * alongside it.
     */
    public synchronized List<JobTask> getSubTasks(String tempId,String parentId,String userId) {
        List<JobTask> subQuestionList = new ArrayList<>();
        // unit, unitid and accuracy are read only for sub-tasks.
        String[] subQuestionColumns = {"taskid", "unit", "tempid",
                "allowna", "unitid", "userid", "accuracy", "isrequired", "datatypeid", "tText",
                "isactive", "datatypename", "photorequired", "tasknumber", "longdescription",
                "documenttypeid", "shortdescription", "parentid"};

        db = DatabaseManager.getInstance().openDatabase();
        // parentId is matched as text against the parentid column. Passing "0" would return the
        // top-level tasks.
        String subQuestionWhereClause = "userid=? and tempid=? and parentid=? " ;
        String[] subQuestionWhereArgs = new String[]{userId,tempId,parentId};

        Cursor cursor = db.query("task", subQuestionColumns, subQuestionWhereClause, subQuestionWhereArgs, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Runs once per row reported by getCount, advancing the cursor at the end of
                    // each pass.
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
     * Returns the updatedDate of the matching jobinstance row, or "" when nothing matches or the
     * query fails.
     */
    public String getInstanceLastUpdatedDate(String userId, String projectId, String templateId, String locationId) {
        String updatedDate = "";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            String[] allColumn = {"userid", "projectid", "templateid", "locationid", "updatedDate"};

            String whereClause = "userid=? and projectid=? and templateid=? and locationid=? " ;
            String[] whereArgs = new String[]{userId, projectId, templateId, locationId};
            Cursor cursor = db.query("jobinstance", allColumn, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // With several matching rows, the last one visited wins. No ORDER BY is given, so
                // SQLite does not fix which row that is.
                while (!cursor.isAfterLast()) {
                    updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updatedDate"));
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return updatedDate;
    }
}
