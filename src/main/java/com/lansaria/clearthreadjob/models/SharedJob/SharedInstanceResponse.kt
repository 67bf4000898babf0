/*
 * Holds one shared instance with its status, answers, comment threads and documents, as read from
 * JSON by Moshi.
 */
package com.lansaria.clearthreadjob.models.SharedJob

import com.squareup.moshi.Json

data class SharedInstanceResponse(
    @Json(name = "InstanceStatus") var statusResponse: InstanceStatusResponse,
    var Id: String?,
    var ClientId: String?,
    var TemplateId: Int?,
    var Answers: List<AnswerData>,
    var CtPostsList: List<InstanceCommentData>,
    val Documents : List<DocumentData>,
    var OriginalStartedOn : String?,
    var StartedOn: String?
)
