/*
 * Holds one comment with its replies; each reply is the same type, so a thread can nest to any
 * depth.
 */
package com.lansaria.clearthreadjob.models.SharedJob

data class InstanceCommentData(
    var Id: String,
    var CreatedOn: String,
    var Creator: String,
    var LastUpdatedBy: String,
    var Updator: String,
    var LastUpdatedOn: String,
    var Text: String,
    var ClientId: String,
    var Replies: List<InstanceCommentData>
)
