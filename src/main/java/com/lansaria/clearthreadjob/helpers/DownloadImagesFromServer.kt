/*
 * On each construction, runs getPhotosFromServer, which launches a coroutine in GlobalScope that
 * is not tied to any lifecycle. The class never assigns response.
 */
package com.lansaria.clearthreadjob.helpers

import com.lansaria.clearthreadjob.repository.JobRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

class DownloadImagesFromServer {

    val jobRepository = JobRepository()
    lateinit var  response : Response<Any>
    init {
        getPhotosFromServer()
    }

    // Launches an empty coroutine; nothing is downloaded yet
    private fun getPhotosFromServer(): Job = GlobalScope.launch {
    }
}
