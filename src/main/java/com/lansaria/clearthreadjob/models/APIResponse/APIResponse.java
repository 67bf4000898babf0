/*
 * Plain data holder that Jackson fills from a server reply, carrying counts, timestamps,
 * identifiers, an error block and the answers list. Keys the reply has but the class lacks are
 * dropped rather than failing the parse, and most values stay as strings for the caller to
 * interpret.
 */
package com.lansaria.clearthreadjob.models.APIResponse;

import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIResponse {
    @JsonProperty("DocumentCount")
    public String DocumentCount;
    @JsonProperty("DiscrepancyDefinitionCount")
    public String DiscrepancyDefinitionCount;
    @JsonProperty("DiscrepancyOccurranceCount")
    public String DiscrepancyOccurranceCount;
    @JsonProperty("DiscrepancyPercentage")
    public String DiscrepancyPercentage;
    @JsonProperty("Comments")
    public String Comments;
    @JsonProperty("CompletedOn")
    public String CompletedOn;
    /**
     * A primitive, so a reply without this key leaves it false rather than null.
     */
    @JsonProperty("IsApproved")
    public boolean IsApproved;
    @JsonProperty("Id")
    public String Id;
    @JsonProperty("TransactionId")
    public String TransactionId;
    @JsonProperty("StartedOn")
    public String StartedOn;
    /**
     * The server's ClientId key lands in a field named Identifier and must parse as a UUID string,
     * or deserialization fails.
     */
    @JsonProperty("ClientId")
    public UUID Identifier;
    @JsonProperty("Flagged")
    public String Flagged;
    @JsonProperty("SeverityId")
    public String SeverityId;
    @JsonProperty("RequestedActionType")
    public String RequestedActionType;
    @JsonProperty("AuthorizedUserName")
    public String AuthorizedUserName;
    @JsonProperty("DeviceId")
    public String DeviceId;
    @JsonProperty("UserId")
    public String UserId;
    @JsonProperty("TemplateId")
    public String TemplateId;
    /**
     * Unannotated public field, so Jackson binds it under its own name, Error, to the nested error
     * type in this package.
     */
    public Error Error;
    @JsonProperty("TemplateName")
    public String TemplateName;
    @JsonProperty("UserName")
    public String UserName;
    @JsonProperty("LocationId")
    public String LocationId;


    /**
     * Each element is parsed with Answer's own mapping; the list stays null if the key is absent.
     */
    @JsonProperty("Answers")
    public List<Answer> instanceAnswers;
}
