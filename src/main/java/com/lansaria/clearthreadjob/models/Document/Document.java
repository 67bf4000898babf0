/*
 * Metadata for a document or file attached to an instance or answer, read from and written to
 * JSON, with some fields kept only on the device. It is Serializable and may hold a nested list of
 * further Document objects.
 */
package com.lansaria.clearthreadjob.models.Document;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Document implements Serializable {
    /**
     * The server's DocumentId key maps here and must be a UUID string.
     */
    @JsonProperty("DocumentId")
    public UUID Id;
    @JsonProperty("ClientInstanceId")
    public UUID ClientInstanceId;
    @JsonProperty("ClientAnswerId")
    public UUID ClientAnswerId;
    @JsonProperty("Type")
    public String Type;
    @JsonProperty("Name")
    public String Name;
    @JsonProperty("SecondaryName")
    public String SecondaryName;
    @JsonProperty("Size")
    public String Size;
    @JsonProperty("Url")
    public String Url;
    @JsonProperty("MimeType")
    public String MimeType;
    @JsonProperty("CreatedOn")
    public String CreatedOn;
    @JsonProperty("Comments")
    public String Comments;
    @JsonProperty("UserName")
    public String UserName;
    /**
     * The int fields here and below default to 0 when the JSON omits them, so 0 cannot be told
     * apart from missing.
     */
    @JsonProperty("CategoryId")
    public int CategoryId;
    @JsonProperty("TaskId")
    public String TaskId;
    @JsonProperty("TaskNumber")
    public String TaskNumber;
    @JsonProperty("DocumentTypeId")
    public int DocumentTypeId;
    @JsonProperty("Ordinal")
    public int ordinal;
    @JsonProperty("IsSent")
    public String IsSent;
    @JsonProperty("State")
    public String State;
    @JsonProperty("Zip")
    public String Zip;
    /**
     * Holds the document payload as a string; its encoding is up to whoever sets it.
     */
    @JsonProperty("Data")
    public String Data;
    @JsonProperty("AttributeId")
    public int attributeId;
    @JsonProperty("Error")
    public String Error;
    @JsonProperty("InstanceId")
    public String InstanceId;
    /**
     * The three JsonIgnore fields are device-side bookkeeping and never travel in JSON.
     */
    @JsonIgnore
    public String documentLocId;
    @JsonIgnore
    public String templateId;

    @JsonIgnore
    public String documentLocation;
    /**
     * Unannotated wrapper types: Jackson uses the field names as keys, and null means unset.
     */
    public Boolean isFlagged;
    public Integer Tag;
    /**
     * Nested documents of the same type, so one JSON object can carry a tree of documents.
     */
    public List<Document> serverInsertedDocuments;
}
