package com.lansaria.clearthreadjob.models.StartJob;

/**
 * POJO class to hold information about a Job
 */
public class JobList {

    private String jobName;
    private String projectNumberAndProjectId;

    public JobList() {
    }

    /**
     * Both arguments are converted with toString, so neither may be null; the empty constructor
     * leaves both fields null.
     */
    public JobList(Object jobName, Object projectNumberAndProjectId) {
        this.jobName = jobName.toString();
        this.projectNumberAndProjectId = projectNumberAndProjectId.toString();
    }


    /**
     * Returns the job's title
     * @return String jobName
     */
    public String getTitle() {
        return jobName;
    }

    /**
     * Sets the job's title
     *
     */
    public void setTitle(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Returns the job's projectNumberAndProjectId
     * @return String projectNumberAndProjectId
     */
    public String getProjectNumberAndProjectId() {
        return projectNumberAndProjectId;
    }
}
