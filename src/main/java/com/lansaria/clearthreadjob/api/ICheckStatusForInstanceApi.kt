/*
 * Declares the Retrofit endpoints for reading a shared instance and its percent-complete status.
 * Each call sends the token, device and app version as headers and the project, template and
 * location ids as query parameters, and returns the raw Response so callers can inspect the status
 * code.
 */
package com.lansaria.clearthreadjob.api

import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ICheckStatusForInstanceApi {
    /**
     * Both paths end in a fixed 0 segment; the instance is picked by the query parameters.
     */
    @GET("/api/instance/SharedInstance/0")
    suspend fun getSharedInstance(@Header("authorization")token: String,
                                  @Header("Device") deviceId: String,
                                  @Header("version") appVersion : String,
                                  @Query("projectid") projectId : String,
                                  @Query("templateid") templateId: String,
                                  @Query("locationid") locationId: String ) : Response<SharedInstanceResponse>

    /**
     * Same headers and query parameters as getSharedInstance, but the body is parsed as
     * InstanceStatusResponse.
     */
    @GET("/api/instance/status/0")
    suspend fun getInstancePercentCompleteStatus(@Header("authorization")token: String,
                                                 @Header("Device") deviceId: String,
                                                 @Header("version") appVersion : String,
                                                 @Query("projectid") projectId : String,
                                                 @Query("templateid") templateId: String,
                                                 @Query("locationid") locationId: String ) : Response<InstanceStatusResponse>
}
