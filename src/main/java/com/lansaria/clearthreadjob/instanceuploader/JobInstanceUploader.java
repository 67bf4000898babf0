/*
 * Sends a locally stored job instance and its photo documents to the server, and records each
 * outcome in the local SQLite database. uploadJob picks the complete or incomplete send path from
 * the instance's string flags and sends the instance through the shared JobInstanceSendHelper.
 * When the send succeeds, it uploads pending documents through sendDocumentsAndUpdateDB and
 * uploadDocuments, and it can finalize the instance. Status text and flags are written onto the
 * JobInstance object and, through setInstanceFlagsAfterSending, into the database, so both have to
 * be kept in step. confirmDocumentsUpload is a separate pass that compares local documents with
 * those the server reports, re-uploads the missing ones, and finalizes only when none are left.
 */
package com.lansaria.clearthreadjob.instanceuploader;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.NetworkHelper;
import com.lansaria.clearthreadjob.models.APIResponse.APIResponse;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The notifier field is replaced on every uploadJob call, and sendDocumentsAndUpdateDB reads it
 * from the field rather than taking it as a parameter, so a second uploadJob on the same uploader
 * changes where the first one's document progress goes.
 */
public class JobInstanceUploader {
    private static final String TAG =
            "JobInstanceUploader";
    public static final boolean DO_SHOW_DATE = true;
    public static final boolean DONOT_SHOW_DATE = false;
    SQLiteHelper sqLiteHelper = null;
    MyApplication myApplication;
    /**
     * One send helper is shared by the instance sends, the resend, and every document send made by
     * this uploader.
     */
    JobInstanceSendHelper sendHelper = new JobInstanceSendHelper();
    public IStatusNotifier notifier;
    //----------------------------------------------------------------------------------------------
    public JobInstanceUploader(SQLiteHelper sqliteHelper,
                               MyApplication application)
    {
        sqLiteHelper = sqliteHelper;
        myApplication = application;
    }
    //----------------------------------------------------------------------------------------------
    // 1. Send Instance
    // 2. Update Documents
    // 3. Confirm instance
    //----------------------------------------------------------------------------------------------
    public void uploadJob(JobInstance jobInstance, IStatusNotifier notifier)
    {
        // instanceResponse stays null when sending throws, and later branches treat that as a
        // network error.
        APIResponse instanceResponse = null;
        this.notifier = notifier;

        //----------------------------------------------------------------
        boolean sendIncomplete = false;

        // All flags are strings compared with equals, so instanceIsSentForProcessing and
        // sendIncomplete must be non-null. The incomplete path is taken when sendIncomplete is
        // "true" and either the instance has not been sent yet or an earlier send has not reached
        // SUCCESSFULLY_SENT.
        if (
                (jobInstance.instanceIsSentForProcessing.equals("false")) &&
                (jobInstance.sendIncomplete.equals("true")))
        {
            sendIncomplete = true;
            instanceResponse = sendInCompleteInstance(jobInstance);
        }
        //----------------------------------------------------------------
        else if (
                (jobInstance.instanceIsSentForProcessing.equals("true")) &&
                        (jobInstance.sendIncomplete.equals("true")) &&
                        (!jobInstance.sendStatus.equals(JobTransmitStatus.SUCCESSFULLY_SENT))
        )
        {
            sendIncomplete = true;
            instanceResponse = sendInCompleteInstance(jobInstance);
        }
        //----------------------------------------------------------------
        else if (
                (jobInstance.instanceIsSentForProcessing.equals("false")) &&
                        (jobInstance.sendIncomplete.equals("false")))
        {
            sendIncomplete = false;
            instanceResponse = sendCompleteInstance(jobInstance);
        }
        //----------------------------------------------------------------
        else
        {
            sendIncomplete = false;
            instanceResponse = sendCompleteInstance(jobInstance);
        }
        //----------------------------------------------------------------
        if (
                (instanceResponse != null) &&
                        (instanceResponse.Id != null))
        {//SUCCESS
            recordInstanceSent(jobInstance, instanceResponse, sendIncomplete);
        }
        //----------------------------------------------------------------
        else if (instanceResponse != null)
        {//ERROR
            setInstanceFlagsAfterSending(
                    jobInstance,
                    "false",
                    "Retrying...",
                    "false",
                    "false",
                    false,
                    instanceResponse.Error != null ? String.valueOf(instanceResponse.Error.ErrorCode) : ""
            );
        }
        else
        {//NETWORK ERROR
            // With a null response, none of the branches below match, so no documents are sent in
            // this call and the instance waits for the next attempt.
            setInstanceFlagsAfterSending(
                    jobInstance,
                    "false",
                    "Retrying...",
                    "false",
                    "false",
                    false,
                    ""
            );
        }
        //----------------------------------------------------------------
        if (
                (instanceResponse != null) &&
                        (instanceResponse.Error != null) &&
                        (instanceResponse.Error.ErrorCode == 11235600))
        {// fetch the server id of the instance and resend it
            // For this code, the server id is looked up by client id and the instance is resent.
            // A resend that succeeds is recorded as a first send's success is; any exception is
            // ignored, and the documents go out either way.
            HttpDataReceiver httpDataReceiver = new HttpDataReceiver(sqLiteHelper);

            // The looked-up server id replaces any serverId the instance already had, and the
            // resend below carries it.
            jobInstance.serverId =
                    httpDataReceiver.getServerId(String.valueOf(jobInstance.instanceClientId));
            //----------------------------------------------------------------
            try {
                APIResponse resent = sendHelper.sendInstance(
                        jobInstance,
                        myApplication,
                        0
                );
                if ((resent != null) && (resent.Id != null))
                    recordInstanceSent(jobInstance, resent, sendIncomplete);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            //----------------------------------------------------------------
            sendDocumentsAndUpdateDB(
                    jobInstance,
                    sendIncomplete
            );
            //----------------------------------------------------------------
        }
        else if ((instanceResponse != null) &&
                (instanceResponse.Error != null) &&
                (instanceResponse.Error.ErrorCode != 11235600))
        {//Any job failed to send will be displayed in red. We will confirm that using error code.
            // For example, code 42 with message "Bad" gives "Error: 42 - Bad", and a null or empty
            // message gives just "Error: 42".
            String message = "";
            if ((instanceResponse.Error.Message != null) &&
                    (!instanceResponse.Error.Message.isEmpty()))
                message = instanceResponse.Error.Message;
            String errorMessage = "Error: " +
                    instanceResponse.Error.ErrorCode +
                    (!message.isEmpty() ? " - " : "") +
                    message;
            //flags count so I know how many flags this instances has so far
            String count = String.valueOf(getFlagValue(jobInstance) + 1);
            // flagged is set before setInstanceFlagsAfterSending because that method writes
            // jobInstance.flagged to the database. "2" becomes "3", and a null, empty or
            // non-numeric value becomes "1".
            jobInstance.flagged = count;
            setInstanceFlagsAfterSending(
                    jobInstance,
                    "false",
                    errorMessage,
                    "false",
                    "false",
                    false,
                    String.valueOf(instanceResponse.Error.ErrorCode));
            // The object gets the same status text and error code that were just stored, so
            // callers holding this instance see the error without reading the database again.
            jobInstance.sendStatus = errorMessage;
            jobInstance.instanceErrorCode = String.valueOf(instanceResponse.Error.ErrorCode);
            // Error codes 112355 and 112356 get identical handling: the instance is shown in red
            // and the code is passed as text to allowUserToModifyInstance for this user and client
            // id.
            if (instanceResponse.Error.ErrorCode == 112355) {
                jobInstance.showInRed = "true";
                setInstanceTable(jobInstance.instanceJobUser,
                        String.valueOf(jobInstance.instanceClientId),
                        String.valueOf(instanceResponse.Error.ErrorCode));

            }
            if (instanceResponse.Error.ErrorCode == 112356) {
                jobInstance.showInRed = "true";
                setInstanceTable(jobInstance.instanceJobUser,
                        String.valueOf(jobInstance.instanceClientId),
                        String.valueOf(instanceResponse.Error.ErrorCode));
            }
            // The error notification carries zero document counts, because no document is sent on
            // this path.
            if (notifier != null)
                notifier.notify(true, false, 0, 0, "error");
        }
        //----------------------------------------------------------------
        else if (
                (instanceResponse != null) &&
                        (instanceResponse.Error == null))
        {//SUCCESS
            // Documents go out only when the response has no Error at all, whether or not it
            // carried an Id.
            sendDocumentsAndUpdateDB(
                    jobInstance,
                    sendIncomplete
            );
        }
    }
    /**
     * Stores the server-returned Id against the client instance, copies it onto the object, and
     * marks the instance as sent with status "Processing...". The send date is stamped only for
     * complete sends. For shared jobs the local answers are also flagged as sent. Both the first
     * send and the resend go through here.
     */
    private void recordInstanceSent(JobInstance jobInstance, APIResponse instanceResponse, boolean sendIncomplete)
    {
        sqLiteHelper.storeServerReturnedInstanceId(
                String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                myApplication.userId,
                instanceResponse.Id
        );
        jobInstance.serverId = instanceResponse.Id;
        jobInstance.showInRed = "false";
        setInstanceFlagsAfterSending(
                jobInstance,
                "false",
                "Processing...",
                "false",
                "true",
                !sendIncomplete,
                ""
        );
        // check if this is shared job and if it is, update is send flags in answers table as well
        if (getIsSharedValueFromDB())
            updateIsSentFlagInAnswerTable(jobInstance);
    }
    /**
     * Returns false without querying when the application, its current template id or its user id
     * is null or empty. The check uses the application's current template, not the instance's own
     * template id.
     */
    private boolean getIsSharedValueFromDB()
    {
        boolean isShared = false;

        if (
            (myApplication != null) &&
            (myApplication.currentTemplateId != null) && (!myApplication.currentTemplateId.isEmpty()) &&
            (myApplication.userId != null) && (!myApplication.userId.isEmpty())
            )
        {
            isShared = sqLiteHelper.isSharedJob(myApplication.currentTemplateId,
                    myApplication.userId);
        }

        return isShared;
    }
    //==============================================================================================
    public void sendDocumentsAndUpdateDB(JobInstance jobInstance, boolean sendIncomplete)
    {
        //----------------------------------------------------------------
        List<Document> documents = sqLiteHelper.getInstanceDocumentsFromDB(
                String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                myApplication.userId);
        //----------------------------------------------------------------
        int totalPhotos =
                sqLiteHelper.getInstancePhotoCountFromDB(
                        jobInstance.instanceTemplateId,
                        jobInstance.instanceJobUser,
                        jobInstance.instanceLocationId,
                        String.valueOf(jobInstance.instanceClientId)
                );
        //----------------------------------------------------------------
        // upload Photos
        //----------------------------------------------------------------
        int remaining = uploadDocuments(
                        documents,
                        jobInstance,
                        notifier,
                        totalPhotos
        );
        //----------------------------------------------------------------
        if (
                (remaining == 0) && (!sendIncomplete))
        {
            // sendIncomplete is false in this branch, so the status is always SUCCESSFULLY_SENT.
            // remaining is the number of documents read before uploading, not the number left
            // afterwards, so this finalization happens only for instances that have no documents
            // at all.
            jobInstance.sendStatus = sendIncomplete ? JobTransmitStatus.SUCCESSFULLY_UPDATED : JobTransmitStatus.SUCCESSFULLY_SENT;
            markInstanceFinalized(jobInstance);
        }
        else if (
                (remaining == 0) && (sendIncomplete))
            jobInstance.sendStatus = sendIncomplete ? JobTransmitStatus.SUCCESSFULLY_UPDATED : JobTransmitStatus.SUCCESSFULLY_SENT;
        //----------------------------------------------------------------
        String message = "Attempting to send " + remaining + " photos. Please do not log off";

        // For example, 3 documents give "Attempting to send 3 photos. Please do not log off". The
        // instance is stored as sent, with sendIncomplete "false" and a fresh send date.
        // Finalization is then left to a later confirmDocumentsUpload.
        if (remaining != 0) {
            jobInstance.sendStatus = message;
            setInstanceFlagsAfterSending(
                    jobInstance,
                    "false",
                    message,
                    "false",
                    "true",
                    true,
                    ""
            );
        }

    }
    //----------------------------------------------------------------
    public String convertFiletoString(File photoFile) {
        // Reads the whole file into memory and Base64-encodes it with line breaks using
        // Base64Coder.encodeLines. On any exception it logs the error and returns null, and
        // callers store that null as the document's Data.
        ByteArrayOutputStream byteArrayOutputStream = null;
        String b64Str = null;

        try {
            FileInputStream fileInputStream = new FileInputStream(photoFile);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead = 0;

            // read returns -1 at end of file; the > 0 test ends the loop on that value, and also
            // on a zero-length read.
            while ((bytesRead = fileInputStream.read(b)) > 0) {
                byteArrayOutputStream.write(b, 0, bytesRead);
            }

            fileInputStream.close();
            byteArrayOutputStream.flush();
            byte[] savedBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            ByteBuffer byteBufferX = ByteBuffer.wrap(savedBytes);

            byteBufferX.order(ByteOrder.LITTLE_ENDIAN);

            b64Str = Base64Coder.encodeLines(byteBufferX.array());
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
        }
        catch (Exception exc) {
            Log.i(TAG, Log.getStackTraceString(exc));
        }

        return b64Str;
    }
    //==============================================================================================
    public int uploadDocuments(List<Document> documents,
                               JobInstance jobInstance,
                               IStatusNotifier notifier,
                               int totalPhotos)
    {
        // remaining is fixed at the list size before any sending, and it is the method's return
        // value. Successful sends shrink the list itself but never this count. A null list returns
        // 0 before the timestamp is written, while an empty list still writes it.
        int remaining = 0;
        if ((documents != null) && (documents.size() > 0))
            remaining = documents.size();

        if (documents == null) return remaining;
        //----------------------------------------------------------------
        APIResponse response = null;
        ObjectMapper mapper = new ObjectMapper();
        // count starts at totalPhotos minus the list size, so progress numbering continues after
        // photos not in this list. With totalPhotos 10 and 4 documents, the first send shows
        // "Sending 7 of 10".
        int totalDoc = totalPhotos;
        //----------------------------------------------------------------
        int count = totalPhotos - documents.size();
        //----------------------------------------------------------------
        for(int idx = documents.size() - 1; idx >= 0; idx--) {
            // Tag is read below as the document's prior send count. A document with Tag 100 or
            // more is skipped entirely, but it stays in the list and is still counted in
            // remaining.
            Document item = documents.get(idx);
            // check if already sent
            if (
                    (item.Tag == null) ||
                            (item.Tag < 100))
            {//Send only if not already sent
                // The notifier gets idx + 1 of the list size, so documentNumber counts down from
                // the last document to 1 while the status text counts up.
                count++;
                jobInstance.sendStatus = "Sending " + count + " of " + totalDoc;
                if (notifier != null)
                    notifier.notify(false, true, idx + 1, documents.size(), "");
                //----------------------------------------------------------------
                File photoTxt = openDocumentFile(item.documentLocation.replace(".jpg", ".txt"));
                // response is reset for each document so that a result from the previous document
                // is never taken as this one's success.
                Document itemData;
                response = null;
                //----------------------------------------------------------------
                try {
                    // A non-empty .txt file at the photo path, with ".jpg" replaced by ".txt", is
                    // parsed as a Document and preferred over the database row. The .jpg is
                    // encoded only when that file carries no Data.
                    if ((photoTxt != null) && (photoTxt.length() > 0)) {
                        itemData = mapper.readValue(photoTxt, Document.class);

                        if (
                                ((itemData.Data == null) || (itemData.Data.isEmpty()))
                        )
                        {//Do it only if data is not found in the txt file
                            // documents.get(idx) is the same entry as item, so the photo path
                            // comes from the database row, not from the parsed file.
                            File photoFile = new File(documents.get(idx).documentLocation);
                            if (
                                    (photoFile != null) && (photoFile.exists()) && (photoFile.length() > 0))
                            {//Make sure there is a photo file available that is not corrupted
                                itemData.Data = convertFiletoString(photoFile);
                                itemData.MimeType = "image/jpeg";
                            }
                            else
                            {//corrupted because file length is 0, delete it
                                // Deletion uses the location and Id read from the .txt file. It
                                // removes both files and the database row, and the document is
                                // then skipped, though it stays counted in remaining.
                                deleteDocumentFromDBandDevice(itemData);
                                continue;
                            }
                        }
                        if (
                                (itemData.ClientInstanceId == null) ||
                                        (String.valueOf(itemData.ClientInstanceId).isEmpty()))
                            itemData.ClientInstanceId = jobInstance.instanceClientId;
                        //----------------------------------------------------------------
                    }
                    else
                    {//txt file was not found, use the document from the database
                        // itemData is the list entry itself here, so the encoded Data and MimeType
                        // are written onto the row object that stays in documents.
                        itemData = item;
                        File photoFile = new File(documents.get(idx).documentLocation);
                        if (
                                (photoFile != null) && (photoFile.exists()) && (photoFile.length() > 0))
                        {//Make sure there is a photo file available that is not corrupted
                            itemData.Data = convertFiletoString(photoFile);
                            itemData.MimeType = "image/jpeg";
                        }
                        else
                        {//corrupted because file length is 0, delete it
                            // Same handling as the .txt case: a missing or empty photo removes the
                            // document's files and database row and skips the send.
                            deleteDocumentFromDBandDevice(itemData);
                            continue;
                        }
                    }
                    //----------------------------------------------------------------
                    itemData.ClientInstanceId = jobInstance.instanceClientId;
                    // The comment and the renamed name are kept in the row, not in the sidecar.
                    if (item.Comments != null)
                        itemData.Comments = item.Comments;
                    // Comments and SecondaryName from the row override the file's values only when
                    // the row has them; otherwise whatever the .txt file held is kept.
                    if (item.SecondaryName != null)
                        itemData.SecondaryName = item.SecondaryName;

                    // A client answer id from the .txt file is replaced by the row's value, while
                    // a missing one stays missing.
                    if (
                            (itemData.ClientAnswerId != null) &&
                                    (!String.valueOf(itemData.ClientAnswerId).isEmpty()))
                        itemData.ClientAnswerId = item.ClientAnswerId;
                    //----------------------------------------------------------------
                    if (itemData.CategoryId != 4)
                        itemData.ordinal = item.ordinal;
                    //----------------------------------------------------------------
                    int sendCount = 1;
                    // The stored Tag is used as the base only when the application is connected
                    // and has a user id; otherwise the base is 1. The value is incremented before
                    // storing, so Tag 3 online stores 4, and offline stores 2.
                    if (
                            (myApplication != null) &&
                                    (myApplication.isConnected()) &&
                                    (myApplication.userId != null) &&
                                    (!myApplication.userId.isEmpty()))
                        sendCount = item.Tag != null ? item.Tag : 1;

                    // The attempt count is written before the network send, so it grows even when
                    // the send throws or fails.
                    sqLiteHelper.updateDocumentSentCount(
                            String.valueOf(itemData.Id),
                            String.valueOf(itemData.ClientInstanceId),
                            ++sendCount
                    );

                    // On a server error, documentToSend also records the error text against the
                    // document.
                    response = documentToSend(
                            itemData,
                            jobInstance,
                            item.documentLocation
                    );
                }
                catch (Exception exc) {
                    // Any exception leaves response null, so the document stays in the list and
                    // keeps its is-sent flag unchanged.
                    exc.printStackTrace();
                }
                //----------------------------------------------------------------
                if (
                        (response != null) &&
                                (response.Error == null))
                { //documentLocId
                    // Only a response without Error marks the document as sent. The identifiers
                    // come from the database row, not from the values parsed from the .txt file.
                    sqLiteHelper.updateDocumentIsSentFlag(
                            item.templateId,
                            String.valueOf(item.Id),
                            null,
                            item.documentLocId,
                            myApplication.userId,
                            String.valueOf(item.ClientInstanceId));

                    // Removing the entry also removes it from the caller's list, which
                    // confirmDocumentsUpload relies on no further.
                    documents.remove(idx);
                }
            }
        }
        //----------------------------------------------------------------
        // set last photo upload timestamp
        //----------------------------------------------------------------
        Calendar currentCal = Calendar.getInstance();
        // The timestamp uses local time with milliseconds and an RFC 822 offset such as +0100. It
        // is written after every pass, even when nothing was sent.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(currentCal.getTime());

        sqLiteHelper.addTimeStampToInstanceTable(String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                jobInstance.instanceJobUser,
                formattedDate
                );

        // The returned count is the list size taken before sending, not the number still unsent.
        return remaining;
    }
    //==============================================================================================
    private void deleteDocumentFromDBandDevice(Document documentData)
    {
        //------------------------------------------------------------------------
        deletePhotoOnDevice(documentData.documentLocation);
        //------------------------------------------------------------------------
        sqLiteHelper.deleteDocumentFromDB(documentData.Id.toString());
    }
    //==============================================================================================
    private void deletePhotoOnDevice(String photoLocation)
    {
        // Deletes the .jpg and then its .txt companion. replace changes every ".jpg" in the path,
        // and a path without ".jpg" makes the .txt path equal to the photo path, which has already
        // been deleted.
        File photoFile = new File(photoLocation);
        if ((photoFile != null) && (photoFile.exists()))
            photoFile.delete();
        //------------------------------------------------------------------------
        // delete txt file
        String txtLocation = photoLocation.replace(".jpg", ".txt");
        File txtFile = new File(txtLocation);
        if ((txtFile != null) && (txtFile.exists()))
            txtFile.delete();
    }
    //----------------------------------------------------------------------------------------------
    private APIResponse documentToSend(Document itemData,
                                       JobInstance jobInstance,
                                       String documentLocation)
        throws  Exception
    {
        // Sends once and does not retry. On error it only adjusts itemData and records the error
        // on the document row.
        APIResponse response;
        //--------------------------------------------------------------------------------------
        response = sendHelper.sendDocument(itemData, myApplication, 0);
        //--------------------------------------------------------------------------------------
        if ((response != null) && (response.Error != null))
        {
            // Codes 112354 and 1123511 re-encode Data from the photo path, and 1123517 refreshes
            // the instance ids. These changes live only on itemData and are not resent here. The
            // stored error text is "code: message", for example "42: Bad", or just the code when
            // the message is null or empty.
            switch (response.Error.ErrorCode) {
                case 112354:
                case 1123511:
                    itemData.Data = convertFiletoString(new File(documentLocation));
                    itemData.MimeType = "image/jpeg";
                    break;
                case 1123517:
                    // A missing or empty serverId is sent as an empty InstanceId rather than null.
                    itemData.InstanceId = jobInstance.serverId != null && !jobInstance.serverId.isEmpty() ? jobInstance.serverId : "";
                    itemData.ClientInstanceId = jobInstance.instanceClientId != null ? jobInstance.instanceClientId : null;
                    itemData.MimeType = "image/jpeg";
                    break;
            }
            //----------------------------------------------------------------
            if ((response.Error.Message != null) && (!response.Error.Message.isEmpty()))
                sqLiteHelper.updateDocumentSentError(String.valueOf(itemData.Id),
                        String.valueOf(itemData.ClientInstanceId),
                        response.Error.ErrorCode + ": " + response.Error.Message);
            else
                sqLiteHelper.updateDocumentSentError(String.valueOf(itemData.Id),
                        String.valueOf(itemData.ClientInstanceId),
                        String.valueOf(response.Error.ErrorCode));

        }
        //----------------------------------------------------------------
        return response;
    }
    //----------------------------------------------------------------------------------------------
    private File openDocumentFile(String documentLocation)
    {
        // Returns null for a null or empty path and for a path that does not exist. Otherwise it
        // returns the File, which may still be empty.
        File photoTxt = null;

        if (
                (documentLocation != null) &&
                        (!documentLocation.isEmpty()))
        {
            photoTxt = new File(documentLocation);
            if (
                    (photoTxt != null) &&
                            (photoTxt.exists())) {
            }
            else
                photoTxt = null;
        }
        return photoTxt;
    }
    //==============================================================================================
    private void setInstanceTable(String jobUser, //USERNAME
                                  String clientInstanceId,
                                  String errorMessage)
    {
        // The error code string is passed in the errorMessage position, together with the user
        // name and client instance id.
        sqLiteHelper.allowUserToModifyInstance(jobUser, clientInstanceId, errorMessage);
    }
    //----------------------------------------------------------------------------------------------
    private APIResponse sendCompleteInstance(JobInstance jobInstance)
    {
        APIResponse response = null;
        //----------------------------------------------------------------
        try {
            // The processing flag is set in memory and in the database before the network call. If
            // the send throws, these flags stay as set, and uploadJob then records "Retrying...".
            jobInstance.sendStatus = JobTransmitStatus.PROCESSING;
            sqLiteHelper.updateInstanceProcessingAndSendInitiatedFlag(
                    String.valueOf(jobInstance.instanceClientId),
                    jobInstance.instanceTemplateId,
                    jobInstance.instanceLocationId,
                    jobInstance.instanceJobUser,
                    "true"
            );

            // Same send as the incomplete path. The difference is that failures here are also
            // logged to Crashlytics.
            response = sendHelper.sendInstance(
                               jobInstance,
                    myApplication,
                    0
            );
        } catch (Exception exc) {
            exc.printStackTrace();

            // The exception message is logged when present; otherwise a fixed text names this
            // method.
            if (
                    (exc.getMessage() != null) &&
                            (!exc.getMessage().isEmpty()))
                MyApplication.crashlytics.log(exc.getMessage());
            else
                MyApplication.crashlytics.log("Exception raised in SendCompleteInstance");
        }
        //----------------------------------------------------------------
        return response;
    }
    //----------------------------------------------------------------------------------------------
    private APIResponse sendInCompleteInstance(JobInstance jobInstance)
    {
        // Same steps as sendCompleteInstance, except that an exception is only printed, not logged
        // to Crashlytics.
        APIResponse response = null;
        //----------------------------------------------------------------
        try
        {
            jobInstance.sendStatus = JobTransmitStatus.PROCESSING;
            sqLiteHelper.updateInstanceProcessingAndSendInitiatedFlag(
                    String.valueOf(jobInstance.instanceClientId),
                    jobInstance.instanceTemplateId,
                    jobInstance.instanceLocationId,
                    jobInstance.instanceJobUser,
                    "true"
            );

            response = sendHelper.sendInstance(
                    jobInstance,
                    myApplication,
                    0
            );
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }

        return response;
    }
    //==============================================================================================
    public boolean confirmDocumentsUpload(JobInstance jobInstance,
                                          IStatusNotifier notifier) {
        //----------------------------------------------------------------------------
        if (jobInstance == null)
            return true;
        //----------------------------------------------------------------------------
        String serverId = jobInstance != null && jobInstance.serverId != null && !jobInstance.serverId.isEmpty() ?
                jobInstance.serverId : sqLiteHelper.getServerReturnedInstanceId(
                String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                jobInstance.instanceJobUser
        );
        //----------------------------------------------------------------
        NetworkHelper networkHelper = new NetworkHelper();
        // The server's documents are keyed by document Id as text. The server id comes from the
        // instance when set, otherwise from the database. When the map is null, every local
        // document is treated as not yet on the server.
        HashMap<String, Document> serverInsertedDocuments =
                networkHelper.getServerInsertedDocuments(
                        myApplication,
                        serverId
        );
        //----------------------------------------------------------------
        List<Document> documents = sqLiteHelper.getInstanceDocumentsFromDB(
                String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                jobInstance.instanceJobUser
        );
        //----------------------------------------------------------------
        List<Document> trulyDocuments = new ArrayList();
        //----------------------------------------------------------------
        if (serverInsertedDocuments != null)
        {
            // When the map is present but the local list is null, documents becomes an empty list
            // and the instance is finalized below.
            if (
                    (documents != null) &&
                            (serverInsertedDocuments != null) &&
                            (documents != null))
            {
                for(int count = 0; count < documents.size(); count++) {
                    Document item = documents.get(count);
                    // Only documents whose Id is missing from the server's map are kept for
                    // re-upload. A document the server already has is dropped, even if it is not
                    // flagged as sent locally.
                    if (!serverInsertedDocuments.containsKey(String.valueOf(item.Id)))
                        trulyDocuments.add(item);
                }
            }
            //----------------------------------------------------------------
            documents = trulyDocuments;
        }
        //----------------------------------------------------------------
        if ((documents != null) && (documents.size() > 0))
        {
            // The upload result is not checked: any document left to send returns false, and a
            // later call must confirm again before the instance is finalized.
            int totalPhotos = sqLiteHelper.getInstancePhotoCountFromDB(
                    jobInstance.instanceTemplateId,
                    jobInstance.instanceJobUser,
                    jobInstance.instanceLocationId,
                    String.valueOf(jobInstance.instanceClientId)
            );

            uploadDocuments(
                    documents,
                    jobInstance,
                    notifier,
                    totalPhotos
            );

            // false means documents were still outstanding in this pass; true is returned only
            // after markInstanceFinalized.
            return false;
        }
        //----------------------------------------------------------------
        markInstanceFinalized(jobInstance);
        //----------------------------------------------------------------
        return true;
    }
    //----------------------------------------------------------------------------------------------
    private void markInstanceFinalized(JobInstance jobInstance)
    {
        // Sets the finalized flag first, then stores SUCCESSFULLY_SENT with isSent "true",
        // sendIncomplete "true" and a fresh send date.
        sqLiteHelper.updateSentFinalizedFlag(
                String.valueOf(jobInstance.instanceClientId),
                jobInstance.instanceTemplateId,
                jobInstance.instanceLocationId,
                jobInstance.instanceJobUser
        );
        //----------------------------------------------------------------
        setInstanceFlagsAfterSending(
                jobInstance,
                "false",
                JobTransmitStatus.SUCCESSFULLY_SENT,
                "true",
                "true",
                true,
                ""
        );
    }
    // ____________________________________________________________________
    private void updateIsSentFlagInAnswerTable(JobInstance jobInstance) {
        // update the local answers is_sent flags to true
        sqLiteHelper.setLocalAnswersIsSentFlagToTrueAfterSendingInstance(myApplication.userId,
                                                                                String.valueOf(jobInstance.instanceClientId));
    }
    //----------------------------------------------------------------------------------------------
    private void setInstanceFlagsAfterSending(JobInstance jobInstance,
                                              String instanceIsSentForProcessing,
                                              String sendStatus,
                                              String sendIncomplete,
                                              String isSent,
                                              boolean setSentDate,
                                              String errorCode) {
        // All flag arguments are strings, "true" or "false", and jobInstance.flagged is always
        // written too, so callers set it first. The date is stamped only when setSentDate is true,
        // otherwise null is passed. Any exception is printed and swallowed, so the caller gets no
        // sign that a write failed.
        try {
            String dateSent = null;

            if (setSentDate) {
                Calendar currentCal = Calendar.getInstance();
                // The format uses local time with milliseconds and an RFC 822 offset such as
                // -0500.
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(currentCal.getTime());
                dateSent = formattedDate;
            }

            // Rows are keyed by the application's current user id rather than by instanceJobUser.
            sqLiteHelper.updateInstanceFlagsAfterSending(
                    String.valueOf(jobInstance.instanceClientId),
                    jobInstance.instanceTemplateId,
                    jobInstance.instanceLocationId,
                    myApplication.userId,
                    instanceIsSentForProcessing,
                    sendStatus,
                    sendIncomplete,
                    isSent,
                    dateSent,
                    errorCode,
                    jobInstance.flagged);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------
    private int getFlagValue(JobInstance jobInstance)
    {
        // Returns 0 for a null instance, a null or empty flagged value, or text that does not
        // parse, such as "abc". "4" returns 4.
        int flag = 0;
        //----------------------------------------------------------------
        try {
            if (
                    (jobInstance != null) &&
                    (jobInstance.flagged != null) &&
                    (!jobInstance.flagged.isEmpty())
                    )
                flag = Integer.parseInt(jobInstance.flagged);

        } catch (Exception exc) {
        }
        //----------------------------------------------------------------
        return flag;
    }
    //----------------------------------------------------------------------------------------------
    private String formatDate(String inputDate) {
        String formattedDate = inputDate;

        // Input must carry an ISO 8601 offset, such as +01:00 or Z, to parse. The output is year,
        // short month name and day, separated by slashes, with the month in the default locale.
        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Date formatted_date = null;
        try {
            formatted_date = fromUser.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MMM/dd");
        formattedDate = myFormat.format(formatted_date);

        return formattedDate;
    }
    //==============================================================================================
    public interface IStatusNotifier
    {
        /**
         * uploadJob reports errors as (true, false, 0, 0, "error"), and uploadDocuments reports
         * progress as (false, true, position, list size, "").
         */
        public void notify(boolean isError,
                           boolean isSending,
                           int documentNumber,
                           int documentCount,
                           String message);
    }
    //==============================================================================================

}
