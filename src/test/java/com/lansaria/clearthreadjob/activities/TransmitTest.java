/*
 * Tests sending job visits to the stub server, directly from TransmitReport and through the
 * BackgroundJobUploader service. The cases cover a token the server dropped, a server id the
 * device lost, a send queued offline and a job with a photo. startJobAndUpdate brings a job to the
 * point where pressing update opens the report. The uploader tests start the service from the
 * intent the main menu issues. They find its worker thread by name and state, and they must call
 * stop in finally so the worker is parked before the next test.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.services.backgroundupload.BackgroundJobUploader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class TransmitTest extends AppTest {

    /** Starts the job at a store and leaves it with its first task seen; its client id. */
    private String startJobAndUpdate(int store) {
        // The visit is started and the job opened, then navigation_left in the pager leads back to
        // a new visit, where update opens TransmitReport.
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, store));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        // navigation_left exists only once the pager has built its page; clicking before that
        // would dereference null.
        waitFor(() -> pager.findViewById(R.id.navigation_left) != null);
        pager.findViewById(R.id.navigation_left).performClick();
        visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        visit.findViewById(R.id.btn_update).performClick();
        // The pager's starting intent carries the client id that keys the job both locally and on
        // the server.
        return pager.getIntent().getStringExtra("JOB_CLIENT_ID");
    }

    @Test
    public void aQueuedJobIsSentAndTheServerHoldsIt() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        String clientId = startJobAndUpdate(0);
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> "Successfully Updated".equals(status(report)));
        // Only one instance was sent, so the first value in the server map is this job; its first
        // answer must be question 1001.
        ObjectNode stored = server.instances.values().iterator().next();
        assertEquals(clientId, stored.path("ClientId").asText());
        assertEquals("1001", stored.path("Answers").get(0).path("QuestionId").asText());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsRenewedAndTheJobSent() {
        allowJobVisitPermissions();
        signIn("bob", "bob-pass");
        // bob's token is kept so the test can later prove that renewing alice's token left his
        // alone.
        String bobsToken = new SQLiteHelper(app).getTokenFromDB("bob");
        signIn("alice", "alice-pass");
        // Clearing the server's tokens makes alice's stored token unknown, so the send succeeds
        // only if the token is renewed.
        server.tokens.clear();
        startJobAndUpdate(0);
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> "Successfully Updated".equals(status(report)));
        assertEquals(1, server.instances.size());
        // After renewal the server knows one token, and it must be the one now stored for alice.
        assertEquals(server.tokens.keySet().iterator().next(), new SQLiteHelper(app).getTokenFromDB("alice"));
        assertEquals(bobsToken, new SQLiteHelper(app).getTokenFromDB("bob"));
    }

    @Test
    public void aJobTheServerHoldsUnderAnIdTheDeviceLostIsFoundByItsClientIdAndUpdated() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        String clientId = startJobAndUpdate(0);
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> "Successfully Updated".equals(status(report)));
        // the server's answer to that send never arrived: the device holds no server id for the job
        new SQLiteHelper(app).storeServerReturnedInstanceId(clientId, "101", myApp().jobLocationId, "alice", "");
        // The first LastUpdatedDate is kept so the second send can be detected as an update of
        // instance "1".
        String firstUpdate = server.instances.get("1").path("LastUpdatedDate").asText();

        startJobAndUpdate(0);
        TransmitReport again = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> !firstUpdate.equals(server.instances.get("1").path("LastUpdatedDate").asText()));
        // Still one instance: the second send found instance "1" by its client id instead of
        // creating another, and the device again stores "1".
        assertEquals(1, server.instances.size());
        waitFor(() -> "Successfully Updated".equals(status(again)));
        assertEquals("1", new SQLiteHelper(app).getServerReturnedInstanceId(clientId, "101", myApp().jobLocationId, "alice"));
    }

    @Test
    public void afterLogOutTheBackgroundUploaderWaitsForTheNextUser() throws Exception {
        BackgroundJobUploader uploader = signInAndStartTheUploader();
        try {
            // Log-out is pressed on the main menu opened by signInAndStartTheUploader.
            menu.findViewById(R.id.tv_logout_menu).performClick();
            Thread worker = waitingUploader();
            // The interrupt wakes the timed wait for a pass. A second later the worker must be in
            // a timed wait again, not ended.
            worker.interrupt();
            Thread.sleep(1000);
            assertEquals(Thread.State.TIMED_WAITING, worker.getState());
        } finally {
            stop(uploader);
        }
    }

    /** The uploader's worker thread, once it waits between passes. */
    private static Thread waitingUploader() {
        // Polls until exactly one thread named IntentService[BackgroundJobUploader] is in
        // TIMED_WAITING; peek records that thread as the count is taken.
        Thread[] found = new Thread[1];
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("IntentService[BackgroundJobUploader]") && t.getState() == Thread.State.TIMED_WAITING)
                .peek(t -> found[0] = t).count() == 1);
        return found[0];
    }

    /** Stops the uploader after its last pass, which runs at once, before the test ends. */
    private static void stop(BackgroundJobUploader uploader) {
        // Running set to false, the interrupt cuts the wait short so the last pass runs at once.
        // The worker counts as stopped once it sits in untimed WAITING rather than a timed wait.
        uploader.setRunning(false);
        Thread worker = waitingUploader();
        worker.interrupt();
        waitFor(() -> worker.getState() == Thread.State.WAITING);
    }

    /** Signs in and runs the uploader that the main menu starts, as the host runs a service. */
    private MainMenu menu;

    /**
     * The uploader does not run by itself here. waitFor takes started services one by one until it
     * finds the intent naming BackgroundJobUploader, skipping any others. The service is then
     * built from that intent and given one start command, flags 0 and start id 1.
     */
    private BackgroundJobUploader signInAndStartTheUploader() {
        menu = start(MainMenu.class, signIn("alice", "alice-pass"));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(BackgroundJobUploader.class.getName()));
        return Robolectric.buildService(BackgroundJobUploader.class, started[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void aJobQueuedOfflineIsSentByTheBackgroundUploaderWhichTellsTheOpenReport() {
        allowJobVisitPermissions();
        BackgroundJobUploader uploader = signInAndStartTheUploader();
        try {
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // The live network info is kept so it can be restored once the report has failed.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            String clientId = startJobAndUpdate(0);
            TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
            // With no active network the report's send fails with a request timeout, leaving the
            // job queued.
            waitFor(() -> status(report).startsWith("Error: Request timeout."));
            // The flag records that the report's list adapter announced a change, which the
            // uploader's success must cause.
            boolean[] redrawn = new boolean[1];
            ((ExpandableListView) report.findViewById(R.id.expandable_transmit_menu)).getExpandableListAdapter()
                    .registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            redrawn[0] = true;
                        }
                    });

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Restoring the network and interrupting the waiting worker makes the uploader run a
            // pass at once instead of after its timed wait.
            waitingUploader().interrupt();
            waitFor(() -> server.instances.size() == 1);
            // Advancing the main looper by 61 seconds runs main-thread work posted with up to a
            // minute's delay, after which the report's list must have been redrawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            waitFor(() -> redrawn[0]);
            assertEquals("Successfully Sent", new SQLiteHelper(app).getInstanceObjectFromDB(clientId, "alice").sendStatus);
        } finally {
            stop(uploader);
        }
    }

    @Test
    public void aJobWithAPhotoIsSentAndTheBackgroundUploaderConfirmsItsPhotos() throws Exception {
        // A camera is installed first so CameraActivity can take the picture.
        installCamera();
        BackgroundJobUploader uploader = signInAndStartTheUploader();
        try {
            ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
            visit.findViewById(R.id.take_job_visit).performClick();
            TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
            // page returns the pager's current fragment, whose camera button opens CameraActivity
            // for the task.
            page(pager).getView().findViewById(R.id.btn_ques_camera).performClick();
            CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
            takePicture(camera);
            String clientId = camera.getIntent().getStringExtra("JOB_CLIENT_ID");
            // The photo must be counted against this job before done is pressed and the job sent.
            waitFor(() -> new SQLiteHelper(app).getInstancePhotoCountFromDB("101", "alice", myApp().jobLocationId, clientId) == 1);
            camera.findViewById(R.id.btn_done_task).performClick();
            page(pager).getView().findViewById(R.id.navigation_left).performClick();
            start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)).findViewById(R.id.btn_update).performClick();
            TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
            // The report only reaches the photo stage here; the document the server holds names
            // this job's client id.
            waitFor(() -> "Attempting to send 1 photos. Please do not log off".equals(status(report)));
            assertEquals(clientId, server.documents.values().iterator().next().path("ClientInstanceId").asText());

            // Waking the uploader makes it confirm the photos, after which the instance is marked
            // finalized with the text "true".
            waitingUploader().interrupt();
            waitFor(() -> "true".equals(new SQLiteHelper(app).getInstanceObjectFromDB(clientId, "alice").instanceSendFinalized));
            // A report opened afresh must then show the success line with its time.
            assertTrue(status(start(TransmitReport.class, new Intent(app, TransmitReport.class))).startsWith("Successfully Updated on "));
        } finally {
            stop(uploader);
        }
    }
}
