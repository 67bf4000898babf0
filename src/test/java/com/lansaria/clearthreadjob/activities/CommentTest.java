/*
 * Signs a user in, picks a store and adds two job-level comments, then checks that the new visit
 * screen counts 2. It then opens the task pager and adds one comment tied to the page's answer.
 * The last asserts read the local database: one comment for that user, client id and answer id,
 * with that answer among those gathered for uploading the job instance.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;

import org.junit.Test;

public class CommentTest extends AppTest {

    /**
     * Each text is typed and saved in turn, and the wait ends only when the list holds exactly as
     * many rows as texts given, so the screen must open with no comments listed.
     */
    private CommentActivity comment(Intent intent, String... texts) {
        CommentActivity comments = start(CommentActivity.class, intent);
        for (String text : texts) {
            type(comments, R.id.ed_comment, text);
            comments.findViewById(R.id.btn_save_comment_page).performClick();
        }
        RecyclerView list = comments.findViewById(R.id.recycler_view_comments);
        waitFor(() -> list.getAdapter().getItemCount() == texts.length);
        return comments;
    }

    @Test
    public void commentsAreSavedListedAndCountedAtJobAndTaskLevel() {
        signIn("alice", "alice-pass");
        allowJobVisitPermissions();
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        visit.findViewById(R.id.comments_job_visit).performClick();
        CommentActivity jobComments = comment(nextStartedActivityOf(CommentActivity.class), "Door was locked", "Manager let us in");
        // The client id the comment screen was opened with keys the database lookups at the end.
        String clientId = jobComments.getIntent().getStringExtra("JOB_CLIENT_ID");
        jobComments.findViewById(R.id.btn_done_comment_page).performClick();
        // Done leads to a fresh visit screen, whose comment count is waited on rather than read at
        // once.
        visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        // A separate final variable is needed because the lambda cannot capture visit, which is
        // reassigned.
        ShowJobVisit shown = visit;
        waitFor(() -> "2".equals(((TextView) shown.findViewById(R.id.tv_job_comment)).getText().toString()));

        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        // The comment button belongs to the pager's page, so the test waits until that page's view
        // exists.
        waitFor(() -> pager.findViewById(R.id.btn_ques_comment) != null);
        pager.findViewById(R.id.btn_ques_comment).performClick();
        Intent taskLevel = nextStartedActivityOf(CommentActivity.class);
        comment(taskLevel, "Wall was damp");

        String answerId = taskLevel.getStringExtra("JOB_ANSWER_ID");
        assertEquals(1, new SQLiteHelper(app).getCommentsFromDB("alice", clientId, answerId).size());
        // The job id "101" and the location id held by the application select the instance's
        // answers for upload, and the task-level answer id must be among them.
        assertTrue(new SQLiteHelper(app).getAnswerObjectFromDBForUploadingInstance("101", myApp().jobLocationId, "alice", clientId)
                .stream().map((Answer a) -> a.jobAnswerId).anyMatch(answerId::equals));
    }
}
