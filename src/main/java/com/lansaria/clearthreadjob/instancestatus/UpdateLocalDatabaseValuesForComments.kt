/*
 * Moves an instance's locally stored comments from an old instance Id to a new one and then merges
 * in the comments from a shared-instance server response. All of the work happens while the object
 * is constructed. The init block first reads the comments stored under the old Id. If any exist, a
 * coroutine moves them to the new Id, init waits for it to finish, and the comments are re-read;
 * only server posts and replies not already held are then saved. Otherwise every server post and
 * reply is saved. Each save goes through storeCommentInDB, which writes under newInstanceId with
 * the server time converted for display.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.Comment.Comment
import com.lansaria.clearthreadjob.models.SharedJob.InstanceCommentData
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UpdateLocalDatabaseValuesForComments(sqLiteHelper: SQLiteHelper, myApplication: MyApplication, sharedInstanceResponse: SharedInstanceResponse, newInstanceId: String, oldInstanceId: String, projectId: String, templateId: String, locationId: String) {

    val sqLiteHelper: SQLiteHelper = sqLiteHelper
    val myApplication: MyApplication = myApplication
    val sharedInstanceResponse: SharedInstanceResponse = sharedInstanceResponse
    val newInstanceId: String = newInstanceId
    val oldInstanceId: String = oldInstanceId
    val projectId: String = projectId
    val templateId: String = templateId
    val locationId: String = locationId
    /**
     * Display pattern: abbreviated month, day, year, 24-hour time with milliseconds, then an AM/PM
     * marker and a numeric zone offset such as +0000.
     */
    private val DATE_FORMAT_TO_SHOW_IN_TEXTVIEW = "MMM dd, yyyy HH:mm:ss.SSS a Z"
    /**
     * The server pattern has no zone field, so the zone set on the parser decides which instant
     * the text means.
     */
    private val UNFORMATTED_DATE_RETURNED_FROM_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS"

    var localCommentObjectsHashMap: HashMap<String, Comment> = HashMap()
    /**
     * Assigned at the start of init; the move coroutine reads it too, so it must be set before
     * that coroutine starts.
     */
    var listOfCommentWithOldInstanceId: List<Comment>

    /**
     * Assigned only on the branch where old-Id comments exist; reading it on the other branch
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listOfCommentWithNewInstanceId: List<Comment>

    init {
        listOfCommentWithOldInstanceId = this.getLocalInstanceCommentsFromDatabase(oldInstanceId)
        // With no comments under the old Id there is nothing to move or compare, so the whole
        // server list is stored.
        if (listOfCommentWithOldInstanceId.size > 0) {
            // The move is awaited, so the re-read below sees the moved rows.
            runBlocking { updateLocalInstanceCommentsInDatabaseWithApiResponse().join() }
            listOfCommentWithNewInstanceId = this.getLocalInstanceCommentsFromDatabase(newInstanceId)
            // If the re-read finds nothing under the new Id, the server list is stored in full, as
            // on the empty path.
            if (listOfCommentWithNewInstanceId.isNotEmpty()) {
                storeAnyNewCommentsAddedForInstance(listOfCommentWithNewInstanceId)
            } else {
                checkIfServerCommentsNeedToBeStoredForInstance()
            }
        } else {
            checkIfServerCommentsNeedToBeStoredForInstance()
        }
    }

    /**
     * The map is keyed by the local comment Id string. A server post whose clientId equals one of
     * those keys is already stored and is skipped, so only new posts are saved; of a stored post,
     * only the replies not stored yet are saved.
     */
    private fun storeAnyNewCommentsAddedForInstance(commentList: List<Comment>) {
        // Cleared first so that keys from an earlier call cannot hide posts from being stored.
        localCommentObjectsHashMap.clear()
        for (localComment: Comment in commentList) {
            localCommentObjectsHashMap.put(localComment.Id.toString(), localComment)
        }
        val commentList = sharedInstanceResponse.CtPostsList
        if (commentList.isNotEmpty()) {
            for (ctPostsListObject: InstanceCommentData? in commentList) {
                // The keys are non-null Id strings, so a post whose ClientId is null never matches
                // and is always stored.
                if(!localCommentObjectsHashMap.containsKey(ctPostsListObject?.ClientId)) {
                    storeCommentInDB(ctPostsListObject)
                } else {
                    // Null Replies becomes an empty list, so a matched post with no replies stores
                    // nothing.
                    for (item in ctPostsListObject?.Replies ?: emptyList()) {
                        if (!localCommentObjectsHashMap.containsKey(item?.ClientId)) {
                            storeCommentInDB(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * No local comments exist for this instance, so every server post and its replies are stored.
     * An empty ctPostsList stores nothing.
     */
    private fun checkIfServerCommentsNeedToBeStoredForInstance() {
        val commentList = sharedInstanceResponse.CtPostsList
        if (commentList.size > 0) {
            for (ctPostsListObject: InstanceCommentData? in commentList) {
                storeCommentInDB(ctPostsListObject)
            }
        }
    }

    /**
     * The server time is read as UTC and rewritten in the device's default zone. With no time, or
     * when a ParseException occurs, an empty string is returned instead of a date.
     */
    fun formatSharedJobDateReturnedFromServer(dateFromServer: String?) : String {
        // Both formatters are built on each call with the default locale, so month names and the
        // AM/PM text follow the device locale.
        var tempDate = SimpleDateFormat(DATE_FORMAT_TO_SHOW_IN_TEXTVIEW)
        val unformattedDateReturnedFromServer = SimpleDateFormat(UNFORMATTED_DATE_RETURNED_FROM_SERVER)
        var tempDateFormattedForTextView: String = ""
        var unformattedDate: Date? = null
        try {
            // Set before parsing, so the zone-less server text is read as UTC.
            unformattedDateReturnedFromServer.timeZone = TimeZone.getTimeZone("UTC")
            // A null input skips parsing; unformattedDate then stays null and the method returns
            // "".
            if (dateFromServer != null) unformattedDate = unformattedDateReturnedFromServer.parse(dateFromServer)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Formatting in the default zone shifts the UTC instant to device-local time. For example,
        // 10:00 UTC shows as 12:00 with a +0200 offset.
        tempDate.timeZone = TimeZone.getDefault()
        tempDateFormattedForTextView = if(unformattedDate != null) tempDate.format(unformattedDate) else ""
        return tempDateFormattedForTextView
    }

    private fun storeCommentInDB(data: InstanceCommentData?) {

        val formattedDate = formatSharedJobDateReturnedFromServer(data?.LastUpdatedOn)

        // The post is saved under newInstanceId, never the old Id, and an empty string is passed
        // as the fifth argument.
        sqLiteHelper.saveCommentsToDB(data?.Creator, newInstanceId, formattedDate, data?.Text, "", data?.ClientId)

        // Every reply of a newly stored post is saved right after it, each with its own converted
        // time.
        if (data?.Replies != null && data?.Replies!!.size > 0) {
            for (item in data?.Replies!!) {

                val formattedDateForRepliesList = formatSharedJobDateReturnedFromServer(item?.LastUpdatedOn)

                sqLiteHelper.saveCommentsToDB(item?.Creator, newInstanceId, formattedDateForRepliesList, item?.Text, "", item?.ClientId)
            }
        }
    }

    private fun getLocalInstanceCommentsFromDatabase(instanceIdToUseForQuery: String): List<Comment> {
        return sqLiteHelper.getJobVisitCommentsFromDB(instanceIdToUseForQuery)
    }

    /**
     * Runs on the IO dispatcher in GlobalScope and returns its Job, so init can join it before
     * re-reading.
     */
    private fun updateLocalInstanceCommentsInDatabaseWithApiResponse() : Job = GlobalScope.launch(Dispatchers.IO) {
        if(listOfCommentWithOldInstanceId.size > 0) {
            for (comment: Comment in listOfCommentWithOldInstanceId) {
                sqLiteHelper.updateJobVisitCommentsWithSharedResponseFromApi(oldInstanceId, newInstanceId)
            }
        }
    }
}
