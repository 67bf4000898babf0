/*
 * Server report on a job instance: whether it was already completed, when and by whom it was last
 * updated, and how far along it is.
 */
package com.lansaria.clearthreadjob.models.JobInstance;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IncompleteInstanceStatus {
    @JsonProperty("InstanceId")
    public String instanceId;

    @JsonProperty("IsAlreadyCompleted")
    public boolean isAlreadyCompleted;

    @JsonProperty("LastUpdatedDate")
    public String lastUpdatedDate;

    @JsonProperty("LastUpdatedBy")
    public String lastUpdatedBy;

    /**
     * Primitive int, so an absent PercentageComplete reads as 0.
     */
    @JsonProperty("PercentageComplete")
    public int percentageComplete;

    @JsonProperty("CompletedDate")
    public String completedDate;


}
