/*
 * Fetches shared instance data on a background coroutine and posts a successful Retrofit response
 * to the caller's MutableLiveData. getStatus stores the six request parameters in companion
 * fields, then getSharedInstanceDataFromApi launches on Dispatchers.IO, and getSharedInstanceCall
 * reads those fields to call JobRepository. All state lives in the companion object, so every
 * caller shares it and each getStatus call overwrites the previous values.
 */
package com.lansaria.clearthreadjob.instancestatus

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse
import com.lansaria.clearthreadjob.repository.JobRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

class GetSharedInstanceDataFromApi {
    companion object {
        val jobRepository = JobRepository()

        /**
         * Filled by getStatus and read inside getSharedInstanceCall's try block.
         */
        lateinit var tokenId: String
        lateinit var appVersion: String
        lateinit var deviceId: String
        lateinit var projectId: String
        lateinit var templateId: String
        lateinit var locationId: String

        /**
         * Holds the last response received, shared across all calls.
         */
        lateinit var response: Response<SharedInstanceResponse>

        fun getStatus(
            tId: String,
            dId: String,
            vId: String,
            proId:String,
            tempId: String,
            locId: String,
            responseMutableLiveData: MutableLiveData<Response<SharedInstanceResponse>>
        ) {
            tokenId = tId
            deviceId = dId
            appVersion = vId
            projectId = proId
            templateId = tempId
            locationId = locId
            getSharedInstanceDataFromApi(responseMutableLiveData)
        }

        fun getSharedInstanceDataFromApi(responseMutableLiveData: MutableLiveData<Response<SharedInstanceResponse>>): Job =
            GlobalScope.launch(Dispatchers.IO) {
                Log.i("DavacoClearthreadJob", "safeInstanceStatusCall: called")
                getSharedInstanceCall(responseMutableLiveData)
            }

        private suspend fun getSharedInstanceCall(responseMutableLiveData: MutableLiveData<Response<SharedInstanceResponse>>) {
            Log.i("DavacoClearthreadJob","safeInstanceStatusCall: called")
            try {
                response = jobRepository.getSharedInstanceFromApi(tokenId,deviceId,appVersion,projectId,templateId,locationId)

                // An unsuccessful response is neither posted nor logged, so observers see no new
                // value.
                if (response.isSuccessful) {
                    Log.i("DavacoClearthreadJob","safeInstanceStatusCall: response $response")
                    responseMutableLiveData.postValue(response)
                }
            }catch (t: Throwable) {
                // Only Exception subclasses are logged; other Throwables are caught and dropped
                // without output.
                when(t) {
                    is Exception -> {
                        Log.i("DavacoClearthreadJob","safeInstanceStatusCall message: ${t.message}")
                    }
                }
            }
        }
        fun processSharedInstanceResponse() {
            TODO("Not yet implemented")
        }
    }
}
