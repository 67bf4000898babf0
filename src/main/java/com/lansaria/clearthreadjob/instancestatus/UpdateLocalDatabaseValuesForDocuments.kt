/*
 * Moves an instance's local documents from an old instance Id to a new one and merges in the
 * documents from a shared-instance server response. init loads the documents stored for the
 * template, location, current user and old Id. If none are found, every server document is saved.
 * Otherwise each server document's ClientId is checked against the local document Ids: a match
 * calls a helper that moves the user's documents from the old Id to the new Id, and a miss saves
 * the server document. Saves run as coroutines on the IO dispatcher in GlobalScope, so init can
 * return before they finish.
 */
package com.lansaria.clearthreadjob.instancestatus

import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper
import com.lansaria.clearthreadjob.helpers.MyApplication
import com.lansaria.clearthreadjob.models.Document.Document
import com.lansaria.clearthreadjob.models.SharedJob.DocumentData
import com.lansaria.clearthreadjob.models.SharedJob.SharedInstanceResponse

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UpdateLocalDatabaseValuesForDocuments(sqLiteHelper: SQLiteHelper, myApplication: MyApplication, sharedInstanceResponse: SharedInstanceResponse, newInstanceId: String, oldInstanceId: String, projectId: String, templateId: String, locationId: String) {

    val sqLiteHelper: SQLiteHelper = sqLiteHelper
    val myApplication: MyApplication = myApplication
    val sharedInstanceResponse: SharedInstanceResponse = sharedInstanceResponse
    val newInstanceId: String = newInstanceId
    val oldInstanceId: String = oldInstanceId
    val projectId: String = projectId
    val templateId: String = templateId
    val locationId: String = locationId

    /**
     * Assigned by the first call in init, before any read.
     */
    lateinit var listOfDocumentObjects: List<Document>

    init {
        // Must run before the size check; otherwise the lateinit list is read unassigned.
        getLocalInstanceDocuemntsFromDatabase()
        if (listOfDocumentObjects.size > 0) {
            checkIfLocalInstanceDocumentClientIdsShouldUpdateWithApiResponse()
        } else {
            checkIfServerDocumentsNeedToBeStoredForInstance()
        }
    }

    private fun getLocalInstanceDocuemntsFromDatabase() {
        listOfDocumentObjects = this.sqLiteHelper.getFVDocumentsFromDB(templateId, locationId, myApplication.userId, oldInstanceId)
    }

    private fun checkIfLocalInstanceDocumentClientIdsShouldUpdateWithApiResponse() {
        // Keyed by the local Document Id string; a server document whose ClientId equals a key
        // counts as already stored.
        var localDocumentObjectsHashMap: HashMap<String, Document> = HashMap()

        val documentList = sharedInstanceResponse.Documents
        // An empty server list leaves the local documents untouched under the old Id and saves
        // nothing.
        if (documentList.isNotEmpty()) {

            localDocumentObjectsHashMap.clear()
            for (localDocument: Document in listOfDocumentObjects) {
                localDocumentObjectsHashMap.put(localDocument.Id.toString(), localDocument)
            }

            for (documentFromServer in documentList) {
                // A null ClientId matches no key, so that document is saved as new.
                if (localDocumentObjectsHashMap.containsKey(documentFromServer?.ClientId)) {
                    // The helper receives the user and both instance Ids, not the matched
                    // document, so each match repeats the same old-to-new move.
                    updateLocalJobVisitDocumentValuesInDatabaseWithApiResponse()
                } else {
                    storeDocumentInDB(documentFromServer)
                }
            }
        }
    }

    private fun updateLocalInstanceDocumentClientIdsInHashMap(localDocument: Document?) {
        localDocument?.ClientInstanceId = UUID.fromString(newInstanceId)
    }

    private fun updateLocalJobVisitDocumentValuesInDatabaseWithApiResponse() {
        sqLiteHelper.updateJobVisitDocumentsWithSharedResponseFromApi(myApplication.userId, oldInstanceId, newInstanceId)
    }

    private fun checkIfServerDocumentsNeedToBeStoredForInstance() {
        val documentList = sharedInstanceResponse.Documents
        if (documentList.size > 0) {
            for (item: DocumentData? in documentList) {
                storeDocumentInDB(item)
            }
        }
    }

    private fun storeDocumentInDB(document: DocumentData?) : Job = GlobalScope.launch(Dispatchers.IO) {
        // A null entry makes document!! throw inside the coroutine. The template and location ids
        // come from myApplication, not from this class's fields.
        sqLiteHelper.saveSharedFVDocumentUrlToDB(document?.ClientId, newInstanceId, document!!.DocumentURL, null, null, myApplication.userId, myApplication.currentTemplateId, myApplication.jobLocationId)
    }
}
