/*
 * Holds job identity and request credentials in public fields that the caller fills in, and
 * exposes two LiveData streams backed by API helpers. Each public getter creates its
 * MutableLiveData on first use, then calls a private loader that passes the fields and that
 * LiveData to a companion helper. The fields must be set before a getter is called. If the
 * location, temp or project id is null, no request is made and the LiveData keeps whatever value
 * it had. Every getter call starts a new request.
 */
package com.lansaria.clearthreadjob.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lansaria.clearthreadjob.instancestatus.GetInstancePercentStatusFromApi;
import com.lansaria.clearthreadjob.instancestatus.GetSharedInstanceDataFromApi;
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse;
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse;

import retrofit2.Response;

public class JobVisitViewModel extends ViewModel {

    /**
     * Credentials and client details passed unchanged to both API helpers.
     */
    public String tokenData;
    public String deviceId;
    public String appVersion;
    public String jobLocationId;
    public String jobTempId;
    public String jobProjId;
    public String jobName;
    public String jobAddressFirstLine;
    public String jobAddressSecondLine;
    public String jobLatLong;
    public String jobStoreNum;

    private MutableLiveData<Response<InstanceStatusResponse>> instanceStatusResponseMutableLiveData;
    private MutableLiveData<Response<SharedInstanceResponse>> sharedInstanceResponseMutableLiveData;

    public JobVisitViewModel() {
    }

    /**
     * Instance Status
     * @return MutableLiveData<Response<InstanceStatusResponse>>
     */
    public MutableLiveData<Response<InstanceStatusResponse>> getInstanceStatusResponse() {
        // The LiveData is created once and then reused, so observers attached after an earlier
        // call keep receiving later results.
        if (instanceStatusResponseMutableLiveData == null) {
            instanceStatusResponseMutableLiveData = new MutableLiveData<>();
        }

        // This runs on every call, even when the LiveData already holds a response, so calling the
        // getter repeatedly repeats the network request.
        getInstanceStatusFromApi();

        return instanceStatusResponseMutableLiveData;
    }

    /**
     * Instance Status from Api
     */
    private MutableLiveData<Response<InstanceStatusResponse>> getInstanceStatusFromApi() {

        // load from API
        if (jobLocationId != null && jobTempId != null && jobProjId != null) {
            // The ids are passed in project, temp, location order, which is the reverse of the
            // null check above, so the order must match the helper's parameters.
            GetInstancePercentStatusFromApi.Companion.getStatus(tokenData, deviceId, appVersion, jobProjId, jobTempId, jobLocationId, instanceStatusResponseMutableLiveData);
        }

        return instanceStatusResponseMutableLiveData;
    }

    /**
     * Shared Instance
     * @return MutableLiveData<Response<SharedInstanceResponse>>
     */
    public MutableLiveData<Response<SharedInstanceResponse>> getSharedInstanceResponse() {
        if (sharedInstanceResponseMutableLiveData == null) {
            sharedInstanceResponseMutableLiveData = new MutableLiveData<>();
        }

        // As with the status getter, each call triggers a fresh fetch into the same LiveData.
        getSharedInstanceStatusFromApi();

        return sharedInstanceResponseMutableLiveData;
    }

    /**
     * Shared Instance from Api
     */
    private MutableLiveData<Response<SharedInstanceResponse>> getSharedInstanceStatusFromApi() {

        // load from API
        if (jobLocationId != null && jobTempId != null && jobProjId != null) {
            GetSharedInstanceDataFromApi.Companion.getStatus(tokenData, deviceId, appVersion, jobProjId, jobTempId, jobLocationId, sharedInstanceResponseMutableLiveData);
        }

        return sharedInstanceResponseMutableLiveData;
    }

}
