/*
 * Holds one incomplete job instance: its name, project and location ids, temporary and instance
 * ids, error code and completion percentage, plus a selection flag. The full constructor starts
 * each entry unselected. projectNumber is set only through its setter, and projectId only through
 * the constructor.
 */
package com.lansaria.clearthreadjob.models.StartJob;

/**
 * POJO class to hold information about an incomplete Job
 */
public class IncompleteJobList {

    private String jobName;
    private String projectNumber;
    private String projectId;
    private String locationId;
    private String tempId;
    /**
     * Package-private, so other classes in this package can read or write it directly as well as
     * through setSelected and getSelected.
     */
    boolean selected;
    private String jobInstanceId;
    private String errorCode;

    private int percentComplete;


    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public IncompleteJobList() {
    }

    /**
     * jobName and locationId are dereferenced with toString, so a null for either throws
     * NullPointerException, while the other strings may be null.
     */
    public IncompleteJobList(String jobName, String projectId, String locationId, String tempId, String jobInstanceId, String errorCode, int percentComplete) {
        this.jobName = jobName.toString();
        this.projectId = projectId;
        this.locationId = locationId.toString();
        this.tempId = tempId;
        this.selected = false;
        this.jobInstanceId = jobInstanceId;
        this.errorCode = errorCode;
        this.percentComplete = percentComplete;
    }


    /**
     * Returns the job's title
     * @return String jobName
     */
    public String getTitle() {
        return jobName;
    }

    /**
     * Sets the job's name
     * @param newJobName the new name of the job instance
     */
    public void setTitle(String newJobName) {
        this.jobName = newJobName;
    }


    /**
     * Sets the job's project number
     * @param projectNumber the new project number
     */
    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }


    /**
     * Returns the job's project number
     * @return String projectNumber
     */
    public String getProjectNumber() {
        // Stays null unless setProjectNumber was called, since no constructor sets it.
        return projectNumber;
    }

    /**
     * No setter exists, so this is fixed at construction, and it is null after the no-argument
     * constructor.
     */
    public String getProjectId() {
        return projectId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setJobInstanceId(String jobInstanceId) { this.jobInstanceId = jobInstanceId; }

    public String getJobInstanceId() { return this.jobInstanceId; }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

    public String getErrorCode() { return this.errorCode; }
}
