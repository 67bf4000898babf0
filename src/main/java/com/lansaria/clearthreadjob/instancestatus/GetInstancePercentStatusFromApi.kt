/*
 * Fetches an instance's percent-complete status off the main thread and posts the Retrofit
 * response into a LiveData that the caller supplies. getStatus stores the six request values in
 * companion-level lateinit fields and then launches a coroutine on Dispatchers.IO. That coroutine
 * calls safeInstanceStatusCall, which reads those fields and passes them to JobRepository. Because
 * the fields are shared by all callers, each request uses whatever values they hold when its
 * coroutine runs.
 */
package com.lansaria.clearthreadjob.instancestatus

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.instancestatus.CompanionClass.Companion.TAG
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse
import com.lansaria.clearthreadjob.repository.JobRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response

class GetInstancePercentStatusFromApi (val myApp: MyApplication,
                                       ){

    companion object          {
        val myApplication = MyApplication()
        val jobRepository = JobRepository()
        lateinit var tokenId: String
        lateinit var deviceId: String
        lateinit var projectId: String
        lateinit var templateId: String
        lateinit var locationId: String
        lateinit var appVersion: String
        lateinit var response : Response<InstanceStatusResponse>

        /**
         * The lateinit fields are assigned only here, and this runs before any launch, so
         * safeInstanceStatusCall never reads them uninitialized.
         */
        fun getStatus(tId : String, dId: String, vId: String, proId: String, tempId: String, locId: String,
                      responseMutableLiveData: MutableLiveData<Response<InstanceStatusResponse>>
                      ) {
            tokenId = tId
            deviceId = dId
            appVersion = vId
            projectId = proId
            templateId = tempId

            locationId = locId
            getInstanceStatus(responseMutableLiveData)
        }

        /**
         * Returns the launched Job at once without waiting; the result reaches the caller only
         * through the LiveData.
         */
        private fun getInstanceStatus(responseMutableLiveData: MutableLiveData<Response<InstanceStatusResponse>>) = GlobalScope.launch(Dispatchers.IO) {
            Log.i(TAG, "getInstanceStatus: called" )
            safeInstanceStatusCall(responseMutableLiveData)
        }

        private suspend fun safeInstanceStatusCall(responseMutableLiveData: MutableLiveData<Response<InstanceStatusResponse>>) {
            Log.i(TAG, "safeInstanceStatusCall: called" )
            try {
                response = jobRepository.getInstanceStatusFromApi(tokenId, deviceId, appVersion, projectId, templateId, locationId)
                // postValue is used because this runs on an IO thread. Error HTTP statuses are
                // posted unchanged, since the Response is not unwrapped.
                responseMutableLiveData.postValue(response)
            } catch (t: Throwable) {
                // Only Exception subclasses are logged, and any other Throwable is swallowed. In
                // both cases nothing is posted, so observers get no update when a call fails.
                when(t) {
                    is Exception -> {
                        Log.i(TAG, "safeInstanceStatusCall: ${t.localizedMessage}")
                    }
                }
            }
        }

        /**
         * Returns true only if the active network has Wi-Fi, cellular or Ethernet transport. It
         * returns false when there is no active network or when its capabilities are null.
         */
        private fun hasInternetConnection(): Boolean {
            val connectivityManager = myApplication.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(
                activeNetwork
            ) ?: return false
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        }
    }


}
