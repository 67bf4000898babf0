/*
 * Builds the page of a title task from the job held in MyApplication and records the task as seen.
 * newInstance passes the task and instance id through fields and the total through the arguments.
 * onCreateView copies these into the TitleViewModel, which keeps them across re-creation, looks up
 * any stored answer to reuse its id, and fills the views and the photo count. The camera and
 * comment buttons first call saveAnswerValue, which writes the answer to the database and to
 * myApplication.jobAnswers under the same key, so both screens receive an answer id that has been
 * stored.
 */
package com.lansaria.clearthreadjob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.activities.CameraActivity;
import com.lansaria.clearthreadjob.activities.CommentActivity;
import com.lansaria.clearthreadjob.activities.PopUpActivity;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobTask;
import com.lansaria.clearthreadjob.viewmodel.TitleViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The page of a task that is not a sub-task (a title): its number and text, its long description,
 * and its photos and comments. Leaving the page stores the task as seen.
 */
public class TitleFragment extends Fragment {

    private TitleViewModel mViewModel;
    /**
     * Set only by newInstance, so it is null after the fragment is re-created; the view model's
     * copy is used then.
     */
    private JobTask jobTask;
    private String jobInstanceIdTitle;
    /**
     * Assigned in onCreateView and read later by the click handlers.
     */
    MyApplication myApplication;
    private SQLiteHelper sqLiteHelper;

    /**
     * total is the count shown after the task number, so a task numbered 3 with total "12" shows
     * "3 of 12".
     */
    public static TitleFragment newInstance(JobTask task, String total, String jobInstanceId) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putString("total", total);
        // The task and instance id go into fields, not into the Bundle, so they last only as long
        // as this fragment object.
        fragment.jobTask = task;
        fragment.jobInstanceIdTitle = jobInstanceId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.title_fragment, container, false);
        myApplication = (MyApplication) getActivity().getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        // The view model outlives this fragment object, so only non-null values are copied in and
        // an earlier task survives a re-creation.
        mViewModel = ViewModelProviders.of(this).get(TitleViewModel.class);
        if (jobTask != null) {
            mViewModel.jobTask = jobTask;
        }
        if (jobInstanceIdTitle != null) {
            mViewModel.jobInstanceIdTitle = jobInstanceIdTitle;
        }
        if (getArguments() != null) {
            mViewModel.totalTaskNumTitleFrag = getArguments().getString("total");
        }
        // From here on the task comes from the view model, not from the field.
        final JobTask task = mViewModel.jobTask;
        // Answers are keyed by the task id joined to the set number, so id "57" with set number 2
        // gives the key "572".
        Answer answer = myApplication.jobAnswers.answers.get(task.id + task.setNumber);
        // Reusing the stored answer's id keeps photos and comments tied to that answer; with none,
        // answerUUID keeps its earlier value until saveAnswerValue creates one.
        if (answer != null && answer.jobAnswerId != null) {
            mViewModel.answerUUID = answer.jobAnswerId;
        }

        ((TextView) view.findViewById(R.id.tv_task_num)).setText(task.qNo + " of " + mViewModel.totalTaskNumTitleFrag);
        ((TextView) view.findViewById(R.id.tv_ques_txt_and_num_title)).setText(task.qNo + " - " + task.qText);
        // isRequired may be null, and Boolean.TRUE.equals treats null as not required; INVISIBLE
        // keeps the asterisk's space in the layout.
        view.findViewById(R.id.iv_task_required_asterik).setVisibility(
                Boolean.TRUE.equals(task.isRequired) ? View.VISIBLE : View.INVISIBLE);
        View info = view.findViewById(R.id.ib_info_icon_title);
        // Without a long description the info button is removed from the layout, not left without
        // a handler.
        if (task.longDescription != null && !task.longDescription.isEmpty()) {
            info.setOnClickListener(v -> {
                Intent i = new Intent(getActivity(), PopUpActivity.class);
                i.putExtra("LONG_DESCRITION", task.longDescription);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
            });
        } else {
            info.setVisibility(View.GONE);
        }
        // The count is filtered by template, task, user, location, instance and answer id; before
        // any answer exists, answerUUID may still be null.
        int photoCount = sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, task.id,
                myApplication.userId, myApplication.jobLocationId, mViewModel.jobInstanceIdTitle, mViewModel.answerUUID);
        ((TextView) view.findViewById(R.id.tv_photo_count)).setText(String.valueOf(photoCount));
        view.findViewById(R.id.btn_ques_camera).setOnClickListener(v -> {
            // Saving first makes sure answerUUID is set, so the camera screen attaches its photos
            // to a stored answer.
            saveAnswerValue(myApplication);
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            // JOB_INSTANCE_ID carries the template id, while JOB_CLIENT_ID carries the instance
            // id.
            intent.putExtra("JOB_INSTANCE_ID", myApplication.currentTemplateId);
            intent.putExtra("TASK_NUMBER", task.qNo);
            intent.putExtra("DOCUMENT_TYPE_ID", task.documentTypeId);
            intent.putExtra("JOB_CLIENT_ID", mViewModel.jobInstanceIdTitle);
            intent.putExtra("JOB_ANSWER_ID", mViewModel.answerUUID);
            intent.putExtra("TASK_ID", task.id);
            startActivity(intent);
        });
        view.findViewById(R.id.btn_ques_comment).setOnClickListener(v -> {
            // The same save as for the camera button, so comments also attach to a stored answer
            // id.
            saveAnswerValue(myApplication);
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("JOB_CLIENT_ID", mViewModel.jobInstanceIdTitle);
            intent.putExtra("JOB_ANSWER_ID", mViewModel.answerUUID);
            startActivity(intent);
        });
        return view;
    }

    /**
     * Stores the title as seen: a completed answer, the value "100" started and ended now (in the
     * sub-tasks' date form), as a shared job's merge reads a completed answer.
     */
    public void saveAnswerValue(MyApplication myApplication) {
        JobTask task = mViewModel.jobTask;
        // An id is created only once; later saves write the same answer again.
        if (mViewModel.answerUUID == null || mViewModel.answerUUID.isEmpty()) {
            mViewModel.answerUUID = String.valueOf(UUID.randomUUID());
        }
        // The count is taken again, since photos may have been added after the page was built.
        int photoCount = sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, task.id,
                myApplication.userId, myApplication.jobLocationId, mViewModel.jobInstanceIdTitle, mViewModel.answerUUID);
        // Start and end get the same timestamp, so the title reads as begun and finished at one
        // moment.
        String seen = new SimpleDateFormat(SubTaskFragment.DATE_FORMAT_TO_SHOW_IN_TEXTVIEW).format(new Date());
        sqLiteHelper.saveAnswerToDB("100", String.valueOf(photoCount), mViewModel.answerUUID, "false", "false",
                task.qNo, null, null, task.id, myApplication.currentTemplateId, myApplication.jobLocationId, "true",
                myApplication.userId, String.valueOf(task.parentId), task.setNumber, mViewModel.jobInstanceIdTitle,
                seen, seen, "false", "false", "false");
        Answer answer = new Answer();
        // parseInt throws NumberFormatException for a task id that is not numeric, and by then the
        // database row above has already been written.
        answer.questionId = Integer.parseInt(task.id);
        answer.Value = "100";
        answer.startDate = seen;
        answer.endDate = seen;
        answer.isAnswerComplete = "true";
        answer.jobAnswerId = mViewModel.answerUUID;
        answer.answerQNo = task.qNo;
        answer.setNumber = task.setNumber;
        answer.documentCount = photoCount;
        answer.instanceClientId = mViewModel.jobInstanceIdTitle;
        // Uses the same key as the lookup in onCreateView, so a later build of this page finds
        // this answer and its id.
        myApplication.jobAnswers.saveAnswer(task.id + task.setNumber, answer);
    }
}
