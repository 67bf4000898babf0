/*
 * One comment attached to an answer through AnswerData.commentList; every property is a non-null
 * String.
 */
package com.lansaria.clearthreadjob.models.SharedJob

data class CommentData(
    var Text: String,
    var LastUpdatedOn: String,
    var LastUpdatedBy: String,
    var ClientId: String,
    var LastUpdatedByFullName: String,
    var Id: String,
    var Name: String,
    var CreatedOn: String,
)
