/*
 * One answer to a task within a job instance, with its value, timing, comments and attached
 * documents, mapped to server JSON and usable as a Serializable extra. Unknown keys are ignored on
 * read.
 */
package com.lansaria.clearthreadjob.models.JobInstance;

import com.lansaria.clearthreadjob.models.Comment.Comment;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Serializable{

    /**
     * ClientId is held as a plain String here, unlike the UUID typed fields in Comment and
     * Document.
     */
    @JsonProperty("ClientId")
    public String jobAnswerId;
    @JsonProperty("Start")
    public String startDate;
    @JsonProperty("End")
    public String endDate;
    @JsonProperty("Value")
    public String Value;
    @JsonProperty("QNo")
    public String answerQNo;
    @JsonProperty("DocumentCount")
    public int documentCount;
    @JsonProperty("QuestionId")
    public int questionId;
    @JsonProperty("Comments")
    public String Comments;
    @JsonProperty("CommentList")
    public List<Comment> commentList;
    @JsonProperty("SetNumber")
    public String setNumber;

    /**
     * Boolean wrappers, so an omitted Flagged or IsSkipped stays null instead of false.
     */
    @JsonProperty("Flagged")
    public Boolean isFlagged;
    @JsonProperty("IsSkipped")
    public Boolean isSkipped;

    /**
     * The fields from here down have no JsonProperty, so Jackson uses their field names as keys;
     * int ones default to 0.
     */
    public String isAnswerComplete;
    public String checkIfUpdatedAnswerIsSentToServer;

    public int jobId;

    /**
     * Documents tied to this answer, kept beside documentCount, which is read from JSON
     * independently.
     */
    public List<Document> answerObjectDocumentList;

    public int parentId;

    public String startCheck;
    public String endCheck;

    public String instanceClientId;

    public String dataType;

    public int locationId;

}
