package com.lansaria.clearthreadjob.helpers;

import com.lansaria.clearthreadjob.models.JobTask;

import java.util.ArrayList;

/**
 * The pages of the job being visited: the tasks of MyApplication.allConfigurableQuestionsMyApp
 * (each task followed by its sub-tasks) that are active and not disabled or hidden, in their
 * order; the sub-tasks of a task left out are left out too.
 */
public class TaskHelper {

    public static ArrayList<JobTask> getEnabledTasks() {
        ArrayList<JobTask> enabled = new ArrayList<>();
        MyApplication app = (MyApplication) MyApplication.getMyApp();
        boolean parentShown = false;
        for (JobTask task : app.allConfigurableQuestionsMyApp) {
            boolean shown = Boolean.TRUE.equals(task.isActive) && !task.disableTask && !task.isMarkedHidden;
            if (task.parentId == 0) {
                parentShown = shown;
            }
            if (shown && parentShown) {
                enabled.add(task);
            }
        }
        return enabled;
    }

    public static JobTask getTaskFromExpandedList(int index) {
        return getEnabledTasks().get(index);
    }
}
