/*
 * Maps a JSON manifest onto public fields, each bound by its @JsonProperty key, including a list
 * of approved project templates and an error entry.
 */
package com.lansaria.clearthreadjob.models.Manifest;

import com.lansaria.clearthreadjob.models.Project;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Manifest {
    @JsonProperty("AetExpirationDate")
    public String aetExpirationDate;

    @JsonProperty("AppUrl")
    public String appUrl;

    @JsonProperty("ApprovedTemplates")
    public List<Project> approvedTemplates;

    /**
     * Primitive ints such as this one and minWorkDistance stay 0 when the JSON leaves them out,
     * while the Boolean isUpdateRequired stays null.
     */
    @JsonProperty("BackupInterval")
    public int backupInterval;

    @JsonProperty("Error")
    public Error errors;

    @JsonProperty("HelpDeskEmail")
    public String helpDeskEmail;

    @JsonProperty("HelpDeskNumber")
    public String helpDeskNumber;

    @JsonProperty("IsUpdateRequired")
    public Boolean isUpdateRequired;

    @JsonProperty("LastUpdatedOn")
    public String lastUpdatedOn;

    @JsonProperty("MinWorkDistance")
    public int minWorkDistance;

    @JsonProperty("ReportInterval")
    public String ReportInterval;

    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("Version")
    public String version;
}
