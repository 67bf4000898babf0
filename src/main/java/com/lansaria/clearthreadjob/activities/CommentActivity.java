/*
 * Shows and records comments tied to one job instance and answer. onCreate reads the ids from the
 * launching Intent before wiring the buttons and list. It then starts an AsyncTask that reads
 * matching rows through SQLiteHelper on a background thread and swaps them into the list the
 * CommentAdapter holds. Saving writes a new row with a random UUID and today's date, calls
 * updateAnswerTableIsSentFlag for the answer, and reloads the list. The done button saves any
 * pending text before leaving. The adapter's list object is shared with the task and is changed
 * only in onPostExecute on the UI thread.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.CommentAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.CommentActivityCallbacks;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.Comment.JobComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CommentActivity extends AppCompatActivity implements CommentActivityCallbacks {

    private static final String TAG = "CommentActivity";
    Button saveBtn, cancelBtn;
    EditText edtComment;
    Bundle extras;
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    /**
     * instanceId and answerId stay empty strings when the Intent lacks those extras, so loads and
     * saves still run with "" as the key rather than null.
     */
    String instanceId = "";
    String answerId = "";

    private RecyclerView mRecyclerView;
    /**
     * The adapter is built around this same list instance and LoadData refills it in place, so
     * reassigning this field would leave the adapter showing the old list.
     */
    private List<JobComment> commentList = new ArrayList<>();
    private CommentAdapter mAdapter;
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_comment_page);
        setSupportActionBar(toolbar);

        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);

        // This must run before the two click-event methods, which call setOnClickListener on the
        // buttons it looks up.
        initializeUiItems();
        // Runs before the first load so instanceId and answerId are set when getCommentsFromDB is
        // called below.
        getIntentData();
        cancelBtnClickEvent();
        saveBtnClickEvent();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_comments);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new CommentAdapter(commentList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // mAdapter must already be assigned here because LoadData captures it in its constructor.
        getCommentsFromDB(myApplication.userId, instanceId, answerId);
    }

    private void getIntentData() {
        extras = getIntent().getExtras();
        // Each key is checked on its own, and a missing key leaves that field at its default.
        // get(...).toString() accepts any stored type, so a numeric id 42 becomes "42".
        if (extras != null && extras.containsKey("CLASS_NAME")) {
            className = getIntent().getExtras().get("CLASS_NAME").toString();
        }
        if (extras != null && extras.containsKey("JOB_CLIENT_ID")) {
            instanceId = getIntent().getExtras().get("JOB_CLIENT_ID").toString();
        }
        if (extras != null && extras.containsKey("JOB_ANSWER_ID")) {
            answerId = getIntent().getExtras().get("JOB_ANSWER_ID").toString();
        }
    }

    @Override
    public void saveCommentsToDB(String userId, String commentDate, String commentText) {
        // Every comment gets a fresh random UUID as its id, so two identical comments saved the
        // same day are still separate rows.
        String uniqueCommentId = String.valueOf(UUID.randomUUID());
        sqLiteHelper.saveCommentsToDB(userId, instanceId, commentDate, commentText, answerId, uniqueCommentId);
        //below method will update isSent flag of answer table
        sqLiteHelper.updateAnswerTableIsSentFlag(answerId, userId, instanceId);
    }

    @Override
    public void getCommentsFromDB(String userId, String instanceId, String answerId) {
        // A new task is created on every call because an AsyncTask instance can execute only once.
        new LoadData(userId, instanceId, answerId, commentList, sqLiteHelper, mAdapter).execute();
    }

    /**
     * Static so it holds no hidden reference to the activity; the list, helper and adapter it
     * needs are passed in explicitly.
     */
    private static class LoadData extends AsyncTask<Void, Void, Void> {

        String userId, instanceId, ansId;
        List<JobComment> cList;
        /**
         * Rows collect here off the UI thread; cList, which the adapter reads, is touched only in
         * onPostExecute.
         */
        List<JobComment> loaded = new ArrayList<>();
        SQLiteHelper sqlHelper;
        CommentAdapter adapter;

        LoadData(String userId, String instanceId, String ansId, List<JobComment> commentList,
                 SQLiteHelper sqLiteHelper, CommentAdapter mAdapter) {
            this.userId = userId;
            this.instanceId = instanceId;
            this.ansId = ansId;
            this.cList = commentList;
            this.sqlHelper = sqLiteHelper;
            this.adapter = mAdapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The rows are read here and handed to the adapter's list on the UI thread. A null
            // result shows an empty list.
            ArrayList<JobComment> commentsFromDB = sqlHelper.getCommentsFromDB(userId, instanceId, ansId);
            if (commentsFromDB != null) {
                for (int i = 0; i < commentsFromDB.size(); i++) {
                    // Only the user name, date and text are copied into new JobComment objects.
                    JobComment  jobComment = new JobComment(commentsFromDB.get(i).userName,
                            commentsFromDB.get(i).commentDate, commentsFromDB.get(i).commentText);
                    loaded.add(jobComment);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing before addAll replaces the contents, so reloading after a save does not
            // duplicate earlier comments.
            cList.clear();
            cList.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveBtnClickEvent() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComments();
                // Reloads after saving so the list picks up the new comment; with an empty box
                // nothing is saved and this just refreshes.
                getCommentsFromDB(myApplication.userId, instanceId, answerId);
            }
        });
    }

    private void cancelBtnClickEvent() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending text is saved first, so tapping done with unsaved text keeps it.
                saveComments();
                // Only a launch with CLASS_NAME "ShowJobVisit" reopens that screen with the
                // instance id and a left-to-right animation; any other caller is simply returned
                // to.
                if (className != null && !className.isEmpty() && className.equals("ShowJobVisit")) {
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(CommentActivity.this, R.anim.left_to_right, R.anim.do_nothing);
                    Intent intent = new Intent(CommentActivity.this, ShowJobVisit.class);
                    intent.putExtra("JOB_CLIENT_ID", instanceId);
                    startActivity(intent, options.toBundle());
                }
                // Runs in both cases, so this activity always leaves the back stack.
                finish();
            }
        });
    }

    private void saveComments() {
        // Empty text is ignored, with no row, no flag update and the keyboard left as is.
        // Whitespace-only text is not empty and is saved.
        if (!edtComment.getText().toString().isEmpty()) {
            String formattedDate = setTheDate();
            saveCommentsToDB(myApplication.userId, formattedDate, edtComment.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard, clears the box and restores the hint so it is ready for the next
            // comment.
            imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
            edtComment.setText("");
            edtComment.clearFocus();
            edtComment.setHint(getResources().getString(R.string.comment_here));
        }
    }

    private String setTheDate() {
        long yourmilliseconds = System.currentTimeMillis();
        Date resultdate = new Date(yourmilliseconds);
        // The quoted slashes print literally, month and day are zero-padded to two digits, and a
        // single y prints the full year, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM'/'dd'/'y");
        return sdf.format(resultdate);
    }

    private void initializeUiItems() {

        saveBtn = (Button) findViewById(R.id.btn_save_comment_page);
        cancelBtn = (Button) findViewById(R.id.btn_done_comment_page);
        edtComment = (EditText) findViewById(R.id.ed_comment);

    }
}
