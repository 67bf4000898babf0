/*
 * Reconciles the answers, documents and comments stored on the device for one job instance with a
 * shared-instance response from the server, all at construction time. The init block first loads
 * the local answers, documents and comments under oldInstanceId into the three lateinit lists. If
 * any local answer exists, each server answer is matched by questionId and its ids, flags, dates,
 * documents and comments are written back; otherwise every server answer is inserted as new. All
 * writes go through SQLiteHelper and tag rows with newInstanceId, while comment and document
 * inserts run in GlobalScope coroutines whose Jobs nobody joins, so they may still be running
 * after the constructor returns.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.Comment.Comment
import com.lansaria.clearthreadjob.models.Document.Document
import com.lansaria.clearthreadjob.models.JobInstance.Answer
import com.lansaria.clearthreadjob.models.SharedJob.AnswerData
import com.lansaria.clearthreadjob.models.SharedJob.CommentData
import com.lansaria.clearthreadjob.models.SharedJob.DocumentData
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

/**
 * Does all of its work in init, so creating an instance performs the whole reconciliation; the
 * constructor values are read-only inputs shared by every method.
 */
class UpdateLocalDatabaseValuesForAnswers(
    val sqLiteHelper: SQLiteHelper,
    val myApplication: MyApplication,
    val sharedInstanceResponse: SharedInstanceResponse,
    val newInstanceId: String,
    val oldInstanceId: String,
    val projectId: String,
    val templateId: String,
    val locationId: String,
) {

    /**
     * Display pattern for answer start and end dates; its trailing Z prints the offset of the
     * device zone, because the output formatter is set to the default time zone.
     */
    private val DATE_FORMAT_TO_SHOW_IN_TEXTVIEW =
        "MMM dd, yyyy hh:mm:ss a Z"

    //Date returned from server before adding into database
    private val UNFORMATTED_DATE_RETURNED_FROM_SERVER = "yyyy-MM-dd'T'HH:mm:ssZ"

    //Date returned from server before adding into database
    private val UNFORMATTED_DATE_RETURNED_FROM_SERVER_FOR_COMMENT = "yyyy-MM-dd'T'HH:mm:ss.SS"
    /**
     * Comment timestamps are read with the pattern above, which has no zone field, and shown in
     * this pattern without any offset.
     */
    private val DATE_FORMAT_TO_SHOW_FOR_COMMENT = "MMM dd, yyyy hh:mm:ss a"
    /**
     * These three lists are filled once by the loaders at the top of init and must be set before
     * either branch runs; reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var listOfAnswerObjects: List<Answer>
    lateinit var listOfDocumentObjects: List<Document>
    lateinit var listOfCommentObjects: List<Comment>
    init {
        getLocalInstanceAnswersFromDatabase()
        getLocalInstanceDocumentsFromDatabase()
        getLocalInstanceCommentsFromDatabase()
        // Any local answer for the old instance means the instance already exists on the device
        // and must be merged; with none, the server answers are simply inserted.
        if (listOfAnswerObjects.size > 0) {
            checkIfLocalInstanceAnswerShouldUpdateWithApiResponse()
        } else {
            checkIfServerAnswersNeedToBeStoredForNewInstance()
        }
    }

    private fun getLocalInstanceCommentsFromDatabase() {
        // Comments are looked up by instance id alone, while the document and answer loaders also
        // pass the current user id.
        val jobVisitCommentsFromDB = sqLiteHelper.getJobVisitCommentsFromDB(oldInstanceId)
        listOfCommentObjects = jobVisitCommentsFromDB
    }

    private fun getLocalInstanceDocumentsFromDatabase() {
        val docList = sqLiteHelper.getDocumentsFromDBToStoreDocUrl(
            oldInstanceId,
            myApplication.userId
        )
        listOfDocumentObjects = docList
    }

    private fun getLocalInstanceAnswersFromDatabase() {
        // The lookup combines templateId and locationId from the constructor with the user id and
        // oldInstanceId.
        listOfAnswerObjects = sqLiteHelper.getAnswerObjectFromDB(
            templateId, locationId, myApplication.userId,
            oldInstanceId
        )
    }

    /**
     * Walks the server answers once, updating a matched local answer in place or inserting an
     * unmatched one. The three bulk calls, each given the user id and both instance ids, run only
     * after every server answer has been handled.
     */
    private fun checkIfLocalInstanceAnswerShouldUpdateWithApiResponse() {
        // Maps questionId to its local answer; if two local answers share a questionId, the later
        // one in the list wins.
        val hashMapOfAnswers = HashMap<Int, Answer>()
        val hashMapOfComments = HashMap<String, String?>()
        // Keyed by the local document Id as a string, so it can be compared with a server
        // document's ClientId.
        val hashMapOfDocuments = HashMap<String, Document>()
        for (answerObject in listOfAnswerObjects) {
            hashMapOfAnswers.put(answerObject.questionId, answerObject)
        }
        for (documentObject in listOfDocumentObjects) {
            hashMapOfDocuments.put(documentObject.Id.toString(), documentObject)
        }
        for (serverAnswer in sharedInstanceResponse.Answers) {
            // A server answer with no local counterpart goes to the insert branch. This includes a
            // null entry, because its null questionId is never a key.
            if (hashMapOfAnswers.containsKey(serverAnswer?.questionId)) {
                val localAnswer = hashMapOfAnswers[serverAnswer?.questionId]
                //If client id on local DB is same as server instance client id, we have to update just the local values with server one
                if (!oldInstanceId.equals(newInstanceId) || !localAnswer?.jobAnswerId.equals(
                        serverAnswer?.jobAnswerId
                    )
                ) {
                    // Runs when the instance was re-created under a new id or the server holds a
                    // different jobAnswerId. It moves the answer row, then its comments and
                    // documents, from the old answer and instance ids to the new ones; when both
                    // ids already agree, nothing is re-keyed here.
                    sqLiteHelper.updateAnswerIdAndInstanceIdWithSharedResponseFromApi(
                        localAnswer?.jobAnswerId, serverAnswer?.jobAnswerId,
                        oldInstanceId, newInstanceId
                    )
                    updateLocalInstanceCommentsInDatabaseWithApiResponse(localAnswer, serverAnswer)
                    updateLocalDocumentValuesInDatabaseWithApiResponse(
                        localAnswer?.jobAnswerId, serverAnswer?.jobAnswerId,
                        oldInstanceId, newInstanceId
                    )
                }
                // Server documents whose ClientId matches no local document Id are saved under the
                // new instance and the server answer id; documents already present locally are
                // left alone. Template and location come from MyApplication here, not from the
                // constructor.
                if (serverAnswer?.documentList != null && serverAnswer.documentList.size > 0) {
                    for (serverDocument in serverAnswer.documentList) {
                        if (!hashMapOfDocuments.containsKey(serverDocument.ClientId)) {
                            sqLiteHelper.saveSharedDocumentUrlToDB(
                                serverDocument.ClientId,
                                newInstanceId,
                                serverDocument.DocumentURL,
                                serverAnswer.jobAnswerId,
                                serverAnswer.questionId.toString(),
                                myApplication.userId,
                                myApplication.currentTemplateId,
                                myApplication.jobLocationId
                            )
                        }
                    }
                }

                // Rebuilt for every matched server answer. Keys are the client ids of every local
                // comment, and each value is the current local answer's jobAnswerId, so later
                // answers overwrite earlier values.
                for (commentObject in listOfCommentObjects) {
                    hashMapOfComments.put(
                        commentObject.Id.toString(),
                        localAnswer?.jobAnswerId
                    )
                }
                if (serverAnswer?.commentList != null && serverAnswer.commentList.size > 0) {
                    for (serverComment in serverAnswer.commentList) {
                        if (hashMapOfComments.size > 0) {
                            // A server comment whose ClientId is a local comment id reruns the
                            // answer-level comment re-key instead of writing that comment, and any
                            // other comment is inserted asynchronously under the server
                            // jobAnswerId. With no local comments at all, every server comment is
                            // inserted.
                            if (hashMapOfComments.containsKey(serverComment.ClientId)) {
                                updateLocalInstanceCommentsInDatabaseWithApiResponse(
                                    localAnswer,
                                    serverAnswer
                                )
                            } else {
                                storeSingleNewCommentFromApiResponse(
                                    serverComment,
                                    serverAnswer.jobAnswerId.toString()
                                )
                            }
                        } else {
                            storeSingleNewCommentFromApiResponse(
                                serverComment,
                                serverAnswer.jobAnswerId.toString()
                            )
                        }
                    }

                }
                // Edits the Answer object held in listOfAnswerObjects, then writes the row. The
                // write takes its ids and dates from serverAnswer, so it does not depend on those
                // object edits.
                updateLocalInstanceAnswerValuesInHashMap(localAnswer, serverAnswer)
                updateLocalInstanceAnswersInDatabaseWithApiResponse(localAnswer, serverAnswer)
            } else {
                //Local answer not found. Need to store this answer into database
                storeNewAnswersAndCommentsFromApiResponse(serverAnswer)
            }
        }
        // Each of these runs once, after the loop.
        updateAllLocalAnswersNotHavingObjectOnServer()
        updateAllLocalDocumentsNotHavingObjectOnServer()
        updateAllLocalCommentsNotHavingObjectOnServer()
    }

    private fun updateAllLocalAnswersNotHavingObjectOnServer() {
        sqLiteHelper.updateAnswerInstanceIdOnlyWithSharedResponseFromApi(
            myApplication.userId,
            oldInstanceId,
            newInstanceId
        )
    }

    private fun updateAllLocalDocumentsNotHavingObjectOnServer() {
        sqLiteHelper.updateJustInstanceIdForLocalDocumentsWithSharedApiResponse(
            myApplication.userId,
            oldInstanceId,
            newInstanceId
        )
    }

    private fun updateAllLocalCommentsNotHavingObjectOnServer() {
        sqLiteHelper.updateCommentInstanceIdOnlyWithSharedResponseFromApi(
            myApplication.userId,
            oldInstanceId,
            newInstanceId
        )
    }

    private fun checkIfServerAnswersNeedToBeStoredForNewInstance() {
        // An empty server list stores nothing; otherwise each answer is inserted under
        // newInstanceId, together with its comments and documents.
        if (sharedInstanceResponse.Answers.size > 0) {
            for (serverAnswer in sharedInstanceResponse.Answers) {
                storeNewAnswersAndCommentsFromApiResponse(serverAnswer)
            }
        }
    }

    /**
     * Edits the shared Answer object in place. Value and the start and end dates are copied from
     * the server only when the local sent-to-server flag is exactly "true". jobAnswerId and
     * instanceClientId are always replaced, so a null serverAnswer sets jobAnswerId to null.
     */
    private fun updateLocalInstanceAnswerValuesInHashMap(
        localAnswer: Answer?,
        serverAnswer: AnswerData?
    ) {
        if (localAnswer?.checkIfUpdatedAnswerIsSentToServer.equals("true")) {
            //answer sent to server successfully
            localAnswer?.Value = serverAnswer?.Value
            localAnswer?.startDate = serverAnswer?.originalStart
            localAnswer?.endDate = serverAnswer?.originalEnd
        }

        localAnswer?.jobAnswerId = serverAnswer?.jobAnswerId ?: null
        localAnswer?.instanceClientId = newInstanceId

    }

    /**
     * Derives the started, completed and N/A flags from the server answer and picks which value to
     * keep. It then passes these with the user id, locationId, questionId and new instance id to
     * the helper, always sending "false" as the last flag.
     */
    private fun updateLocalInstanceAnswersInDatabaseWithApiResponse(
        localAnswer: Answer?,
        serverAnswer: AnswerData?
    ) {

        var isStarted: String = "false"
        // Started means the server startDate is non-blank, yet it is originalStart, not startDate,
        // that gets stored as the date.
        isStarted = if (!serverAnswer?.startDate.isNullOrBlank()) {
            "true"
        } else {
            "false"
        }
        var isCompleted: String = "false"
        var isNa: String = "false"
        // A non-blank endDate with value "100" marks the answer as both completed and N/A. A null
        // value (an unanswered task) is neither.
        if (!serverAnswer?.endDate.isNullOrBlank() && serverAnswer?.Value.equals("100")) {
            isCompleted = "true"
            isNa = "true"
        }
        // Exact, case-sensitive match on four spellings, so "Na" is not treated as not applicable.
        if (serverAnswer?.Value.equals("na") || serverAnswer?.Value.equals("n/a") ||
            serverAnswer?.Value.equals("NA") || serverAnswer?.Value.equals("N/A")
        ) {
            // For example, "n/a" makes isNa and isCompleted true whatever endDate holds, while
            // "50" with an endDate leaves both false.
            isNa = "true"
            isCompleted = "true"
        }

        // The server value is kept only when the local flag is exactly "true"; otherwise the local
        // value stays. A null flag becomes the string "null" through toString, which is not blank
        // but fails the "true" test, so it also keeps the local value. A null on the chosen side
        // is stored as "".
        val answerValue = if (localAnswer?.checkIfUpdatedAnswerIsSentToServer
                .toString().isNullOrBlank() || !localAnswer?.checkIfUpdatedAnswerIsSentToServer
                .toString().equals("true")
        )
            (localAnswer?.Value ?: "") else (serverAnswer?.Value ?: "")

        // A null or empty originalStart is stored unchanged; otherwise it is reformatted to the
        // display pattern in the device zone.
        var startDateToSave = serverAnswer?.originalStart
        if (!serverAnswer?.originalStart.isNullOrEmpty()) {
            startDateToSave = formatSharedJobDateReturnedFromServer(
                serverAnswer?.originalStart,
                UNFORMATTED_DATE_RETURNED_FROM_SERVER, DATE_FORMAT_TO_SHOW_IN_TEXTVIEW
            )
            // Keep the server value when it could not be parsed
            if (startDateToSave.isNullOrEmpty()) startDateToSave = serverAnswer?.originalStart
        }
        var endDateToSave = serverAnswer?.originalEnd
        if (!serverAnswer?.originalEnd.isNullOrEmpty()) {
            endDateToSave = formatSharedJobDateReturnedFromServer(
                serverAnswer?.originalEnd,
                UNFORMATTED_DATE_RETURNED_FROM_SERVER, DATE_FORMAT_TO_SHOW_IN_TEXTVIEW
            )
            // Same fallback as for the start date.
            if (endDateToSave.isNullOrEmpty()) endDateToSave = serverAnswer?.originalEnd
        }
        sqLiteHelper.updateLocalAnswersWithSharedResponseFromApi(
            myApplication.userId, locationId,
            answerValue, serverAnswer?.jobAnswerId, serverAnswer?.questionId.toString(),
            newInstanceId, startDateToSave, endDateToSave, isCompleted, isStarted,
            isNa, "false"
        )
    }

    /**
     * Passes the user id with the old and new answer and instance ids; it is called only from the
     * branch where the instance or answer id changed.
     */
    private fun updateLocalDocumentValuesInDatabaseWithApiResponse(
        oldAnswerId: String?,
        newAnswerId: String?,
        instanceIdOld: String,
        instanceIdNew: String
    ) {
        sqLiteHelper.updateAnswerDocumentsWithSharedResponseFromApi(
            myApplication.userId,
            oldAnswerId, newAnswerId, instanceIdOld, instanceIdNew
        )

    }

    /**
     * Re-keys an answer's comments from the local to the server jobAnswerId and from the old to
     * the new instance. It is called both when ids change and for each server comment that already
     * exists locally.
     */
    private fun updateLocalInstanceCommentsInDatabaseWithApiResponse(
        localAnswer: Answer?,
        serverAnswer: AnswerData?
    ) {
        sqLiteHelper.updateAnswerCommentsWithSharedResponseFromApi(
            localAnswer?.jobAnswerId,
            serverAnswer?.jobAnswerId, oldInstanceId, newInstanceId
        )

    }

    /**
     * Parses in UTC and formats in the device's default time zone. Returns "" for no date or when
     * parsing fails, and callers then keep the raw server string. Only ParseException is caught. New formatters
     * are built per call because SimpleDateFormat is not thread-safe, and this also runs inside
     * the IO coroutines.
     */
    fun formatSharedJobDateReturnedFromServer(
        dateFromServer: String?, dateFormatLocal: String,
        dateFromToShowInTextView: String
    ): String {
        var date: Date? = null
        val outputFormatter = SimpleDateFormat(dateFromToShowInTextView)
        val inputFormatter = SimpleDateFormat(dateFormatLocal)
        try {
            // The zone set here applies to patterns without a zone field, such as the comment
            // pattern; when the text carries an offset through Z, that offset is used instead.
            inputFormatter.timeZone = TimeZone.getTimeZone("UTC")
            if (dateFromServer != null) date = inputFormatter.parse(dateFromServer)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        outputFormatter.timeZone = TimeZone.getDefault()
        return if (date == null) "" else outputFormatter.format(date)
    }

    /**
     * Inserts one server answer that has no local row, under newInstanceId with templateId and
     * locationId from the constructor, then starts background inserts of its comments and
     * documents.
     */
    private fun storeNewAnswersAndCommentsFromApiResponse(serverAnswer: AnswerData?) {
        var isStarted = "false"
        var isCompleted = "false"
        var isNa = "false"
        // Unlike the update path, only the exact string "N/A" counts as not applicable here. It is
        // stored as not started, not completed and N/A. A null value is stored as none of these.
        if (serverAnswer?.Value != null && !serverAnswer.Value.equals("N/A")) {
            isStarted = if (!serverAnswer.startDate.isNullOrBlank()) {
                "true"
            } else {
                "false"
            }
            isCompleted = if (!serverAnswer.endDate.isNullOrBlank() && serverAnswer.Value.equals("100")) {
                "true"
            } else {
                "false"
            }
            // So Value "100" with a non-blank endDate gives completed and N/A both true, as in the
            // update path, while lowercase "na" counts as an ordinary value here.
            isNa = isCompleted
        } else if (serverAnswer?.Value.equals("N/A")) {
            isStarted = "false"
            isCompleted = "false"
            isNa = "true"
        }
        var startDateToSave = serverAnswer?.originalStart
        if (!serverAnswer?.originalStart.isNullOrEmpty()) {
            startDateToSave = formatSharedJobDateReturnedFromServer(
                serverAnswer?.originalStart,
                UNFORMATTED_DATE_RETURNED_FROM_SERVER, DATE_FORMAT_TO_SHOW_IN_TEXTVIEW
            )
            // Keep the server value when it could not be parsed
            if (startDateToSave.isNullOrEmpty()) startDateToSave = serverAnswer?.originalStart
        }
        var endDateToSave = serverAnswer?.originalEnd
        if (!serverAnswer?.originalEnd.isNullOrEmpty()) {
            endDateToSave = formatSharedJobDateReturnedFromServer(
                serverAnswer?.originalEnd,
                UNFORMATTED_DATE_RETURNED_FROM_SERVER, DATE_FORMAT_TO_SHOW_IN_TEXTVIEW
            )
            if (endDateToSave.isNullOrEmpty()) endDateToSave = serverAnswer?.originalEnd
        }
        // The document count is turned into a string, so a null serverAnswer stores "null"; the
        // other literal flags are the same for every inserted answer.
        sqLiteHelper.saveAnswerToDB(
            serverAnswer?.Value, serverAnswer?.documentCount.toString(),
            serverAnswer?.jobAnswerId, "false", "false",
            serverAnswer?.answerQNo, null, null, serverAnswer?.questionId.toString(),
            templateId, locationId, isNa, myApplication.userId, "0", "0", newInstanceId,
            startDateToSave, endDateToSave, isStarted, isCompleted, "true"
        )
        // Neither returned Job is joined, so the answer row is written before this method returns,
        // but its comments and documents may be written later. A null jobAnswerId reaches the
        // comment helper as the string "null".
        storeNewCommentsFromApiResponse(serverAnswer?.commentList, serverAnswer?.jobAnswerId.toString())
        storeNewDocumentsFromApiResponse(
            serverAnswer?.documentList, serverAnswer?.jobAnswerId,
            serverAnswer?.questionId.toString()
        )
    }

    private fun storeNewCommentsFromApiResponse(
        serverCommentList: List<CommentData>?,
        answerId: String
    ): Job {
        // Runs on the IO dispatcher, and a null or empty list launches a coroutine that does
        // nothing. Each LastUpdatedOn is reformatted from the comment server pattern to the
        // comment display pattern, or stored as "" when it cannot be parsed, with no fallback to
        // the raw value.
        return GlobalScope.launch(Dispatchers.IO) {
            if (serverCommentList != null && serverCommentList.size > 0) {
                for (serverComment in serverCommentList) {
                    val formattedLastUpdatedDate = formatSharedJobDateReturnedFromServer(
                        serverComment.LastUpdatedOn,
                        UNFORMATTED_DATE_RETURNED_FROM_SERVER_FOR_COMMENT,
                        DATE_FORMAT_TO_SHOW_FOR_COMMENT
                    )
                    sqLiteHelper.saveCommentsToDB(
                        serverComment.LastUpdatedByFullName,
                        newInstanceId, formattedLastUpdatedDate, serverComment.Text,
                        answerId, serverComment.ClientId
                    )
                }
            }
        }
    }

    private fun storeSingleNewCommentFromApiResponse(
        serverComment: CommentData?,
        answerId: String
    ): Job {
        // Same insert as above for a single comment, and each call launches its own coroutine. A
        // null comment still calls saveCommentsToDB, with null fields and an empty date.
        return GlobalScope.launch(Dispatchers.IO) {
            val formattedLastUpdatedDate = formatSharedJobDateReturnedFromServer(
                serverComment?.LastUpdatedOn,
                UNFORMATTED_DATE_RETURNED_FROM_SERVER_FOR_COMMENT,
                DATE_FORMAT_TO_SHOW_FOR_COMMENT
            )
            sqLiteHelper.saveCommentsToDB(
                serverComment?.LastUpdatedByFullName,
                newInstanceId, formattedLastUpdatedDate, serverComment?.Text,
                answerId, serverComment?.ClientId
            )
        }
    }

    private fun storeNewDocumentsFromApiResponse(
        serverDocumentList: List<DocumentData>?,
        answerId: String?, questionId: String
    ): Job {
        // Launched without a dispatcher, so it runs on Dispatchers.Default rather than IO.
        // Documents are saved under newInstanceId, with template and location taken from
        // MyApplication.
        return GlobalScope.launch {
            if (serverDocumentList != null && serverDocumentList.size > 0) {
                for (serverDocument in serverDocumentList) {
                    sqLiteHelper.saveSharedDocumentUrlToDB(
                        serverDocument.ClientId,
                        newInstanceId, serverDocument.DocumentURL,
                        answerId, questionId,
                        myApplication.userId,
                        myApplication.currentTemplateId,
                        myApplication.jobLocationId
                    )
                }
            }

        }
    }

}
