/*
 * Hands out one Retrofit API client, rebuilt inside a synchronized getter whenever the server name
 * from the application object differs from the one it was built for.
 */
package com.lansaria.clearthreadjob.api

import com.lansaria.clearthreadjob.helpers.MyApplication
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The shared-instance API at the app's server, built again when the server setting changes.
 */
object RetrofitInstance {
    private var host: String? = null
    private var service: ICheckStatusForInstanceApi? = null

    val api: ICheckStatusForInstanceApi
        @Synchronized get() {
            val current = (MyApplication.getMyApp() as MyApplication).GetServerName("")
            // Checked on each access, so a changed server takes effect on the next call; callers
            // still holding an old instance keep the old host.
            if (service == null || host != current) {
                host = current
                // The base URL ends in a slash because Retrofit rejects one that does not.
                service = Retrofit.Builder()
                    .baseUrl("https://$current/")
                    .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                    .build()
                    .create(ICheckStatusForInstanceApi::class.java)
            }
            return service!!
        }
}
