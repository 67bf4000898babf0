/*
 * Starts two jobs at different stores, then opens the incomplete-jobs list. It checks that each
 * row is a separate job with its own location and that tapping a row resumes that job's visit. It
 * also checks that the select-all box checks the rows, and that pressing Done sends only the job
 * checked by hand to the server, even after that row's holder is rebound to the other job.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;

import org.junit.Test;

public class IncompleteJobsTest extends AppTest {

    /**
     * Uses the same job, state and city rows each time, so only the store row differs; opens the
     * visit for that store and then its comment screen, waiting until that screen is started.
     */
    private void startJob(int store) {
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, store));
        visit.findViewById(R.id.comments_job_visit).performClick();
        nextStartedActivityOf(CommentActivity.class);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowIsItsOwnJobAndSelectedJobsAreQueued() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        startJob(0);
        startJob(1);

        IncompleteJobs jobs = start(IncompleteJobs.class, new android.content.Intent(app, IncompleteJobs.class));
        RecyclerView list = jobs.findViewById(R.id.recycler_view_incomplete_job);
        // tapRow lays the list out first, so its rows exist as children before they are counted or
        // read.
        tapRow(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotEquals(rowText(list, 0, R.id.incomplete_loc_id), rowText(list, 1, R.id.incomplete_loc_id));
        // The location number shows the row's id behind an S- prefix; for example, id 42 reads
        // "Loc Num: S-42".
        assertEquals("Loc Num: S-" + rowText(list, 1, R.id.incomplete_loc_id), rowText(list, 1, R.id.incomplete_loc_num));

        list.getChildAt(1).findViewById(R.id.rl_incomplete_list_texts).performClick();
        ShowJobVisit resumed = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        assertEquals("Store# " + rowText(list, 1, R.id.incomplete_loc_id),
                ((TextView) resumed.findViewById(R.id.store_number_fv)).getText().toString());

        CheckBox all = jobs.findViewById(R.id.checkbox_all_incomplete);
        all.setChecked(true);
        // Tapping again re-runs the layout before the row's check box is read.
        tapRow(list, 0);
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.chkbox_incomplete)).isChecked());
        all.setChecked(false);
        tapRow(list, 0);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.chkbox_incomplete)).setChecked(true);
        // The id is read before the rebind below puts the other job in that row; the upload must
        // still carry this one.
        String queued = rowText(list, 1, R.id.incomplete_loc_id);
        // the checked row scrolled off and reused for the other job
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 0);
        jobs.findViewById(R.id.btn_done_incomplete).performClick();
        start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> server.instances.size() == 1);
        assertEquals(queued, server.instances.get("1").path("LocationId").asText());
    }
}
