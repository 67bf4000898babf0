package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;

import org.junit.Test;

public class TransmitTest extends AppTest {

    /** Starts the job at a store and leaves it with its first task seen; its client id. */
    private String startJobAndUpdate(int store) {
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, store));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        waitFor(() -> pager.findViewById(R.id.navigation_left) != null);
        pager.findViewById(R.id.navigation_left).performClick();
        visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        visit.findViewById(R.id.btn_update).performClick();
        return pager.getIntent().getStringExtra("JOB_CLIENT_ID");
    }

    @Test
    public void aQueuedJobIsSentAndTheServerHoldsIt() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        String clientId = startJobAndUpdate(0);
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        ExpandableListView list = report.findViewById(R.id.expandable_transmit_menu);
        waitFor(() -> "Successfully Updated".equals(((TextView) list.getExpandableListAdapter()
                .getGroupView(0, false, null, list).findViewById(R.id.txtProgressCount)).getText().toString()));
        ObjectNode stored = server.instances.values().iterator().next();
        assertEquals(clientId, stored.path("ClientId").asText());
        assertEquals("1001", stored.path("Answers").get(0).path("QuestionId").asText());
    }
}
