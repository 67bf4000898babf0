/*
 * Looks up the locally stored instance client id for the current template, job location and user,
 * and compares it with an id received from the server; a second method accepts a shared instance
 * response.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse

class UpdateLocalInstanceEntryFromSharedJob(val myApplication: MyApplication, val sqLiteHelper: SQLiteHelper) {

    private fun updateLocalInstanceIdInDatabaseFromServer(instanceClientIdFromServer: String?){
        val instanceClientId: String = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId)

        if(instanceClientId == null || instanceClientId.isEmpty()){
        }
        else{
            // This is plain string equality, so a null id from the server counts as different from
            // any stored id.
            if(instanceClientId != instanceClientIdFromServer){
            }
        }
    }

    private fun updateCurrentInstanceTableValuesFromSharedApiResponse(sharedInstanceResponse: SharedInstanceResponse){

    }
}
