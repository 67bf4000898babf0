/*
 * Decides whether the server's last-updated timestamp for an instance is later than the one stored
 * locally for the current user, project, template and location. isLastUpdatedDateGreaterOnServer
 * reads the local value through SQLiteHelper, parses both strings with one pattern and compares
 * them.
 */
package com.lansaria.clearthreadjob.instancestatus

import android.icu.text.SimpleDateFormat
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication

class GetLocalLastUpdatedDateAndCompareToServer (val sqLiteHelper: SQLiteHelper,
                                                 val myApplication: MyApplication,
                                                 val instanceLastUpdatedDateServer: String,
                                                 val projectId: String,
                                                 val templateId: String,
                                                 val locationId: String
                                                 ) {

    private fun getLocalLastUpdatedDate()  : String {
        val instanceLastUpdatedDate = sqLiteHelper.getInstanceLastUpdatedDate(myApplication.userId, projectId, templateId, locationId)
        return instanceLastUpdatedDate
    }

    fun isLastUpdatedDateGreaterOnServer(): Boolean {

         // Defaults to true, so a blank local or server date counts as the server being newer.
         var  isServerGreater = true
         // Both strings must match this pattern, with milliseconds and a numeric zone offset, or
         // parse throws.
         val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

        val localLastUpdatedDate = getLocalLastUpdatedDate()

        if(localLastUpdatedDate.isNotBlank() && instanceLastUpdatedDateServer.isNotBlank()) {
           val localDateConverted = formatter.parse(localLastUpdatedDate)
            val instanceLastUpdatedDateServerConverted = formatter.parse(instanceLastUpdatedDateServer)
            // after is strict, so equal timestamps return false.
            isServerGreater = instanceLastUpdatedDateServerConverted.after(localDateConverted)
        }


        return isServerGreater
    }

}
