/*
 * A plain holder for a job task and related sub-task strings, kept across configuration changes by
 * ViewModel, with no logic.
 */
package com.lansaria.clearthreadjob.viewmodel;

import androidx.lifecycle.ViewModel;

import com.lansaria.clearthreadjob.models.JobTask;

public class SubTaskViewModel extends ViewModel {

    public JobTask jobTask;
    public String totalSubTaskNumFrag;
    public String startCheck;
    public String endCheck;
    public String jobInstanceIdSubTask;
    public String answerUUID;

}
