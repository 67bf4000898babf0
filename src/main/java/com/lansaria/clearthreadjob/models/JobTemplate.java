/*
 * A job template: its flags, id, name, update times and the root list of tasks, each of which may
 * carry child tasks.
 */
package com.lansaria.clearthreadjob.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JobTemplate {

    @JsonProperty("IsActive")
    public Boolean isActive;
    @JsonProperty("IsShared")
    public Boolean isShared;
    @JsonProperty("SignatureRequired")
    public Boolean isSignatureRequired;
    /**
     * Top level of the task tree; deeper levels sit in each JobTask's subJobTasks.
     */
    @JsonProperty("Children")
    public List<JobTask> jobTasks;
    @JsonProperty("Id")
    public String templateId;
    @JsonProperty("Name")
    public String jobName;
    @JsonProperty("ProjectLastUpdatedOn")
    public String projectLastUpdatedOn;
    @JsonProperty("LastUpdatedOn")
    public String templateLastUpdatedOn;

    //Start Error Handling
    public Error apiErrors;
}
