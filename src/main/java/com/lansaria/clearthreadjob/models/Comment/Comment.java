/*
 * One comment as exchanged with the server, linking a task and a client instance, and kept
 * Serializable so it can be passed as a whole object. Unknown keys are ignored on read.
 */
package com.lansaria.clearthreadjob.models.Comment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
    /**
     * The client-side UUID arrives under ClientId, while the server's own id is kept separately in
     * serverSentCommentId below.
     */
    @JsonProperty("ClientId")
    public UUID Id;
    @JsonProperty("Ordinal")
    public int ordinal;
    @JsonProperty("IsSent")
    public String IsSent;
    @JsonProperty("TaskId")
    public String TaskId;
    @JsonProperty("TaskNumber")
    public String TaskNumber;
    @JsonProperty("UserName")
    public String userName;
    @JsonProperty("CreatedOn")
    public String createdOn;
    @JsonProperty("ClientInstanceId")
    public UUID ClientInstanceId;
    @JsonProperty("Id")
    public String serverSentCommentId;
    @JsonProperty("Error")
    public String Error;
    @JsonProperty("Text")
    public String comment;

    /**
     * Local only: Jackson neither reads nor writes it.
     */
    @JsonIgnore
    public String templateId;
    /**
     * These two have no annotation, so Jackson reads and writes them under their field names,
     * commentId and commentAnswerId.
     */
    public UUID commentId;
    public UUID commentAnswerId;
}
