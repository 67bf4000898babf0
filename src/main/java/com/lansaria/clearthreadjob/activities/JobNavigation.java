/*
 * Builds a tappable list of tasks for one job visit, taking them either from a serialized list in
 * the intent or from the enabled tasks. Before building rows, it reloads the visit's answers from
 * the database into the application object. It then looks up each task's answer to count its
 * photos. A tap reopens the task pager at that task and closes this list.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.JobNavigationAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.RecyclerItemClickListener;
import com.lansaria.clearthreadjob.helpers.TaskHelper;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobNavigation.JobNavigationMenu;
import com.lansaria.clearthreadjob.models.JobTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The job's tasks (or only the unanswered ones, when INCOMPLETE_QUESTIONS is given); a tap opens
 * the task's page.
 */
public class JobNavigation extends AppCompatActivity {
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_navigation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_job_navigation));
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        final String jobClientId = getIntent().getStringExtra("JOB_CLIENT_ID");
        String currentTaskId = getIntent().getStringExtra("TASK_ID");
        // When present, the extra must hold a serialized List of JobTask; the cast is unchecked.
        List<JobTask> tasks = getIntent().hasExtra("INCOMPLETE_QUESTIONS")
                ? (List<JobTask>) getIntent().getSerializableExtra("INCOMPLETE_QUESTIONS")
                : TaskHelper.getEnabledTasks();

        // Reloaded each time the screen opens, replacing whatever answers the application object
        // held before.
        myApplication.jobAnswers = sqLiteHelper.getJobAnswersFromDB(myApplication.currentTemplateId,
                myApplication.jobLocationId, myApplication.userId, jobClientId);
        final List<JobNavigationMenu> rows = new ArrayList<>();
        for (JobTask task : tasks) {
            // Answers are keyed by the task id joined with its set number, so each set of a
            // repeated task has its own answer; for id "Q7" in set 2 the key is "Q72".
            Answer answer = myApplication.jobAnswers.answers.get(task.id + task.setNumber);
            // Without an answer there is no answer id to match photos against, so the count is 0
            // and no query runs.
            int photos = answer == null ? 0 : sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, task.id,
                    myApplication.userId, myApplication.jobLocationId, jobClientId, answer.jobAnswerId);
            // Boolean.TRUE.equals treats a null flag as false. The current-task flag compares only
            // the id, so every set of the task named by TASK_ID is marked.
            rows.add(new JobNavigationMenu(task.qText, task.qNo, photos, task.id, task.setNumber, !task.disableTask,
                    Boolean.TRUE.equals(task.isRequired), Boolean.TRUE.equals(task.photoRequired),
                    task.id.equals(currentTaskId), task.dataTypeId));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_job_navigation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new JobNavigationAdapter(myApplication, rows));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the task id travels back, not the set number. CLEAR_TOP reuses a pager
                // already in the back stack and closes the screens above it, and finish removes
                // this list.
                Intent intent = new Intent(JobNavigation.this, TakeJobPagerActivity.class);
                intent.putExtra("JOB_CLIENT_ID", jobClientId);
                intent.putExtra("TASK_ID", rows.get(position).getqId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }));
    }
}
