/*
 * A job instance as a whole: its answers, server and client ids, dates, location, template and
 * project links, and several string status flags, mapped to JSON and Serializable. Equality rests
 * only on the client UUID, so collections that call equals, such as List.contains or indexOf,
 * match instances by that id.
 */
package com.lansaria.clearthreadjob.models.JobInstance;

import com.lansaria.clearthreadjob.models.Comment.Comment;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JobInstance implements Serializable {

    /**
     * Each answer is parsed with Answer's mapping; null if the key is missing.
     */
    @JsonProperty("Answers")
    public List<Answer> instanceAnswers;
    @JsonProperty("Id")
    public String serverId;
    @JsonProperty("ClientId")
    public UUID instanceClientId;
    @JsonProperty("StartedOn")
    public String instanceStartDate;
    @JsonProperty("CompletedOn")
    public String instanceCompleteDate;
    /**
     * Status flags are held as strings, not booleans, so checks compare text values.
     */
    @JsonProperty("instanceIsComplete")
    public String instanceIsComplete;
    @JsonProperty("instanceIsSent")
    public String instanceIsSent;
    @JsonProperty("instanceSentDate")
    public String instanceSentDate;
    @JsonProperty("EndDate")
    public String instanceEndDate;
    @JsonProperty("LocationId")
    public String instanceLocationId;
    @JsonProperty("TemplateId")
    public String instanceTemplateId;
    @JsonProperty("JobUser")
    public String instanceJobUser;
    @JsonProperty("JobName")
    public String instanceJobName;
    @JsonProperty("ShowInTransmit")
    public String instanceShowInTransmit;
    @JsonProperty("ProjectID")
    public String instanceProjectId;
    /**
     * No annotation, so Jackson reads and writes it under the key instanceErrorCode.
     */
    public String instanceErrorCode;
    @JsonProperty("NationalStoreNumber")
    public String instanceNationalStoreNum;
    @JsonProperty("DocumentCount")
    public String instanceDocumentCount;
    @JsonProperty("Address")
    public String Address;
    @JsonProperty("SendFinalize")
    public String instanceSendFinalized;
    @JsonProperty("instanceSendEverInitiated")
    public String instanceSendEverInitiated;
    @JsonProperty("instanceIsSentForProcessing")
    public String instanceIsSentForProcessing;
    @JsonProperty("State")
    public String instanceState;

    /**
     * These five flags are unannotated and use their field names as JSON keys.
     */
    public String showInRed;
    public String sendStatus;
    public String showDownloadServerPhotos;
    public String flagged;
    public String sendIncomplete;
    @JsonProperty("CtPostsList")
    public ArrayList<Comment> ctPostsList;

    /**
     * Compares the string forms of the two client UUIDs; obj must be a JobInstance and both
     * instanceClientId values must be non-null, since the cast and toString calls assume them.
     */
    @Override
    public boolean equals(final Object obj) {
        if (((JobInstance)obj).instanceClientId.toString().equals(instanceClientId.toString())) {
            return true;
        }
        return false;
    }
}
