/*
 * Holds an instance's completion status; every field is nullable, so the data may leave any of
 * them out.
 */
package com.lansaria.clearthreadjob.models.SharedJob

data class InstanceStatusResponse(

    var InstanceId: Int?,
    var CompletedDate: String?,
    val PercentageComplete: Int?,
    var LastUpdatedBy: String?,
    var LastUpdatedDate: String?,
    var IsSignaturePresent: Boolean?,
    var IsAlreadyCompleted: Boolean?
)
