/*
 * Shows one sub-task of a job as a page with its question, a not-applicable box, start and
 * completion time stamps, a stepped progress bar and camera and comment buttons, and keeps the
 * answer built from them in the application's answer map and the SQLite store. onCreateView copies
 * the task into the ViewModel, restores the stored answer into the widgets and only then attaches
 * the listeners that keep the boxes, times and progress consistent. Completion is tied to photos:
 * completing with no photo on record opens a dialog that leads to CameraActivity, and onResume
 * recounts photos to stamp the end time afterwards. saveAnswerValue, public and also called before
 * the camera or comments open, reads the widgets back, judges completeness and writes the answer
 * to the database and then to the in-memory map. The nested pickers chain a date dialog into a
 * time dialog and write straight into the page's text views.
 */
package com.lansaria.clearthreadjob.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.activities.CameraActivity;
import com.lansaria.clearthreadjob.activities.CommentActivity;
import com.lansaria.clearthreadjob.activities.PopUpActivity;
import com.lansaria.clearthreadjob.databinding.SubTaskFragmentBinding;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobTask;
import com.lansaria.clearthreadjob.viewmodel.SubTaskViewModel;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SubTaskFragment extends Fragment {

    private SubTaskViewModel mViewModel;
    private SubTaskFragmentBinding binding;
    /**
     * Task shown on this page. It is set only by newInstance, so it is null after the framework
     * recreates the fragment, and then the ViewModel's copy is used instead.
     */
    private JobTask jobTask = null;

    private String totalJobSubTaskNumFrag;
    /**
     * Set only by newInstance and copied to the ViewModel, whose copy the saves and launched
     * activities use; showCommentsButton reads this field directly.
     */
    private String jobInstanceIdSub;
    MyApplication myApplication;
    /**
     * Number of photos stored for this answer, refreshed from the database on load, on resume and
     * on each save. Zero makes completing the task open the photo dialog instead of stamping an
     * end time.
     */
    private int photoCount = 0;
    private SQLiteHelper sqLiteHelper;
    /**
     * Replaced by the lookup in the application's answer map under the task id followed by the set
     * number, so it can be null when the map has no entry; saveAnswer creates one then.
     */
    public Answer answer = new Answer();
    /**
     * Bar value from before it was forced to 100, put back when the photo dialog is cancelled or
     * the completion box is cleared.
     */
    private int lastProgress;
    private static final String DATE_FORMAT_TO_STORE_IN_DB = "yyyy-MM-dd'T'HH:mm a Z";
    /**
     * Pattern of every time shown in the two fields; compareDates parses with it, and
     * getCurrentDateTime, formatDateTime and getTime build text in its shape.
     */
    static final String DATE_FORMAT_TO_SHOW_IN_TEXTVIEW = "MMM dd, yyyy hh:mm:ss a Z";
    private static final String TAG = SubTaskFragment.class.getSimpleName();
    String answerValue = "";
    /**
     * Copies of the two time fields made by saveAnswerValue. getAnswerToStoreInDB and
     * setAnswerComplete read these rather than the text views, so they are only current after
     * saveAnswerValue has copied them.
     */
    String startDateValue = "";
    String endDateValue = "";
    /**
     * Text "true" or "false" from setAnswerComplete, written with each save.
     */
    public String isAnswerComplete = "true";
    /**
     * Set by launchCamera so that the next onResume, after the camera closes, checks whether the
     * end time should now be stamped; cleared there once used.
     */
    private boolean setEndDateAfterPhoto = false;
    private final String ARG_TotalTNumber = "total";

    /**
     * Only the total goes into the argument bundle. The task and instance id are set on fields, so
     * after recreation they exist only in the ViewModel copy made in onCreateView.
     */
    public static SubTaskFragment newInstance(JobTask task, String total, String jobSubTaskIdInstance) {

        SubTaskFragment fragment = new SubTaskFragment();
        Bundle args = new Bundle();
        args.putString("total", total);
        fragment.jobInstanceIdSub = jobSubTaskIdInstance;
        fragment.jobTask = task;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            totalJobSubTaskNumFrag = getArguments().getString(ARG_TotalTNumber);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard for this page's window; getView is already set here because
        // onCreateView has run.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.sub_task_fragment, container, false);
        myApplication = ( ( MyApplication) getActivity().getApplication());
        sqLiteHelper = new SQLiteHelper(myApplication);
        // The ViewModel is scoped to this fragment and outlives configuration changes, so the
        // values copied into it below stay available when the fields come back null.
        mViewModel = ViewModelProviders.of(this).get(SubTaskViewModel.class);
        // Each value is copied only when present, so a recreated fragment with empty fields keeps
        // what the ViewModel already holds.
        if (jobTask != null) {
            mViewModel.jobTask = jobTask;
        }
        if (jobInstanceIdSub != null && !jobInstanceIdSub.isEmpty()) {
            mViewModel.jobInstanceIdSubTask = jobInstanceIdSub;
        }
        if (totalJobSubTaskNumFrag != null && !totalJobSubTaskNumFrag.isEmpty())
        {
            mViewModel.totalSubTaskNumFrag = totalJobSubTaskNumFrag;
        }
        if (mViewModel.jobTask != null && mViewModel.jobTask.qNo != null
                && mViewModel.jobTask.qNo.length() > 0) {
            // For qNo "3" and a total of "10" the header reads "3 of 10" and the question line "3
            // - " followed by the question text.
            binding.includedHeaderTitleFragLayout.tvTaskNum.setText(mViewModel.jobTask.qNo + " of " + mViewModel.totalSubTaskNumFrag);
            binding.tvQuesTxtAndNumSubTask.setText(mViewModel.jobTask.qNo + " - " + mViewModel.jobTask.qText);
        }
        // isRequired is a Boolean here, so null is treated like false and hides the required
        // marker.
        if (mViewModel.jobTask != null && mViewModel.jobTask.isRequired != null
                && mViewModel.jobTask.isRequired) {
            binding.includedHeaderTitleFragLayout.ivTaskRequiredAsterik.setVisibility(View.VISIBLE);
        } else {
            binding.includedHeaderTitleFragLayout.ivTaskRequiredAsterik.setVisibility(View.INVISIBLE);
        }
        // The info button opens PopUpActivity with the long description and is removed from the
        // layout when there is none.
        if (mViewModel.jobTask!= null && mViewModel.jobTask.longDescription != null
                && mViewModel.jobTask.longDescription.length() > 0) {
            binding.ibInfoIconSubTask.setVisibility(View.VISIBLE);
            binding.ibInfoIconSubTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PopUpActivity.class);
                    i.putExtra("LONG_DESCRITION", mViewModel.jobTask.longDescription);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
                }
            });
        } else {
            binding.ibInfoIconSubTask.setVisibility(View.GONE);
        }
        // The N/A row is only made visible here; nothing in this class hides it again.
        if (mViewModel.jobTask != null && mViewModel.jobTask.allowNA != null
                && mViewModel.jobTask.allowNA) {
            binding.rlAllowNa.setVisibility(View.VISIBLE);
        }
        // Tapping a time opens the date-then-time pickers only while its box is unchecked; once
        // checked, the time stays as stamped until the box is cleared.
        binding.tvDatetimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!binding.chkboxSubTaskStartDate.isChecked()) {
                    showDatePickerDialogStart();
                }
            }
        });
        binding.tvDatetimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!binding.chkboxSubTaskCompleteDate.isChecked()) {
                    showDatePickerDialogEnd();
                }
            }
        });
        // The bar is used only for an accuracy step strictly between 0 and 100. When hidden, its
        // progress still drives completion, since the completion box sets it to 100 and
        // setAnswerComplete requires 100.
        if (mViewModel.jobTask != null && mViewModel.jobTask.accuracyId != null
                && mViewModel.jobTask.accuracyId > 0 && mViewModel.jobTask.accuracyId != 100) {
            showDiscreteSeekBar();
        } else {
            binding.seekbarDiscrete.setVisibility(View.GONE);
        }
        // The stored answer is restored after the bar gets its ticks, which reset progress to 0,
        // and before any listener below is attached, so setting the boxes here runs none of the
        // photo dialog or date logic.
        getAnswerValue();
        if (binding.chkboxTaskNa != null) {
            binding.chkboxTaskNa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                    // Checking N/A clears both time stamps. Unchecking the start box first leaves
                    // it alone in the start listener, which sees N/A checked; unchecking the
                    // completion box then clears the end time and puts back lastProgress if the
                    // bar is at 100. Unchecking N/A changes nothing here.
                    if (binding.chkboxSubTaskStartDate.isChecked() && binding.chkboxTaskNa.isChecked()) {
                        binding.chkboxSubTaskStartDate.setChecked(false);
                        binding.tvDatetimeStart.setText("");
                    }
                    if (binding.chkboxSubTaskCompleteDate.isChecked() && binding.chkboxTaskNa.isChecked()) {
                        binding.chkboxSubTaskCompleteDate.setChecked(false);
                        binding.tvDatetimeEnd.setText("");
                    }
                }
            });
        }
        binding.chkboxSubTaskStartDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                // Checking stamps the current time if none is shown and clears N/A.
                if (isChecked) {
                    if (binding.tvDatetimeStart.getText().toString().isEmpty()) {
                        binding.tvDatetimeStart.setText(getCurrentDateTime());
                    }
                    if (binding.chkboxTaskNa != null && binding.chkboxTaskNa.isChecked()) {
                        binding.chkboxTaskNa.setChecked(false);
                    }

                } else {
                    // Unchecking clears both times while the completion box is off. While it is
                    // on, the box is re-checked unless N/A is set, so a completed task keeps its
                    // start time unless N/A is chosen.
                    if (!binding.chkboxSubTaskCompleteDate.isChecked()) {
                        binding.tvDatetimeStart.setText("");
                        binding.tvDatetimeEnd.setText("");
                    } else {
                        if (!binding.chkboxTaskNa.isChecked()) {
                            binding.chkboxSubTaskStartDate.setChecked(true);
                        }
                    }
                }
            }
        });
        binding.chkboxSubTaskCompleteDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With no photo on record the check is refused: the start is stamped, the
                    // bar's value is kept in lastProgress and set to 100, the photo dialog opens
                    // and the box is cleared again. That clearing re-enters this listener's else
                    // branch, which empties the end time and, with the bar at 100, puts
                    // lastProgress back.
                    if (photoCount <= 0) {
                        setStartDateAndCheckBox();
                        lastProgress = binding.seekbarDiscrete.getProgress();
                        binding.seekbarDiscrete.setProgress(100);
                        showDialogToTakePhoto();
                        binding.chkboxSubTaskCompleteDate.setChecked(false);
                    } else {
                        // With photos, completing ensures a start time and a checked start box,
                        // pushes the bar to 100 after saving its old value, and stamps the end
                        // time only if empty, clearing any earlier end-before-start error.
                        if (binding.tvDatetimeStart.getText().toString().isEmpty()) {
                            binding.chkboxSubTaskStartDate.setChecked(true);
                            binding.tvDatetimeStart.setText(getCurrentDateTime());
                        }
                        if (!binding.chkboxSubTaskStartDate.isChecked()) {
                            binding.chkboxSubTaskStartDate.setChecked(true);
                        }
                        if (binding.seekbarDiscrete != null && binding.seekbarDiscrete.getProgress() != 100) {
                            lastProgress = binding.seekbarDiscrete.getProgress();
                            binding.seekbarDiscrete.setProgress(100);
                        }
                        if (binding.tvDatetimeEnd.getText().toString().isEmpty()) {
                            binding.tvDatetimeEnd.setText(getCurrentDateTime());
                            binding.tvDatetimeEnd.setError(null);
                        }
                    }
                    // Any check of this box, even one refused for lack of photos, clears N/A.
                    if (binding.chkboxTaskNa != null && binding.chkboxTaskNa.isChecked()) {
                        binding.chkboxTaskNa.setChecked(false);
                    }
                } else {
                    // Clearing the box drops the end time and, if the bar is still at 100, returns
                    // it to lastProgress.
                    binding.tvDatetimeEnd.setText("");
                    chkSeekBarValueAfterCancelingPhoto();
                }
            }
        });
        binding.seekbarDiscrete.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking( SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // A drag that starts at 100 doesn't overwrite the value to return to.
                if (seekBar.getProgress() != 100) {
                    lastProgress = seekBar.getProgress();
                }
            }

            @Override
            public void onStopTrackingTouch( IndicatorSeekBar seekBar) {
                // A drag that ends above 0 stamps the start time; chkProgress then decides about
                // the end time after a short delay.
                if (seekBar.getProgress() > 0) {
                    setStartDateAndCheckBox();
                }
                chkProgress();
            }
        });
        // Camera and comment buttons are drawn and wired here and again in onResume, where the
        // photo count may have changed.
        showCameraButton();
        showCommentsButton();
        cameraButtonClick();
        commentButtonClick();

        return binding.getRoot();
    }

    /**
     * Runs once after returning from the camera. At 100 with at least one photo and N/A off, it
     * stamps the end time and checks the box; below 100, or without photos, it clears any end time
     * shown. At 100 with photos and N/A checked, nothing changes.
     */
    private void setEndDateIfApplicable() {
        if (binding.seekbarDiscrete.getProgress() == 100 && photoCount > 0) {
            if (binding.chkboxTaskNa != null && !binding.chkboxTaskNa.isChecked()) {
                setEndDateAndCheckBox();
            }
        } else {
            if (!binding.tvDatetimeEnd.getText().toString().isEmpty()) {
                binding.tvDatetimeEnd.setText("");
                binding.chkboxSubTaskCompleteDate.setChecked(false);
            }
        }
    }

    /**
     * Ensures a start time and a checked start box, keeping any time already shown. A time picked
     * through the dialogs leaves the box unchecked, which the second step covers.
     */
    private void setStartDateAndCheckBox() {
        if (binding.tvDatetimeStart.getText().toString().isEmpty()) {
            binding.chkboxSubTaskStartDate.setChecked(true);
            binding.tvDatetimeStart.setText(getCurrentDateTime());
        }
        if (!binding.chkboxSubTaskStartDate.isChecked()) {
            binding.chkboxSubTaskStartDate.setChecked(true);
        }
    }

    /**
     * Checking the completion box here runs its listener, which also forces the bar to 100 and the
     * start time. Both callers reach this only with photos counted, so the photo dialog does not
     * open from here.
     */
    private void setEndDateAndCheckBox() {
        if (binding.tvDatetimeEnd.getText().toString().isEmpty()) {
            binding.chkboxSubTaskCompleteDate.setChecked(true);
            binding.tvDatetimeEnd.setText(getCurrentDateTime());
        }
        if (!binding.chkboxSubTaskCompleteDate.isChecked()) {
            binding.chkboxSubTaskCompleteDate.setChecked(true);
        }
    }

    /**
     * The completion box is disabled for 500 ms while the check waits on the handler, so it can't
     * be toggled before shouldEndDateStillBeSet runs; then it is enabled again.
     */
    private void chkProgress() {
        binding.chkboxSubTaskCompleteDate.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldEndDateStillBeSet();
                binding.chkboxSubTaskCompleteDate.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Below 100 an end time is removed with its box; at 100 the end time is stamped when photos
     * exist, or else the photo dialog opens. For example, dragging to 100 with no photos shows the
     * dialog, whose Cancel returns the bar to lastProgress.
     */
    private void shouldEndDateStillBeSet() {
        if (binding.seekbarDiscrete.getProgress() < 100) {
            if (!binding.tvDatetimeEnd.getText().toString().isEmpty()) {
                binding.tvDatetimeEnd.setText("");
                binding.chkboxSubTaskCompleteDate.setChecked(false);
            }
        } else if (binding.seekbarDiscrete.getProgress() == 100) {
            if (photoCount > 0) {
                setEndDateAndCheckBox();
            } else {
                showDialogToTakePhoto();
            }
        }
    }

    /**
     * Only undoes a bar sitting at 100, so a position below completion is left as it is.
     */
    private void chkSeekBarValueAfterCancelingPhoto() {
        if (binding.seekbarDiscrete.getProgress() == 100) {
            binding.seekbarDiscrete.setProgress(lastProgress);
        }
    }

    /**
     * The dialog is not cancelable, so one of its two buttons must close it: Cancel undoes the
     * forced 100, and Take photo goes to the camera, after which onResume may stamp the end time.
     */
    private void showDialogToTakePhoto() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_1);
        Button btnTakePhoto = (Button) dialog.findViewById(R.id.btn_dialog_2);
        btnTakePhoto.setText(R.string.btn_take_photo);
        Button dialogTitle = (Button) dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.login_error_attention);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.photo_required_before_task_completion);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (dialog != null && dialog.isShowing()) {
                    chkSeekBarValueAfterCancelingPhoto();
                    dialog.dismiss();
                }
            }
        });
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    launchCamera();
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the same pattern and English names that compareDates parses with, so stamped and
     * picked values can be compared whatever the device's language.
     */
    private String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_TO_SHOW_IN_TEXTVIEW, Locale.US);
        Date date = new Date();
        String dt = formatter.format(date);
        return dt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the answer and photo count, then redraws the buttons. Any exception is logged
        // and skips the remaining steps, including the deferred end-time check.
        try {
            if (mViewModel != null && mViewModel.jobTask != null) {
                    answer = myApplication.jobAnswers.answers.get(mViewModel.jobTask.id + mViewModel.jobTask.setNumber);
            }
            if (answer != null && answer.jobAnswerId != null) {
                mViewModel.answerUUID = answer.jobAnswerId;
            }
            photoCount = sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, mViewModel.jobTask.id, myApplication.userId, myApplication.jobLocationId, mViewModel.jobInstanceIdSubTask, mViewModel.answerUUID);
            showCameraButton();
            showCommentsButton();
            cameraButtonClick();
            commentButtonClick();
            // The deferred check runs only after photoCount is refreshed, so a photo just taken
            // counts. The flag is cleared after use, so later resumes, such as after the comments
            // screen, leave the end time alone.
            if (setEndDateAfterPhoto) {
                setEndDateIfApplicable();
                setEndDateAfterPhoto = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the widgets from the stored answer; nothing is restored when the lookup finds no
     * answer.
     */
    private void getAnswerValue() {
        if (mViewModel.jobTask != null && mViewModel.jobTask.id != null) {
            answer = myApplication.jobAnswers.answers.get(mViewModel.jobTask.id + mViewModel.jobTask.setNumber);
        }
        if (answer != null) {
            if (answer.jobAnswerId != null) {
                mViewModel.answerUUID = answer.jobAnswerId;
            }
            try {
                photoCount = sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, mViewModel.jobTask.id, myApplication.userId, myApplication.jobLocationId, mViewModel.jobInstanceIdSubTask, mViewModel.answerUUID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answer.startDate != null && !answer.startDate.isEmpty()) {

                String startDate = answer.startDate;
                binding.tvDatetimeStart.setText(startDate);
            }
            if (answer.endDate != null && !answer.endDate.isEmpty()) {
                String endDate = answer.endDate;
                binding.tvDatetimeEnd.setText(endDate);
            }
            // Restored times and check marks are taken as stored, except that a stored end time
            // with photos on record always marks the task completed.
            if (answer.startCheck != null && answer.startCheck.equals("true")) {
                binding.chkboxSubTaskStartDate.setChecked(true);
            }
            if (answer.endDate != null && !answer.endDate.isEmpty() && photoCount > 0) {
                answer.endCheck = "true";
            }
            if (answer.endCheck != null && answer.endCheck.equals("true")) {
                binding.chkboxSubTaskCompleteDate.setChecked(true);
            }
            if (answer.Value != null) {
                answerValue = answer.Value;
                // A numeric value such as "75" becomes the bar position; "na" or "N/A" instead
                // checks N/A and wipes the restored times and boxes, which at this point runs no
                // listeners.
                if (!answerValue.isEmpty() && !answerValue.equals("na") && !answerValue.equals("N/A")) {
                    binding.seekbarDiscrete.setProgress(Float.parseFloat(answerValue));
                }
                if ((!answer.Value.isEmpty() && answer.Value.equals("na")) ||
                        (answerValue.equals("N/A"))) {
                    if (binding.chkboxTaskNa != null) {
                        binding.chkboxTaskNa.setChecked(true);
                    }
                    binding.tvDatetimeStart.setText("");
                    binding.chkboxSubTaskStartDate.setChecked(false);
                    binding.tvDatetimeEnd.setText("");
                    binding.chkboxSubTaskCompleteDate.setChecked(false);
                }
            }
        }
    }

    private void showDiscreteSeekBar() {
        if (mViewModel.jobTask != null) {
            // Tick count is 100 divided by the accuracy step, plus one for 0. A step of 25 gives 5
            // ticks (0, 25, 50, 75, 100), and integer division makes a step of 30 give 4.
            int tickCount = 100 / mViewModel.jobTask.accuracyId + 1;
            binding.seekbarDiscrete.setIndicatorTextFormat("${PROGRESS} %");
            binding.seekbarDiscrete.setProgress(0);
            binding.seekbarDiscrete.setTickCount(tickCount);
        }
    }

    /**
     * Both pickers receive this page's binding and write into its text views directly, not through
     * the fragment.
     */
    public void showDatePickerDialogStart() {
        DialogFragment newFragment = new DatePickerFragmentStart(binding);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void showDatePickerDialogEnd() {
        DialogFragment newFragment = new DatePickerFragmentEnd(binding);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * First step of picking a start time: opens on today's date and hands the chosen day to
     * TimePickerFragmentStart.
     */
    public static class DatePickerFragmentStart extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SubTaskFragmentBinding binding;

        /** The framework's, restoring the picker with the screen but not its page; it then closes. */
        public DatePickerFragmentStart() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (binding == null) dismiss();
        }

        DatePickerFragmentStart(SubTaskFragmentBinding binding) {
            this.binding = binding;
        }

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onCancel( DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public void onDateSet( DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months count from 0, hence the +1 before formatDateTime turns the month
            // into a name.
            DialogFragment newFragment = new TimePickerFragmentStart(binding, String.valueOf(year), String.valueOf(month + 1), String.valueOf(dayOfMonth));
            newFragment.show(getFragmentManager(), "timePicker");
        }
    }

    /**
     * Second step of picking a start time: opens at the current hour and minute in 12-hour mode
     * and writes the joined date and time into the start field.
     */
    public static class TimePickerFragmentStart extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        SubTaskFragmentBinding binding;
        String year;
        String month;
        String day;
        int second;

        /** The framework's, restoring the picker with the screen but not its page; it then closes. */
        public TimePickerFragmentStart() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (binding == null) dismiss();
        }

        TimePickerFragmentStart(SubTaskFragmentBinding binding, String year, String month, String day) {
            this.binding = binding;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int mins = c.get(Calendar.MINUTE);
            // The picker has no seconds, so the seconds of the moment the dialog opened are kept
            // and used in the result.
            this.second = c.get(Calendar.SECOND);
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, this, hour, mins, false);
        }

        public void onTimeSet( TimePicker timePicker, int hour, int mins) {
            String time = getTime(hour, mins, second);
            // The start time is written without any check against the end time and without
            // checking the start box; only the end picker compares.
            binding.tvDatetimeStart.setText(formatDateTime("start", year, month, day, time));
        }
    }

    /**
     * Same as the start date picker, leading to TimePickerFragmentEnd.
     */
    public static class DatePickerFragmentEnd extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SubTaskFragmentBinding binding;

        /** The framework's, restoring the picker with the screen but not its page; it then closes. */
        public DatePickerFragmentEnd() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (binding == null) dismiss();
        }

        DatePickerFragmentEnd(SubTaskFragmentBinding binding) {
            this.binding = binding;
        }

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onCancel( DialogInterface dialog) {
            super.onCancel(dialog);
        }

        @Override
        public void onDateSet( DatePicker view, int year, int month, int dayOfMonth) {
            DialogFragment newFragment = new TimePickerFragmentEnd(binding, String.valueOf(year),
                    String.valueOf(month + 1), String.valueOf(dayOfMonth));
            newFragment.show(getFragmentManager(), "timePicker");
        }
    }

    public static class TimePickerFragmentEnd extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        SubTaskFragmentBinding binding;
        String year;
        String month;
        String day;
        int second;

        /** The framework's, restoring the picker with the screen but not its page; it then closes. */
        public TimePickerFragmentEnd() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (binding == null) dismiss();
        }

        TimePickerFragmentEnd(SubTaskFragmentBinding binding, String year, String month, String day) {
            this.binding = binding;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int mins = c.get(Calendar.MINUTE);
            if (mins <= 9) {
                mins = Integer.parseInt("0" + mins);
            }
            this.second = c.get(Calendar.SECOND);
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_HOLO_DARK, this, hour, mins, false);
        }

        public void onTimeSet( TimePicker timePicker, int hour, int mins) {
            String time = getTime(hour, mins, second);
            String formattedDate = formatDateTime("end", year, month, day, time);
            // The end time is accepted only when compareDates finds the start at or before it;
            // otherwise the field keeps its old text and shows an error. With no start time shown,
            // parsing fails and the end time is refused too.
            if (compareDates(binding.tvDatetimeStart.getText().toString(), formattedDate)) {
                binding.tvDatetimeEnd.setText(formatDateTime("end", year, month, day, time));
                binding.tvDatetimeEnd.setError(null);
            } else {
                binding.tvDatetimeEnd.setError("End date can't be less than start date");
            }
        }
    }

    /**
     * True when beforeDate is earlier than or equal to afterDate. Text that fails to parse, such
     * as an empty field, makes it false. The zone offset in each string is applied, so times
     * stamped under different offsets compare by instant.
     */
    private static boolean compareDates(String beforeDate, String afterDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TO_SHOW_IN_TEXTVIEW, Locale.US);
        boolean bDate = false;
        try {
            if (sdf.parse(beforeDate).before(sdf.parse(afterDate)) || sdf.parse(beforeDate).equals(sdf.parse(afterDate))) {
                bDate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bDate;
    }

    /**
     * Builds that clock time on today's date in the local zone, so the offset is today's. For
     * example, 14, 5, 9 formats as "2:05:09 PM" followed by the zone offset.
     */
    private static String getTime(int hour, int mins, int secs) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, mins);
        time.set(Calendar.SECOND, secs);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a Z", Locale.US);
        return sdf.format(time.getTime());
    }

    /**
     * Pads a one-digit month or day and joins the month name from getMonth, day, year and time;
     * month 3 and day 7 give "March 07, " followed by the year and time. Returns an empty string
     * when any part is null or chkBox is neither "start" nor "end".
     */
    public static String formatDateTime(String chkBox, String year, String month, String day, String time) {
        String startDate = "";
        String endDate = "";
        if (month != null && Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (day != null && Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        if (year != null && month != null && day != null) {
            if (chkBox.equals("start")) {
                startDate = getMonth(Integer.parseInt(month)) + " " + day + ", " + year + " " + time;
            } else if (chkBox.equals("end")) {
                endDate = getMonth(Integer.parseInt(month)) + " " + day + ", " + year + " " + time;
            }

        }
        return chkBox.equals("start") ? startDate : chkBox.equals("end") ? endDate : "";
    }

    /**
     * Reads the page back and stores it. A new UUID is made only when the answer has none, so
     * repeated saves reuse one id. A job that isn't shared is always written; a shared one only
     * when checkIfAnswerWasUpdatedLocallyAndShouldBeStoredInDB sees a change.
     */
    public void saveAnswerValue( MyApplication myApplication) {
        try {
            if (binding.tvDatetimeStart.getText().toString() != null) {
                startDateValue = binding.tvDatetimeStart.getText().toString();

            }
            if (binding.tvDatetimeEnd.getText().toString() != null) {
                endDateValue = binding.tvDatetimeEnd.getText().toString();
            }
            // photoCount is read again so completeness and the stored document count include
            // photos just taken.
            photoCount = this.sqLiteHelper.getPhotoCountForTaskFromDB(myApplication.currentTemplateId, mViewModel.jobTask.id, myApplication.userId, myApplication.jobLocationId, mViewModel.jobInstanceIdSubTask, mViewModel.answerUUID);
            // Completeness is judged on the value this save stores, read from the widgets.
            isAnswerComplete = setAnswerComplete(mViewModel.jobTask, photoCount, getAnswerToStoreInDB());
            if (mViewModel.answerUUID == null || mViewModel.answerUUID.isEmpty()) {
                UUID uuid = UUID.randomUUID();
                mViewModel.answerUUID = String.valueOf(uuid);
            }
            this.answerValue = getAnswerToStoreInDB();
            if (binding.chkboxSubTaskStartDate.isChecked()) {
                mViewModel.startCheck = "true";
            } else {
                mViewModel.startCheck = "false";
            }
            if (binding.chkboxSubTaskCompleteDate.isChecked()) {
                mViewModel.endCheck = "true";
            } else {
                mViewModel.endCheck = "false";
            }
            boolean jobIsShared = getIsSharedValueFromDB();
            boolean wasAnswerUpdated = false;
            if (!jobIsShared) {
                // The database is written before the in-memory answer; if the write throws, the
                // catch below skips saveAnswer and the map keeps its older values.
                this.sqLiteHelper.saveAnswerToDB(this.answerValue != null ? this.answerValue : null,
                        String.valueOf(this.photoCount), mViewModel.answerUUID, "false", "false",
                        mViewModel.jobTask.qNo, null, null, mViewModel.jobTask != null ? mViewModel.jobTask.id : null,
                        myApplication.currentTemplateId, myApplication.jobLocationId,
                        this.isAnswerComplete, myApplication.userId, String.valueOf(
                                mViewModel.jobTask.parentId), mViewModel.jobTask.setNumber,
                        mViewModel.jobInstanceIdSubTask, startDateValue, endDateValue,
                        mViewModel.startCheck, mViewModel.endCheck, "false");
                saveAnswer(this.answerValue, mViewModel.answerUUID, this.isAnswerComplete,
                        this.startDateValue, this.endDateValue, mViewModel.startCheck, mViewModel.endCheck);
            } else {
                wasAnswerUpdated = checkIfAnswerWasUpdatedLocallyAndShouldBeStoredInDB(this.answerValue);
                if (wasAnswerUpdated) {
                    this.sqLiteHelper.saveAnswerToDB(this.answerValue != null ? this.answerValue : null,
                            String.valueOf(this.photoCount), mViewModel.answerUUID,
                            "false", "false", mViewModel.jobTask.qNo, null, null,
                            mViewModel.jobTask != null ? mViewModel.jobTask.id : null,
                            myApplication.currentTemplateId, myApplication.jobLocationId,
                            this.isAnswerComplete, myApplication.userId, String.valueOf(
                                    mViewModel.jobTask.parentId), mViewModel.jobTask.setNumber,
                            mViewModel.jobInstanceIdSubTask, startDateValue, endDateValue,
                            mViewModel.startCheck, mViewModel.endCheck, "false");
                    saveAnswer(this.answerValue, mViewModel.answerUUID, this.isAnswerComplete, this.startDateValue, this.endDateValue, mViewModel.startCheck, mViewModel.endCheck);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a template id and user id the job is treated as not shared, which makes
     * saveAnswerValue write unconditionally.
     */
    private boolean getIsSharedValueFromDB() {
        boolean jobIsShared = false;
        if (this.myApplication != null &&
                this.myApplication.currentTemplateId != null &&
                !this.myApplication.currentTemplateId.isEmpty() &&
                this.myApplication.userId != null &&
                !this.myApplication.userId.isEmpty()) {
            jobIsShared = this.sqLiteHelper.isSharedJob(
                    this.myApplication.currentTemplateId, this.myApplication.userId);
        }
        return jobIsShared;
    }

    /**
     * Decides, for a shared job, whether the page differs from the stored answer; a missing answer
     * counts as a change. Checks run in order, and the first difference found returns true.
     */
    private boolean checkIfAnswerWasUpdatedLocallyAndShouldBeStoredInDB(
            String answerValue) {
        if (this.answer == null && mViewModel.jobTask != null && mViewModel.jobTask.id != null) {
            this.answer = myApplication.jobAnswers.answers.get(mViewModel.jobTask.id + mViewModel.jobTask.setNumber);
        }
        if (this.answer == null) {
            return true;
        }
        boolean answerIsNa = true;
        if (this.answer != null) {
            // Stored N/A is matched in four spellings. If N/A is still checked nothing has
            // changed; if it was cleared, answerIsNa stays true, so clearing N/A counts as a
            // change unless a later step decides otherwise.
            if (this.answer.Value.equals("na") ||
                    this.answer.Value.equals("n/a") ||
                    this.answer.Value.equals("NA") ||
                    this.answer.Value.equals("N/A")) {
                if (binding.chkboxTaskNa != null && binding.chkboxTaskNa.isChecked()) {
                    return false;
                }
                answerIsNa = true;
            } else {
                // A numeric value is compared as text with the value about to be saved; stored
                // "50" against new "75" is a change.
                if (!this.answer.Value.equals(answerValue)) {
                    return true;
                }
                answerIsNa = false;
            }
        }
        if (this.answer != null) {
            // A matching stored start time sets answerIsNa to false; a stored empty start against
            // a shown one is a change.
            if (this.answer.startDate != null && !this.answer.startDate.isEmpty()) {
                String startDate = this.answer.startDate;
                if (!binding.tvDatetimeStart.getText().toString().equals(startDate)) {
                    return true;
                }
                answerIsNa = false;
            } else if (this.answer.startDate == null || this.answer.startDate.isEmpty()) {
                if (!binding.tvDatetimeStart.getText().toString().isEmpty())
                    return true;
            }
            // A stored end time settles the result by itself: changed only if the shown text
            // differs. With no stored end, any shown end time is a change; otherwise answerIsNa
            // decides. For example, stored "50" with the same start and no end on either side is
            // unchanged.
            if (this.answer.endDate != null && !this.answer.endDate.isEmpty()) {
                String endDate = this.answer.endDate;
                return !binding.tvDatetimeEnd.getText().toString().equals(endDate);
            } else if (this.answer.endDate == null || this.answer.endDate.isEmpty()) {
                if (!binding.tvDatetimeEnd.getText().toString().isEmpty()) {
                    return true;
                }
            }
        }
        return answerIsNa;
    }

    /**
     * N/A saves "na". Without a start time the value is "0". With one, a task using the bar saves
     * its position, and a task without the bar saves "100" once an end time exists. For example,
     * accuracy 25 at position 50 saves "50"; accuracy 100 with start and end saves "100", and with
     * start only "0".
     */
    private String getAnswerToStoreInDB() {
        if (binding.chkboxTaskNa != null && binding.chkboxTaskNa.isChecked()) {
            return "na";
        } else {
            if (this.startDateValue != null && !this.startDateValue.isEmpty()) {
                if (this.startDateValue != null && !this.startDateValue.isEmpty() &&
                        mViewModel.jobTask.accuracyId != null && mViewModel.jobTask.accuracyId > 0 &&
                        mViewModel.jobTask.accuracyId != 100) {
                    return String.valueOf(binding.seekbarDiscrete.getProgress());
                } else if (this.endDateValue != null && !this.endDateValue.isEmpty()) {
                    return "100";
                } else if (mViewModel.jobTask.accuracyId != null && mViewModel.jobTask.accuracyId > 0
                        && mViewModel.jobTask.accuracyId != 100) {
                    return String.valueOf(binding.seekbarDiscrete.getProgress());
                }
            }
        }
        return "0";
    }

    /**
     * Copies the saved fields onto the answer, creating one if the lookup found none, and stores
     * it back under the task id followed by the set number. The value is replaced only when
     * non-empty, so an empty value keeps the previous one.
     */
    private void saveAnswer(String answerValue, String answerUUID,
                            String isAnswerCompleteValue, String startDate, String endDate, String chkBoxStartDate, String chkBoxEndDate) {
        if (answer == null) {
            answer = new Answer();
        }
        if (mViewModel.jobTask != null) {
            // Ids are parsed as integers, so a non-numeric id throws and ends the save in
            // saveAnswerValue's catch.
            answer.questionId = Integer.parseInt(mViewModel.jobTask.id);
            if (answerValue != null && !answerValue.isEmpty()) {
                answer.Value = answerValue;
            }
            answer.instanceClientId = mViewModel.jobInstanceIdSubTask;
            answer.isAnswerComplete = isAnswerCompleteValue;
            answer.jobAnswerId = answerUUID;
            answer.isSkipped = false;
            answer.startDate = startDate;
            answer.endDate = endDate;
            answer.answerQNo = mViewModel.jobTask.qNo;
            answer.documentCount = photoCount;
            answer.jobId = Integer.parseInt(myApplication.currentTemplateId);
            answer.locationId = Integer.parseInt(myApplication.jobLocationId);
            answer.startCheck = chkBoxStartDate;
            answer.endCheck = chkBoxEndDate;

            myApplication.jobAnswers.saveAnswer(mViewModel.jobTask.id + mViewModel.jobTask.setNumber, answer);
        }
    }

    /**
     * Starts from "true", and any failed rule makes it "false"; an allowed and checked N/A returns
     * "true" at once.
     */
    private String setAnswerComplete(  JobTask subTask,
                                             int photoCount, String answerValue) {
        String isAnswerComplete = "true";
        if (subTask != null) {
            if (subTask.allowNA != null && subTask.allowNA
                    && binding.chkboxTaskNa != null && binding.chkboxTaskNa.isChecked()) {
                return "true";
            }
            // Required tasks also need a value and both times.
            if (subTask.isRequired) {
                if (answerValue == null || answerValue.isEmpty()) {
                    isAnswerComplete = "false";
                } else if (startDateValue == null || startDateValue.isEmpty() || startDateValue.equals("0")) {
                    isAnswerComplete = "false";
                } else if (endDateValue == null || endDateValue.isEmpty() || endDateValue.equals("0")) {
                    isAnswerComplete = "false";
                }
            }
            if (subTask.photoRequired && photoCount <= 0) {
                isAnswerComplete = "false";
            }
            // Every answer that didn't return early needs the bar at 100, even when the bar is
            // hidden; a task with no requirements is incomplete at 75 and complete at 100.
            if (binding.seekbarDiscrete.getProgress() != 100) {
                isAnswerComplete = "false";
            }

        }

        return isAnswerComplete;
    }

    /**
     * Setting the listener again on each resume replaces the previous one, so a tap launches the
     * camera once.
     */
    private void cameraButtonClick() {
        if (binding.includedFooterTitleFragLayout.btnQuesCamera != null) {
            binding.includedFooterTitleFragLayout.btnQuesCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    launchCamera();
                }
            });
        }
    }

    /**
     * Saves first so the answer has a UUID to pass as JOB_ANSWER_ID, the same id the photo count
     * query is given; the flag makes the next onResume consider the end time.
     */
    private void launchCamera() {
        if (mViewModel.jobTask != null) {
            setEndDateAfterPhoto = true;
            saveAnswerValue(myApplication);
            Intent intent = new Intent(getActivity(), CameraActivity.class);

            // JOB_INSTANCE_ID carries the current template id, while the sub-task's instance id
            // goes as JOB_CLIENT_ID.
            intent.putExtra("JOB_INSTANCE_ID", myApplication.currentTemplateId);
            intent.putExtra("TASK_NUMBER", mViewModel.jobTask.qNo);
            intent.putExtra("DOCUMENT_TYPE_ID", mViewModel.jobTask.documentTypeId);
            intent.putExtra("JOB_CLIENT_ID", mViewModel.jobInstanceIdSubTask);
            intent.putExtra("JOB_ANSWER_ID", mViewModel.answerUUID);
            intent.putExtra("TASK_ID", mViewModel.jobTask.id);

            startActivity(intent);
        }
    }

    /**
     * Queries the comment count only when an answer, its UUID, a user id and the instance id from
     * newInstance are all present; otherwise the count stays 0 and the white icon shows. Any
     * comment switches to the yellow icon.
     */
    public void showCommentsButton() {
        int jobCommentCount = 0;
        if (answer != null && mViewModel.answerUUID != null &&
                myApplication != null && myApplication.userId != null && !myApplication.userId.isEmpty() &&
                jobInstanceIdSub != null && jobInstanceIdSub.length() > 0) {
            jobCommentCount = this.sqLiteHelper.getAnswerJobCommentCountFromDB(
                    myApplication.userId, jobInstanceIdSub, mViewModel.answerUUID);
        }
        if (jobCommentCount > 0) {
            binding.includedFooterTitleFragLayout.btnQuesComment.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_42_comment_yellow_not_required, 0, 0);
        } else {
            binding.includedFooterTitleFragLayout.btnQuesComment.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.ic_42_comment_white_not_required, 0, 0);
        }
    }

    public void commentButtonClick() {
        binding.includedFooterTitleFragLayout.btnQuesComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Saving first gives a new answer its UUID; if the save failed before one was
                // made, the comments screen isn't opened.
                saveAnswerValue(myApplication);
                if (mViewModel.jobInstanceIdSubTask != null && mViewModel.answerUUID != null) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("JOB_CLIENT_ID", mViewModel.jobInstanceIdSubTask);
                    intent.putExtra("JOB_ANSWER_ID", mViewModel.answerUUID);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Changes the footer only for document type 1; for other types the camera icon and count keep
     * whatever the layout set.
     */
    private void showCameraButton() {
        boolean showDocumentButton = false;
        if (mViewModel.jobTask != null && mViewModel.jobTask.documentTypeId != null &&
                mViewModel.jobTask.documentTypeId == 1) {
            showDocumentButton = true;
        }
        if (showDocumentButton) {
            boolean showRedAsterisk = false;
            if (mViewModel.jobTask != null && mViewModel.jobTask.photoRequired != null &&
                    mViewModel.jobTask.photoRequired) {
                showRedAsterisk = true;
            }

            if (showRedAsterisk) {
                // When a photo is required and none exists, the count view shows "*" at 20sp in
                // place of a number; with photos it shows the count at 10sp beside the yellow
                // icon.
                if (photoCount == 0) {
                    binding.includedFooterTitleFragLayout.btnQuesCamera.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_camera_white_icon_50dp, 0, 0);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setVisibility(View.VISIBLE);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setText("*");
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    binding.includedFooterTitleFragLayout.btnQuesCamera.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_camera_yellow_icon_50dp, 0, 0);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setVisibility(View.VISIBLE);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setText(String.valueOf(photoCount));
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
            } else {
                // Optional photos: the count shows only once one exists, and with none the count
                // view is hidden and the icon is white.
                if (photoCount > 0) {
                    binding.includedFooterTitleFragLayout.btnQuesCamera.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_camera_yellow_icon_50dp, 0, 0);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setVisibility(View.VISIBLE);
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setText(String.valueOf(photoCount));
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    binding.includedFooterTitleFragLayout.tvPhotoCount.setVisibility(View.INVISIBLE);
                    binding.includedFooterTitleFragLayout.btnQuesCamera.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.ic_camera_white_icon_50dp, 0, 0);
                }
            }
        }
    }


    /**
     * Maps 1 to 12 to the month names formatDateTime writes, some short and some full; 3 gives
     * "March" and 8 gives "Aug". Any other number gives "Invalid month".
     */
    private static String getMonth(int month) {
        String monthName;
        switch (month) {
            case 1:
                monthName = "Jan";
                break;
            case 2:
                monthName = "Feb";
                break;
            case 3:
                monthName = "March";
                break;
            case 4:
                monthName = "April";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "June";
                break;
            case 7:
                monthName = "July";
                break;
            case 8:
                monthName = "Aug";
                break;
            case 9:
                monthName = "Sep";
                break;
            case 10:
                monthName = "Oct";
                break;
            case 11:
                monthName = "Nov";
                break;
            case 12:
                monthName = "Dec";
                break;
            default:
                monthName = "Invalid month";
                break;
        }
        return monthName;
    }
}
