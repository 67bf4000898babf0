package com.lansaria.clearthreadjob.helpers;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.lansaria.clearthreadjob.models.JobTask;

import java.util.HashMap;
import java.util.List;

/**
 * Loads a started job into memory: its stored answers, and its tasks with their sub-tasks.
 */
public class ProcessJob {
    private final SQLiteHelper sqLiteHelper;

    public ProcessJob(SQLiteHelper sqLiteHelper) {
        this.sqLiteHelper = sqLiteHelper;
    }

    /** Answers are keyed by task id and set number, as everywhere else. */
    public void loadJob(JobInstance instance, String userId, List<JobTask> allTasks,
                        HashMap<String, Answer> answers, List<JobTask> allConfigurableQuestions) {
        answers.clear();
        for (Answer answer : sqLiteHelper.getAnswerObjectFromDB(instance.instanceTemplateId,
                instance.instanceLocationId, userId, String.valueOf(instance.instanceClientId))) {
            answers.put(answer.questionId + "" + answer.setNumber, answer);
        }
        loadTasks(instance.instanceTemplateId, userId, allTasks, allConfigurableQuestions);
    }

    /** Each task followed by its sub-tasks, as the pages show them. */
    public void loadTasks(String templateId, String userId, List<JobTask> allTasks, List<JobTask> allConfigurableQuestions) {
        allConfigurableQuestions.clear();
        for (JobTask task : allTasks) {
            allConfigurableQuestions.add(task);
            allConfigurableQuestions.addAll(sqLiteHelper.getSubTasks(templateId, task.id, userId));
        }
    }
}
