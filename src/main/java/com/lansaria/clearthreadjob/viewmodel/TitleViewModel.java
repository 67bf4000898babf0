/*
 * A plain holder for a job task, a task count string, an instance id and an answer UUID, with no
 * behaviour.
 */
package com.lansaria.clearthreadjob.viewmodel;

import androidx.lifecycle.ViewModel;

import com.lansaria.clearthreadjob.models.JobTask;

public class TitleViewModel extends ViewModel {

    public JobTask jobTask;
    public String totalTaskNumTitleFrag;
    public String jobInstanceIdTitle;
    public String answerUUID;

}
