/*
 * Holds the text, numbering, photo count and flags of one task entry in a job navigation menu. The
 * full constructor accepts loosely typed values and turns each into a string, apart from the photo
 * count and the booleans. Afterwards the getters only read these fields, and taskText is the only
 * field a setter changes.
 */
package com.lansaria.clearthreadjob.models.JobNavigation;

public class JobNavigationMenu {
    private String taskText;
    private String taskNumber;
    private int takenPhotoNum;
    private String qId;
    private String setNumber;
    private boolean disabledTask;
    private boolean isTaskRequired;
    private boolean isPhotoRequired;
    private boolean isSelected;
    private String taskDataTypeId;
    private static final String TAG = "JobNavigationMenu";
    public JobNavigationMenu() {}

    /**
     * Every Object argument except takenPhotoNum is converted with toString, so a null in any of
     * them throws NullPointerException.
     */
    public JobNavigationMenu(Object taskText, Object taskNumber, Object takenPhotoNum, Object qId, Object setNumber, boolean disabledTask, boolean isTaskRequired, boolean isPhotoRequired, boolean isSelected, Object taskDataTypeID) {
        this.taskText = taskText.toString();
        this.taskNumber = taskNumber.toString();
        try {
            // Only an Integer passes this cast. A Long or String throws ClassCastException, and
            // null throws NullPointerException on unboxing. Both are caught below, so the count
            // stays 0.
            this.takenPhotoNum = (Integer) takenPhotoNum;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.qId = qId.toString();
        this.setNumber = setNumber.toString();
        this.disabledTask = disabledTask;
        this.isTaskRequired = isTaskRequired;
        this.isPhotoRequired = isPhotoRequired;
        this.isSelected = isSelected;
        this.taskDataTypeId = taskDataTypeID.toString();
    }


    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String txt) {
        this.taskText = txt;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public String getqId() {
        return qId;
    }

    public String getSetNumber() {
        return setNumber;
    }

    public boolean getIsDisableTask() {
        return disabledTask;
    }

    public boolean getIsTaskRequired() {
        return isTaskRequired;
    }

    public boolean getIsPhotoRequired() {
        return isPhotoRequired;
    }

    public boolean getItemSelected() {
        return isSelected;
    }

    /**
     * Returns 0 when the constructor's photo count was not an Integer, or when the no-argument
     * constructor was used.
     */
    public int getPhotoNum() {
        return takenPhotoNum;
    }

    public String getTaskDataTypeId() {
        return taskDataTypeId;
    }

    public boolean setItemSelected(boolean value) {
        return value;
    }
}
