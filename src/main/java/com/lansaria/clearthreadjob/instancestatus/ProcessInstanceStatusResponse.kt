/*
 * Stores an instance's completion percentage in the local SQLite database when the server reports
 * no completed date. Work starts in init, so constructing the object performs the write. The
 * template id, location id and the application's user id select the local instance id, which keys
 * the stored percentage.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.SharedJob.InstanceStatusResponse

class ProcessInstanceStatusResponse(
    val instanceStatusResponse: InstanceStatusResponse,
    val myApplication: MyApplication,
    val templateId: String,
    val locationId: String
): IProcessInstanceStatus {
    /**
     * Declared above init so it is already set when init calls processInstancePercentStatus.
     */
    val sqLiteHelper = SQLiteHelper(myApplication)

    init {
        processInstancePercentStatus()
    }

    fun processInstancePercentStatus() {
        if (instanceStatusResponse.CompletedDate.isNullOrBlank()) {
            processInstanceWithOutCompletedDate()
        } else {
            processInstanceWithCompletedDate()
        }
    }

    override fun processInstanceWithOutCompletedDate() {
        val instanceIdFromDb = getInstanceIdFromDB()
        saveInstancePercentCompleteValueToDB(instanceIdFromDb)
    }

    override fun processInstanceWithCompletedDate() {
        //No op, current instance is already completed
    }

    private fun getInstanceIdFromDB(): String =
        sqLiteHelper.getInstanceClientId(templateId, locationId, myApplication.userId)

    /**
     * PercentageComplete must be non-null here, or !! throws NullPointerException.
     */
    private fun saveInstancePercentCompleteValueToDB(instanceId: String) = sqLiteHelper.setInstancePercent(myApplication.userId,
        instanceId, instanceStatusResponse.PercentageComplete!!)

}
