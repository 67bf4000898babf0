/*
 * In-memory store of answers keyed by task id, with add and remove calls that log the key. A
 * private helper reads one answer from the application's shared jobAnswers into cached value and
 * id fields.
 */
package com.lansaria.clearthreadjob.models.JobInstance;

import android.util.Log;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobTask;

import java.util.HashMap;

public class Answers {
    /**
     * A HashMap, so one answer per key; saving again under the same task id replaces the earlier
     * answer.
     */
    public HashMap<String,Answer> answers = new HashMap<>();
    private static final String TAG = "Answers";

    /**
     * Default value kept when no answer or no answer value is found.
     */
    String answerValue = ".";

    String answerUUID = null;
    Answer answer;

    /**
     * A string flag rather than a boolean, starting as "true".
     */
    public String isAnswerComplete = "true";

    /**
     * Stores pAnswer under TaskId; a null key or value is accepted by HashMap, so the catch only
     * logs any exception raised.
     */
    public void saveAnswer(String TaskId, Answer pAnswer){

        Log.i(TAG, "treetree saveAnswer id: " + TaskId);
        try {
            answers.put(TaskId, pAnswer);
        }catch (Exception pExp){
            pExp.printStackTrace();
        }
    }
    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    public void removeAnswer(String pKey){

        Log.i(TAG, "treetree removeAnswer id: " + pKey);

        answers.remove(pKey);
    }

    //CURRENTLY Unused
    private void getAnswerValue(MyApplication pApp, JobTask pJobTask){
        answer = pApp.jobAnswers.answers.get(Integer.parseInt(pJobTask.id));


        // Each cached field is overwritten only when the matching answer field is non-null, so
        // earlier values or defaults survive otherwise.
        if(answer != null){
            if(answer.Value != null){
                answerValue = answer.Value;
            }
            if(answer.jobAnswerId != null){
                answerUUID = answer.jobAnswerId;
            }
        }
    }

    public void saveToDB(MyApplication pApp, SQLiteHelper pSqLiteHelper, JobTask pJobTask){
    }



}
