/*
 * Covers a job that two accounts share at the same store, with the test server carrying one
 * account's sent data to the other. One account comments, answers or completes the job and sends
 * it. The other then signs in on the same device, and its visit screen takes the server's client
 * id and merges the counts, answers and photos. Downloads of server photos are offered as dialogs.
 * Helpers set up each side, and closeApp ends one session before the next sign-in. Server-side
 * state is read from server.instances and server.documents.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.JobInstance.JobInstance;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SharedJobTest extends AppTest {

    /** Alice comments on the shared job at Boulder and sends it as an update. */
    private void aliceStartsTheSharedJob() {
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        visit.findViewById(R.id.comments_job_visit).performClick();
        CommentActivity comments = start(CommentActivity.class, nextStartedActivityOf(CommentActivity.class));
        // Saving and then pressing done returns to the visit screen, whose next intent is started
        // to send the comment.
        type(comments, R.id.ed_comment, "Fixtures delivered");
        comments.findViewById(R.id.btn_save_comment_page).performClick();
        comments.findViewById(R.id.btn_done_comment_page).performClick();
        sendUpdate(start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)), "Successfully Updated");
    }

    /** Sends the visit as an update, waits until the report shows the status and closes the app. */
    private void sendUpdate(ShowJobVisit visit, String status) {
        // Update queues the visit, and the transmit report screen, started by hand, sends it; the
        // exact status text is awaited before the app is closed for the next user.
        visit.findViewById(R.id.btn_update).performClick();
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> status.equals(status(report)));
        myApp().closeApp();
    }

    @Test
    public void anotherUsersVisitIsMergedAndStartWarnsOnce() {
        allowJobVisitPermissions();
        aliceStartsTheSharedJob();
        // After that single update the server holds one instance, and its ClientId is what the
        // other account's visit should adopt.
        ObjectNode sent = server.instances.values().iterator().next();

        signIn("bob", "bob-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        // A comment count of "1" shows the other account's comment has been merged; the visit then
        // uses the server's client id, and the instance is stored under the second account.
        waitFor(() -> "1".equals(((TextView) visit.findViewById(R.id.tv_job_comment)).getText().toString()));
        assertEquals(sent.path("ClientId").asText(), visit.instanceClientId);
        assertEquals("bob", new SQLiteHelper(app).getInstanceObjectFromDB(visit.instanceClientId, "bob").instanceJobUser);

        visit.findViewById(R.id.take_job_visit).performClick();
        // The first start warns that the job is already started, and its second button goes on to
        // the pager; once that dialog is closed, the next tap opens the pager with no warning.
        dialogSaying(app.getString(R.string.instance_already_started_msg)).findViewById(R.id.btn_dialog_2).performClick();
        nextStartedActivityOf(TakeJobPagerActivity.class);
        waitFor(() -> !visit.sharedJobDialog.isShowing());
        visit.findViewById(R.id.take_job_visit).performClick();
        nextStartedActivityOf(TakeJobPagerActivity.class);
    }

    @Test
    public void aStartedVisitMergedWithAnotherUsersShowsTheMergedCounts() {
        allowJobVisitPermissions();
        // This account already has its own unsent instance, yet after the other account's update
        // its visit switches to the server's client id and shows the merged comment count.
        bobStartsTheSharedJob();
        aliceStartsTheSharedJob();
        String sent = server.instances.values().iterator().next().path("ClientId").asText();

        signIn("bob", "bob-pass", false);
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        waitFor(() -> sent.equals(visit.instanceClientId));
        assertEquals("1", ((TextView) visit.findViewById(R.id.tv_job_comment)).getText().toString());
    }

    /**
     * Reads the visit screen's progress label, shown as answered over total.
     */
    private static String progress(ShowJobVisit visit) {
        return ((TextView) visit.findViewById(R.id.fv_btn_take_job)).getText().toString();
    }

    @Test
    public void aTitleAndATaskThatOneUserAnsweredCountAsDoneForAnother() throws Exception {
        installCamera();
        signIn("bob", "bob-pass");
        start(ShowJobVisit.class, pickStore(0, 0, 0, 0)).findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        // One right arrow reaches the shelves task, and the two left arrows that follow return
        // through the title page to the visit screen.
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        View mount = completeTheShelvesWithAPhoto(pager, "bob");
        mount.findViewById(R.id.navigation_left).performClick();
        page(pager).getView().findViewById(R.id.navigation_left).performClick();
        ShowJobVisit visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        assertEquals("2/3", progress(visit));
        // The status names one photo because the shelves task carried a photo.
        sendUpdate(visit, "Attempting to send 1 photos. Please do not log off");

        signIn("alice", "alice-pass");
        ShowJobVisit alicesVisit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        // The other account first adopts the same client id and then shows the same "2/3".
        waitFor(() -> visit.instanceClientId.equals(alicesVisit.instanceClientId));
        waitFor(() -> "2/3".equals(progress(alicesVisit)));
    }

    @Test
    public void aPhotoSentByOneUserIsOfferedToAnotherAndDownloaded() throws Exception {
        installCamera();
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        page(pager).getView().findViewById(R.id.btn_ques_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        takePicture(camera);
        String answerId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        // The photo's sidecar is awaited before done, so the photo is complete when it is sent.
        waitFor(() -> app.getExternalFilesDir("alice/" + answerId + "/2002").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        camera.findViewById(R.id.btn_done_task).performClick();
        page(pager).getView().findViewById(R.id.navigation_left).performClick();
        page(pager).getView().findViewById(R.id.navigation_left).performClick();
        sendUpdate(start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)), "Attempting to send 1 photos. Please do not log off");
        assertEquals(1, server.documents.size());

        signIn("bob", "bob-pass");
        ShowJobVisit bobsVisit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        waitFor(() -> server.instances.values().iterator().next().path("ClientId").asText().equals(bobsVisit.instanceClientId));
        bobsVisit.findViewById(R.id.take_job_visit).performClick();
        // This time the dialog is closed through its first button, and the next tap still opens
        // the pager.
        dialogSaying(app.getString(R.string.instance_already_started_msg)).findViewById(R.id.btn_dialog_1).performClick();
        bobsVisit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity bobsPager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        page(bobsPager).getView().findViewById(R.id.navigation_right).performClick();
        page(bobsPager).getView().findViewById(R.id.btn_ques_camera).performClick();
        Intent cameraIntent = nextStartedActivityOf(CameraActivity.class);
        camera = start(CameraActivity.class, cameraIntent);
        // Both accounts' camera screens get the same answer id, so the downloaded photo goes into
        // that answer's folder for this account.
        assertEquals(answerId, camera.getIntent().getStringExtra("JOB_ANSWER_ID"));
        File folder = app.getExternalFilesDir("bob/" + answerId + "/2002");
        // the first download fails: the photo is offered again
        File photo = server.photoDir.listFiles()[0];
        File away = new File(server.photoDir, "away");
        assertTrue(photo.renameTo(away));
        // Accepting the offer while the server's file is missing leaves the folder empty; once the
        // file is put back, restarting the camera with the same intent offers the photo again.
        dialogSaying("There is 1 photo present on the server").findViewById(R.id.btn_dialog_1).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, folder.listFiles().length);
        assertTrue(away.renameTo(photo));
        camera = start(CameraActivity.class, cameraIntent);
        dialogSaying("There is 1 photo present on the server").findViewById(R.id.btn_dialog_1).performClick();
        // The download is complete when the file exists and is non-empty; its height of 800
        // matches the resized upload.
        waitFor(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        assertEquals(800, BitmapFactory.decodeFile(folder.listFiles()[0].getPath()).getHeight());

        ImageAttributes attributes = edit(camera.findViewById(R.id.gv_task_photo), 0);
        // A downloaded photo opens with an empty name and no tag chosen, and choosing After leaves
        // the name empty.
        assertEquals("", ((TextView) attributes.findViewById(R.id.ed_text_photo_name)).getText().toString());
        assertEquals(-1, ((RadioGroup) attributes.findViewById(R.id.radio_group_image_attributes_first)).getCheckedRadioButtonId());
        ((CompoundButton) attributes.findViewById(R.id.rd_btn_after)).setChecked(true);
        assertEquals("", ((TextView) attributes.findViewById(R.id.ed_text_photo_name)).getText().toString());
    }

    @Test
    public void aJobPhotoSentByOneUserIsOfferedToAnotherAndDownloaded() throws Exception {
        installCamera();
        signIn("alice", "alice-pass");
        start(ShowJobVisit.class, pickStore(0, 0, 0, 0)).findViewById(R.id.job_visit_photos).performClick();
        JobVisitPhotos photos = start(JobVisitPhotos.class, nextStartedActivityOf(JobVisitPhotos.class));
        photos.findViewById(R.id.btn_job_visit_photos_camera).performClick();
        takePicture(start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class)));
        waitFor(() -> app.getExternalFilesDir("alice/" + photos.jobClientId + "/").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        photos.findViewById(R.id.btn_job_visit_photos_done).performClick();
        sendUpdate(start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)), "Attempting to send 1 photos. Please do not log off");

        signIn("bob", "bob-pass");
        ShowJobVisit bobsVisit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        SQLiteHelper db = new SQLiteHelper(app);
        // The server's photo must first be recorded locally for this account and job before the
        // photos screen is opened.
        waitFor(() -> db.getServerFVDocumentsFromDB("102", myApp().jobLocationId, "bob", photos.jobClientId).size() == 1);
        bobsVisit.findViewById(R.id.job_visit_photos).performClick();
        JobVisitPhotos bobsPhotos = start(JobVisitPhotos.class, nextStartedActivityOf(JobVisitPhotos.class));
        // Declining the offer with the second button leaves only this account's own photo, which
        // is taken next.
        dialogSaying("There is 1 photo present on the server").findViewById(R.id.btn_dialog_2).performClick();
        bobsPhotos.findViewById(R.id.btn_job_visit_photos_camera).performClick();
        takePicture(start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class)));
        waitFor(() -> app.getExternalFilesDir("bob/" + photos.jobClientId + "/").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        returnTo(bobsPhotos);
        ImageAttributes attributes = edit(bobsPhotos.findViewById(R.id.gv_job_visit_photos), 0);
        // This account's own photo is the second of the job's rows here.
        String[] taken = db.getFVDocumentsFromDB("102", myApp().jobLocationId, "bob", photos.jobClientId).get(1).SecondaryName.split("_");
        taken[3] = "General"; // its tag "G", checked
        assertEquals(String.join("_", taken), ((TextView) attributes.findViewById(R.id.ed_text_photo_name)).getText().toString());

        ShowJobVisit again = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        // The visit is reopened and its shared-job dialog awaited, so the photo offer can be
        // accepted this time.
        waitFor(() -> !again.sharedJobDialog.isShowing());
        again.findViewById(R.id.job_visit_photos).performClick();
        bobsPhotos = start(JobVisitPhotos.class, nextStartedActivityOf(JobVisitPhotos.class));
        GridView grid = bobsPhotos.findViewById(R.id.gv_job_visit_photos);
        assertEquals(1, grid.getAdapter().getCount());
        dialogSaying("There is 1 photo present on the server").findViewById(R.id.btn_dialog_1).performClick();
        // Accepting adds the downloaded photo to the grid, making two, and the downloaded photo is
        // the first row.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        String downloaded = db.getFVDocumentsFromDB("102", myApp().jobLocationId, "bob", photos.jobClientId).get(0).documentLocation;
        assertEquals(800, BitmapFactory.decodeFile(downloaded).getHeight());
    }

    /** On the shelves' page: a photo, then the task completed; the page. */
    private View completeTheShelvesWithAPhoto(TakeJobPagerActivity pager, String user) throws Exception {
        // Takes a photo on the shelves task (2002), waits for its sidecar, returns to the pager
        // and checks the complete-date box; the page is returned so the caller can navigate from
        // it.
        View mount = page(pager).getView();
        mount.findViewById(R.id.btn_ques_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        takePicture(camera);
        String answerId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        waitFor(() -> app.getExternalFilesDir(user + "/" + answerId + "/2002").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        camera.findViewById(R.id.btn_done_task).performClick();
        returnTo(pager);
        ((CheckBox) mount.findViewById(R.id.chkbox_sub_task_complete_date)).setChecked(true);
        return mount;
    }

    /** Alice answers every task of the shared job at Boulder, with the photo it asks for, and completes it. */
    private void aliceCompletesTheSharedJob() throws Exception {
        signIn("alice", "alice-pass");
        // The pages are the title, the shelves task with its photo, and the panoramic task 2003,
        // which takes a 3000 by 1000 gallery picture.
        start(ShowJobVisit.class, pickStore(0, 0, 0, 0)).findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        completeTheShelvesWithAPhoto(pager, "alice").findViewById(R.id.navigation_right).performClick();
        View panorama = page(pager).getView();
        panorama.findViewById(R.id.btn_ques_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        pickFromGallery(camera, 3000, 1000);
        String panoramaId = camera.getIntent().getStringExtra("JOB_ANSWER_ID");
        waitFor(() -> app.getExternalFilesDir("alice/" + panoramaId + "/2003").listFiles((dir, name) -> name.endsWith(".txt")).length == 1);
        camera.findViewById(R.id.btn_done_task).performClick();
        returnTo(pager);
        ((CheckBox) panorama.findViewById(R.id.chkbox_sub_task_complete_date)).setChecked(true);
        panorama.findViewById(R.id.navigation_right).performClick();
        // Saving and then completing from the visit screen sends the job with both photos; the app
        // is closed once the sending status appears.
        start(SavePage.class, nextStartedActivityOf(SavePage.class)).findViewById(R.id.btn_save_job).performClick();
        start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)).findViewById(R.id.btn_complete).performClick();
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> status(report).startsWith("Attempting to send 2 photos"));
        myApp().closeApp();
    }

    /** Bob starts the shared job at Boulder on his device without sending it; its client id. */
    private String bobStartsTheSharedJob() {
        signIn("bob", "bob-pass");
        // Opening the comments screen is enough to create this account's instance, and that
        // screen's intent carries the new client id; nothing is sent.
        start(ShowJobVisit.class, pickStore(0, 0, 0, 0)).findViewById(R.id.comments_job_visit).performClick();
        String clientId = nextStartedActivityOf(CommentActivity.class).getStringExtra("JOB_CLIENT_ID");
        myApp().closeApp();
        return clientId;
    }

    @Test
    public void aJobCompletedOnTheServerTakesTheServersIdsAndIsQueued() throws Exception {
        installCamera();
        bobStartsTheSharedJob();
        aliceCompletesTheSharedJob();
        ObjectNode completed = server.instances.values().iterator().next();

        signIn("bob", "bob-pass", false);
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        // Completion on the server makes the visit screen start the transmit report by itself,
        // after taking the server's client id and queuing the instance.
        nextStartedActivityOf(TransmitReport.class);
        assertEquals(completed.path("ClientId").asText(), visit.instanceClientId);
        assertEquals("In Queue", new SQLiteHelper(app).getInstanceObjectFromDB(visit.instanceClientId, "bob").sendStatus);
    }

    @Test
    public void aJobSentAfterAnotherUserCompletedItIsHandedBack() throws Exception {
        installCamera();
        String bobsClientId = bobStartsTheSharedJob();
        aliceCompletesTheSharedJob();

        signIn("bob", "bob-pass", false);
        IncompleteJobs jobs = start(IncompleteJobs.class, new Intent(app, IncompleteJobs.class));
        ((CheckBox) jobs.findViewById(R.id.checkbox_all_incomplete)).setChecked(true);
        // Sending this account's own instance through the incomplete jobs list gets the server's
        // error back; the instance is then handed back as not complete, with no complete date, and
        // stays listed.
        jobs.findViewById(R.id.btn_done_incomplete).performClick();
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> "Error: 112355 - The job was already completed by alice".equals(status(report)));
        JobInstance handedBack = new SQLiteHelper(app).getInstanceObjectFromDB(bobsClientId, "bob");
        assertEquals("false", handedBack.instanceIsComplete);
        assertNull(handedBack.instanceCompleteDate);
        RecyclerView listed = start(IncompleteJobs.class, new Intent(app, IncompleteJobs.class)).findViewById(R.id.recycler_view_incomplete_job);
        assertEquals(1, listed.getAdapter().getItemCount());

        // a job of his own beside it: the handed-back job's yellow row (alice's 100%) reused for it shows it white
        start(ShowJobVisit.class, pickStore(0, 0, 1, 0)).findViewById(R.id.comments_job_visit).performClick();
        nextStartedActivityOf(CommentActivity.class);
        listed = start(IncompleteJobs.class, new Intent(app, IncompleteJobs.class)).findViewById(R.id.recycler_view_incomplete_job);
        layOut(listed);
        // Row order is not fixed, so the yellow row is found first, and binding the other position
        // into its holder must reset the colour to white.
        int yellow = ((TextView) listed.getChildAt(0).findViewById(R.id.incomplete_proj_id)).getCurrentTextColor() == Color.YELLOW ? 0 : 1;
        RecyclerView.ViewHolder row = listed.findViewHolderForAdapterPosition(yellow);
        assertEquals(Color.YELLOW, ((TextView) row.itemView.findViewById(R.id.incomplete_proj_id)).getCurrentTextColor());
        listed.getAdapter().bindViewHolder(row, 1 - yellow);
        assertEquals(Color.WHITE, ((TextView) row.itemView.findViewById(R.id.incomplete_proj_id)).getCurrentTextColor());

        start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        // Reopening the shared visit shows a dialog saying the job was already completed by
        // another user.
        dialogSaying("already completed by another user");
    }
}
