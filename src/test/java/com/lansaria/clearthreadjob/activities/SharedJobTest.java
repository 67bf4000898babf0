package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

import org.junit.Test;

import java.io.File;

public class SharedJobTest extends AppTest {

    /** Alice comments on the shared job at Boulder and sends it as an update. */
    private void aliceStartsTheSharedJob() {
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        visit.findViewById(R.id.comments_job_visit).performClick();
        CommentActivity comments = start(CommentActivity.class, nextStartedActivityOf(CommentActivity.class));
        type(comments, R.id.ed_comment, "Fixtures delivered");
        comments.findViewById(R.id.btn_save_comment_page).performClick();
        comments.findViewById(R.id.btn_done_comment_page).performClick();
        sendUpdate(start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class)), "Successfully Updated");
    }

    /** Sends the visit as an update, waits until the report shows the status and closes the app. */
    private void sendUpdate(ShowJobVisit visit, String status) {
        visit.findViewById(R.id.btn_update).performClick();
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        ExpandableListView list = report.findViewById(R.id.expandable_transmit_menu);
        waitFor(() -> status.equals(((TextView) list.getExpandableListAdapter()
                .getGroupView(0, false, null, list).findViewById(R.id.txtProgressCount)).getText().toString()));
        myApp().closeApp();
    }

    @Test
    public void anotherUsersVisitIsMergedAndStartWarnsOnce() {
        allowJobVisitPermissions();
        aliceStartsTheSharedJob();
        ObjectNode sent = server.instances.values().iterator().next();

        signIn("bob", "bob-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(0, 0, 0, 0));
        waitFor(() -> "1".equals(((TextView) visit.findViewById(R.id.tv_job_comment)).getText().toString()));
        assertEquals(sent.path("ClientId").asText(), visit.instanceClientId);
        assertEquals("bob", new SQLiteHelper(app).getInstanceObjectFromDB(visit.instanceClientId, "bob").instanceJobUser);

        visit.findViewById(R.id.take_job_visit).performClick();
        dialogSaying(app.getString(R.string.instance_already_started_msg)).findViewById(R.id.btn_dialog_1).performClick();
        visit.findViewById(R.id.take_job_visit).performClick();
        nextStartedActivityOf(TakeJobPagerActivity.class);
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
        dialogSaying(app.getString(R.string.instance_already_started_msg)).findViewById(R.id.btn_dialog_1).performClick();
        bobsVisit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity bobsPager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        page(bobsPager).getView().findViewById(R.id.navigation_right).performClick();
        page(bobsPager).getView().findViewById(R.id.btn_ques_camera).performClick();
        camera = start(CameraActivity.class, nextStartedActivityOf(CameraActivity.class));
        assertEquals(answerId, camera.getIntent().getStringExtra("JOB_ANSWER_ID"));
        dialogSaying("There is 1 photo present on the server").findViewById(R.id.btn_dialog_1).performClick();
        File folder = app.getExternalFilesDir("bob/" + answerId + "/2002");
        waitFor(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        assertEquals(800, BitmapFactory.decodeFile(folder.listFiles()[0].getPath()).getHeight());
    }
}
