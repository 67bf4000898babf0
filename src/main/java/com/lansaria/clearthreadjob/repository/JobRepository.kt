/*
 * Passes two suspend requests through to the shared Retrofit API, each forwarding the same six
 * identifiers in order and returning the raw Response.
 */
package com.lansaria.clearthreadjob.repository

import com.lansaria.clearthreadjob.api.RetrofitInstance
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse
import retrofit2.Response

/**
 * Holds no state; every call goes through the RetrofitInstance singleton.
 */
class JobRepository(
) {
    suspend fun getInstanceStatusFromApi(
        tokenId: String, deviceId: String, appVersion: String,
        projectId: String, templateId: String, locationId: String
    ) : Response<InstanceStatusResponse> {
        // Non-2xx replies still arrive as a Response, so callers must check isSuccessful before
        // reading body.
        return RetrofitInstance.api.getInstancePercentCompleteStatus(tokenId, deviceId, appVersion,
            projectId, templateId, locationId)
    }

    suspend fun getSharedInstanceFromApi(
        tokenId: String, deviceId: String, appVersion: String,
        projectId: String, templateId: String, locationId: String
    ) : Response<SharedInstanceResponse> {
        return RetrofitInstance.api.getSharedInstance(tokenId, deviceId, appVersion,
            projectId, templateId, locationId)
    }

}
