/*
 * Project and template details read from JSON, added on top of the fields it inherits from
 * Manifest.
 */
package com.lansaria.clearthreadjob.models;

import com.lansaria.clearthreadjob.models.Manifest.Manifest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Project extends Manifest {

    @JsonProperty("ProjectId")
    @JsonIgnoreProperties
    public String projectId;
    /**
     * The ProjectNumber key is stored in a field named projectManagerNumber.
     */
    @JsonProperty("ProjectNumber")
    public String projectManagerNumber;
    @JsonProperty("CustomerName")
    public String customerName;
    @JsonProperty("ProgramName")
    public String programName;
    @JsonProperty("ShortDescription")
    public String shortDescription;
    /**
     * Id parses as an int here, while JobTemplate keeps the same key as a String, so a non-numeric
     * id fails this parse.
     */
    @JsonProperty("Id")
    public int templateId;
    @JsonProperty("Name")
    public String jobName;
    @JsonProperty("LastUpdatedOn")
    public String templateLastUpdatedOn;
    @JsonProperty("ProjectManager")
    public String projectManager;
    @JsonProperty("ProjectLastUpdatedOn")
    public String projectLastUpdatedOn;
    @JsonProperty("LongDescription")
    public String longDescription;
}
