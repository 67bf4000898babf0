/*
 * One task or question in a job template, with its text, data type, validation hints and flags,
 * mapped from JSON. Tasks nest through Children into a tree, and three local booleans track UI
 * state.
 */
package com.lansaria.clearthreadjob.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class JobTask implements Serializable {

    @JsonProperty("ParentID")
    public int parentId;
    @JsonProperty("Id")
    public String id;
    @JsonProperty("UnitId")
    public Integer unitId;
    @JsonProperty("QNo")
    public String qNo;
    /**
     * The Name key holds the question text, stored as qText.
     */
    @JsonProperty("Name")
    public String qText;
    @JsonProperty("IsActive")
    public Boolean isActive;
    @JsonProperty("Required")
    public Boolean isRequired;
    @JsonProperty("IsPanoramic")
    public Boolean isPanoramic;
    /**
     * Child tasks of the same type, so a template's tasks form a tree of any depth.
     */
    @JsonProperty("Children")
    public List<JobTask> subJobTasks;
    @JsonProperty("Ordinal")
    public String ordinal;
    /**
     * Starts as "0" and keeps that value when the JSON has no SetNumber key.
     */
    @JsonProperty("SetNumber")
    public String setNumber ="0";

    @JsonProperty("DataType")
    public String dataTypeText;
    @JsonProperty("DataTypeId")
    public String dataTypeId;
    @JsonProperty("LongDescription")
    public String longDescription = null;
    @JsonProperty("PhotoRequired")
    public Boolean photoRequired;
    @JsonProperty("ShortDescription")
    public String shortDescription;
    @JsonProperty("AllowNA")
    public Boolean allowNA;
    @JsonProperty("Unit")
    public String unit;
    @JsonProperty("Accuracy")
    public Integer accuracyId;
    @JsonProperty("Regex")
    public String regex;
    @JsonProperty("DocumentTypeId")
    public Integer documentTypeId;
    /**
     * Local state, default false, with no annotation, so Jackson uses the field names as keys.
     */
    public boolean originalState = false;
    public boolean disableTask = false;
    public boolean isMarkedHidden = false;
}
