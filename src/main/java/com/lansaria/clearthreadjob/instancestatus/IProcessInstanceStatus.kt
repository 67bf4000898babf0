/*
 * Handles an instance status differently depending on whether it carries a completed date.
 */
package com.lansaria.clearthreadjob.instancestatus

interface IProcessInstanceStatus {

    fun processInstanceWithOutCompletedDate()

    fun processInstanceWithCompletedDate()
}
