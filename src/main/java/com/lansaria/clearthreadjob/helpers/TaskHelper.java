package com.lansaria.clearthreadjob.helpers;

import com.lansaria.clearthreadjob.models.JobTask;

import java.util.ArrayList;

/**
 * The pages of the job being visited: the active tasks of MyApplication.allTasksMyApp that are
 * not disabled or hidden, in their order.
 */
public class TaskHelper {

    public static ArrayList<JobTask> getEnabledTasks() {
        ArrayList<JobTask> enabled = new ArrayList<>();
        MyApplication app = (MyApplication) MyApplication.getMyApp();
        for (JobTask task : app.allTasksMyApp) {
            if (Boolean.TRUE.equals(task.isActive) && !task.disableTask && !task.isMarkedHidden) {
                enabled.add(task);
            }
        }
        return enabled;
    }

    public static JobTask getTaskFromExpandedList(int index) {
        return getEnabledTasks().get(index);
    }
}
