/*
 * Holds the log tag that the percent-status fetcher imports as TAG.
 */
package com.lansaria.clearthreadjob.instancestatus

class CompanionClass {
    companion object {
        const val TAG = "DavacoClearthreadJob"
    }
}
