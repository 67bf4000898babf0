package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

import org.junit.Test;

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
        visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        visit.findViewById(R.id.btn_update).performClick();
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        ExpandableListView list = report.findViewById(R.id.expandable_transmit_menu);
        waitFor(() -> "Successfully Updated".equals(((TextView) list.getExpandableListAdapter()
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
}
