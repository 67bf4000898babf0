/*
 * Turns an instance status Retrofit response into a Resource and stores percent progress as a side
 * effect. handleInstanceStatusResponse builds a ProcessInstanceStatusResponse, whose constructor
 * writes to the database. That processor gets its application, template and location from
 * GetInstancePercentStatusFromApi, not from this object's own fields.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.api.Resource
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse
import retrofit2.Response

class InitiateCallToGetPercentStatus(
    val myApp: MyApplication,
    projectId: String,
    templateId: String,
    locationId: String
) {
    var projectId: String = projectId
    var templateId: String = templateId
    var locationId: String = locationId

    private fun handleInstanceStatusResponse(response: Response<InstanceStatusResponse>): Resource<InstanceStatusResponse> {
        if (response.isSuccessful) {
            response.body()?.let { resultResponse ->
                val myApplication = GetInstancePercentStatusFromApi.myApplication
                val templateId = GetInstancePercentStatusFromApi.templateId
                val locationId = GetInstancePercentStatusFromApi.locationId
                // Constructing the processor stores the percent status right away
                ProcessInstanceStatusResponse(resultResponse, myApplication, templateId, locationId)
                return Resource.Success(resultResponse)
            }
        }
        // Reached for a failed call and for a successful call with a null body; both return the
        // HTTP status message as the error.
        return Resource.Error(response.message())
    }


}
