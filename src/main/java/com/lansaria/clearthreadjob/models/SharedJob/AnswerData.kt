/*
 * Moshi model of one answer in a shared job response. @Json maps server keys such as ClientId and
 * Start onto Kotlin names. Unannotated properties like Id and Value keep their own names as keys.
 */
package com.lansaria.clearthreadjob.models.SharedJob

import com.squareup.moshi.Json

data class AnswerData(
    var Id: String?,
    @Json(name = "ClientId")var jobAnswerId: String?,
    @Json(name = "QuestionId")var questionId: Int?,
    var Value: String?,
    var answerQNo: String?,

    @Json(name = "Start")var startDate: String?,
    @Json(name = "OriginalStart")var originalStart: String?,
    @Json(name = "End")var endDate: String?,
    @Json(name = "OriginalEnd")var originalEnd: String?,

    @Json(name = "CommentList")var commentList: List<CommentData>,

    @Json(name = "Documents")var documentList: List<DocumentData>,
    @Json(name = "DocumentCount")var documentCount: Int?
)
