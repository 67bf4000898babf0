/*
 * Two-step contract: fetch shared instance data, delivering the Retrofit response through the
 * given MutableLiveData, then process that response.
 */
package com.lansaria.clearthreadjob.instancestatus

import androidx.lifecycle.MutableLiveData
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse
import retrofit2.Response

interface IProcessSharedInstanceData {

    fun getSharedInstanceDataFromApi(responseMutableLiveData: MutableLiveData<Response<SharedInstanceResponse>>)

    fun processSharedInstanceResponse()
}
