/*
 * Tests SQLiteHelper on a Robolectric application's database: each test writes rows through the
 * helper's setters and reads them back through its getters or a raw query. Rows are keyed by a
 * random UUID clientId together with a user, template and location. The last test counts every
 * jobinstance row, so it relies on each test starting with an empty database.
 */
package com.lansaria.clearthreadjob.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void instanceWithAnswersRoundTripsThroughAFreshDatabase() {
        // The cast succeeds only when Robolectric runs MyApplication as the application class;
        // otherwise it throws ClassCastException.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SQLiteHelper helper = new SQLiteHelper(app);
        String clientId = UUID.randomUUID().toString();

        // The clientId and user "alice" passed here are the two keys that getInstanceObjectFromDB
        // reads the row back by.
        helper.setInstanceTable("1 Main St", "L1", "Paint", "alice", "T1", 7, "2026-12-01", null, null, null,
                "false", "false", "false", false, clientId, "S12", "0", "true", "false", "false", "false", null, null);
        // The answer is tied to the job by clientId, "T1", "L1" and "alice", the four keys
        // getAnswerObjectFromDB takes. The question id is passed as the string "11" and comes back
        // as the int 11.
        helper.saveAnswerToDB("50", "0", UUID.randomUUID().toString(), "false", "false", "1", null, "L1", "11",
                "T1", "L1", "true", "alice", "0", "0", clientId, "2026-12-01", null, "true", "false", "false");

        JobInstance job = helper.getInstanceObjectFromDB(clientId, "alice");
        assertEquals("Paint", job.instanceJobName);
        assertEquals("T1", job.instanceTemplateId);
        assertEquals("false", job.instanceIsSentForProcessing);
        List<Answer> answers = helper.getAnswerObjectFromDB("T1", "L1", "alice", clientId);
        assertEquals(1, answers.size());
        assertEquals("50", answers.get(0).Value);
        assertEquals(11, answers.get(0).questionId);
    }

    @Test
    public void eachUserKeepsHisOwnRowsOfASharedJob() {
        // Alice and bob each get a row under one clientId. The helper must keep them apart by user
        // and not by clientId alone.
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        String clientId = UUID.randomUUID().toString();
        // alice's and bob's rows of one job at one store, as a shared job's merge leaves them
        for (String user : new String[]{"alice", "bob"}) {
            helper.setInstanceTable("1 Main St", "L1", "Paint", user, "T1", 7, "2026-12-01", null, null, null,
                    "false", "false", "false", false, clientId, "S12", "0", "true", "false", "false", "false", null, null);
        }
        // Bob's row is written again with one flag changed from "false" to "true"; alice's row
        // must still be the one found for alice.
        helper.setInstanceTable("1 Main St", "L1", "Paint", "bob", "T1", 7, "2026-12-01", null, null, null,
                "false", "false", "false", false, clientId, "S12", "0", "true", "true", "false", "false", null, null);
        assertEquals("alice", helper.getInstanceObjectFromDB(clientId, "alice").instanceJobUser);
        // Bob's field-visit write carries a date, and alice's instanceEndDate must stay null, so
        // this update touches only bob's row.
        helper.setInstanceTableFromFieldVisit("1 Main St", "L1", "Paint", "bob", "T1", 7, null, "2026-12-02", null, null,
                "false", "false", "false", false, clientId, "S12", "0", "true", "true", "false", "false", null, null, null, null);
        assertNull(helper.getInstanceObjectFromDB(clientId, "alice").instanceEndDate);

        // The flag is set to opposite values per user. Alice still reading "false" after bob's
        // "true" shows the update is scoped to the user. The setter takes (user, clientId) and the
        // getter takes (clientId, user).
        helper.setShowServerDocumentDownloadFlagFromDB("alice", clientId, "false");
        helper.setShowServerDocumentDownloadFlagFromDB("bob", clientId, "true");
        assertEquals("false", helper.getShowServerDocumentDownloadFlagFromDB(clientId, "alice"));
    }

    @Test
    public void savingARowAgainWritesTheRowItFinds() {
        // Each save here is repeated with the same ids. The test expects the row it finds to be
        // rewritten, not a second one added.
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        String clientId = UUID.randomUUID().toString();
        String answerId = UUID.randomUUID().toString();
        String photo = UUID.randomUUID().toString();
        String jobPhoto = UUID.randomUUID().toString();
        // a server photo of a task and one of the job, offered again under new links
        for (String link : new String[]{"https://host/1.jpg", "https://host/2.jpg"}) {
            helper.saveSharedDocumentUrlToDB(photo, clientId, link, answerId, "11", "alice", "T1", "L1");
            helper.saveSharedFVDocumentUrlToDB(jobPhoto, clientId, link, null, null, "alice", "T1", "L1");
        }
        // After the two passes of the loop, the first row holds the second link, 2.jpg.
        assertEquals("https://host/2.jpg", helper.getServerDocumentsFromDB("alice", answerId, clientId).get(0).documentLocation);
        assertEquals("https://host/2.jpg", helper.getServerFVDocumentsFromDB("T1", "L1", "alice", clientId).get(0).documentLocation);

        // signatures of two templates, the second signed again
        helper.saveSignatureDocumentToDB("T1", "L1", "alice", "first.jpg", "/first.jpg", clientId, UUID.randomUUID().toString(), "Kim");
        // Template T2 is signed twice under new document ids. Reading T1 must still give "Kim", so
        // re-signing T2 did not overwrite T1's row.
        helper.saveSignatureDocumentToDB("T2", "L1", "alice", "second.jpg", "/second.jpg", clientId, UUID.randomUUID().toString(), "Lee");
        helper.saveSignatureDocumentToDB("T2", "L1", "alice", "second.jpg", "/second.jpg", clientId, UUID.randomUUID().toString(), "Lee Park");
        assertEquals("Kim", helper.getSignatureDataFromDocumentTable("T1", "L1", "alice", clientId).Comments);

        // a shared answer this device did not have, merged twice
        for (int merge = 0; merge < 2; merge++) {
            helper.updateLocalAnswersWithSharedResponseFromApi("alice", "L1", "50", answerId, "11", clientId,
                    null, null, "false", "true", "false", "false");
        }
        // The query is bound to this test's clientId, and try-with-resources closes the cursor
        // even when the assertion fails.
        try (Cursor answers = helper.getReadableDatabase().rawQuery("select * from Answer where clientid=?", new String[]{clientId})) {
            assertEquals(1, answers.getCount());
        }
    }

    @Test
    public void aWriteForAJobWithNoRowStoresTheRowUnderItsKeys() {
        // Seven writers each target a job that has no row yet, one fresh clientId each. Each must
        // insert a row under its own keys, so seven rows result.
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        String[] ids = new String[7];
        for (int i = 0; i < ids.length; i++) ids[i] = UUID.randomUUID().toString();
        helper.setShowServerDocumentDownloadFlagFromDB("alice", ids[0], "false");
        assertEquals("false", helper.getShowServerDocumentDownloadFlagFromDB(ids[0], "alice"));
        // The percent is passed as the int 50.
        helper.setInstancePercent("alice", ids[1], 50);
        helper.setFlagsToSendIncompleteJob(ids[2], "alice", "true", "false", null);
        helper.updateInstanceFlagsAfterSending(ids[3], "T1", "L1", "alice", "true", "In Queue", "false", "false", null, null);
        // This overload takes one more trailing argument than the call above; both must insert a
        // row.
        helper.updateInstanceFlagsAfterSending(ids[4], "T1", "L1", "alice", "true", "In Queue", "false", "false", null, null, "false");
        helper.updateSentFinalizedFlag(ids[5], "T1", "L1", "alice");
        helper.addTimeStampToInstanceTable(ids[6], "T1", "L1", "alice", "2026-12-01T10:00:00.000+0000");
        try (Cursor rows = helper.getReadableDatabase().rawQuery("select clientid, userid, templateid, locationid from jobinstance", null)) {
            assertEquals(ids.length, rows.getCount());
            while (rows.moveToNext()) {
                assertEquals("alice", rows.getString(1));
                // Positions 3 to 6 are checked for the writes that pass "T1" and "L1". The first
                // three writers take no template or location.
                if (rows.getPosition() >= 3) assertEquals("T1 L1", rows.getString(2) + " " + rows.getString(3));
            }
        }
    }
}
