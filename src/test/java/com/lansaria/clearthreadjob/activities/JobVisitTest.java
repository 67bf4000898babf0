/*
 * Walks a job visit through its screens by clicking views and then starting, by hand, each
 * activity intent that a click produced. A typical path runs from the visit screen to the task
 * pager, then to the save page, back to the visit screen and on to the transmit report. Saved
 * answers are read back from SQLiteHelper by the answer helper, keyed by the client id the pager
 * received in its intent. Sent answers are read from what the server recorded. Sign-in and the
 * store pick come before the visit screen starts, and any test that changes the default locale or
 * time zone restores it.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.fragments.SubTaskFragment;
import com.lansaria.clearthreadjob.fragments.TitleFragment;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.fasterxml.jackson.databind.JsonNode;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class JobVisitTest extends AppTest {

    /**
     * Grants the visit's permissions and sets the last-known GPS fix on the shadow location
     * manager, so it must run before the visit screen is started for that screen to find this
     * position.
     */
    private void deviceAt(double latitude, double longitude) {
        allowJobVisitPermissions();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void farFromTheStoreTheJobStartsAfterAWarningAndEachPageSavesItsAnswer() {
        signIn("alice", "alice-pass");
        Intent visitIntent = pickStore(1, 1, 0, 0);
        // With the device at these coordinates, the visit screen shows its "not at the store"
        // warning, and the dialog's first button goes on with the job anyway.
        deviceAt(40.0, -75.0);
        ShowJobVisit visit = start(ShowJobVisit.class, visitIntent);
        visit.findViewById(R.id.take_job_visit).performClick();
        dialogSaying("not at the store").findViewById(R.id.btn_dialog_1).performClick();

        // The pager's intent carries the new instance's client id, and the instance row already
        // exists for that id and user before any page is saved.
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        String clientId = pager.getIntent().getStringExtra("JOB_CLIENT_ID");
        assertNotNull(new SQLiteHelper(app).getInstanceObjectFromDB(clientId, "alice"));
        Fragment title = page(pager);
        assertEquals(TitleFragment.class, title.getClass());
        // The info icon opens a pop-up showing the task's long description.
        title.getView().findViewById(R.id.ib_info_icon_title).performClick();
        PopUpActivity info = start(PopUpActivity.class, nextStartedActivityOf(PopUpActivity.class));
        assertEquals("Cover the floor and move the fixtures.",
                ((TextView) info.findViewById(R.id.txtView_Information)).getText().toString());
        // Each right arrow moves the pager on, so the next page(pager) call returns the fragment
        // now on screen.
        title.getView().findViewById(R.id.navigation_right).performClick();

        Fragment subTask = page(pager);
        assertEquals(SubTaskFragment.class, subTask.getClass());
        ((CheckBox) subTask.getView().findViewById(R.id.chkbox_sub_task_start_date)).setChecked(true);
        ((IndicatorSeekBar) subTask.getView().findViewById(R.id.seekbar_discrete)).setProgress(50);
        // Leaving the page saves it, so the seek bar's progress of 50 is already stored as the
        // text "50" for task 1002.
        subTask.getView().findViewById(R.id.navigation_right).performClick();

        assertEquals("50", answer(clientId, "1002").Value);

        Fragment last = page(pager);
        ((CheckBox) last.getView().findViewById(R.id.chkbox_task_na)).setChecked(true);
        // The right arrow on the last page opens the save page rather than another task page.
        last.getView().findViewById(R.id.navigation_right).performClick();
        start(SavePage.class, nextStartedActivityOf(SavePage.class)).findViewById(R.id.btn_save_job).performClick();

        visit = start(ShowJobVisit.class, nextStartedActivityOf(ShowJobVisit.class));
        // The label reads as answered over total tasks, here two of three.
        assertEquals("2/3", ((TextView) visit.findViewById(R.id.fv_btn_take_job)).getText().toString());
        visit.findViewById(R.id.btn_complete).performClick();
        AlertDialog missing = dialogTitled("Error");
        assertEquals("You have not answered 1 tasks.", shadowOf(missing).getMessage().toString());
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobNavigation navigation = start(JobNavigation.class, nextStartedActivityOf(JobNavigation.class));
        RecyclerView tasks = navigation.findViewById(R.id.recycler_view_job_navigation);
        // The navigation list holds one row, for the task that completing found unfinished, and
        // tapping it reopens the pager at task 1002.
        assertEquals(1, tasks.getAdapter().getItemCount());
        tapRow(tasks, 0);
        assertEquals("1002", nextStartedActivityOf(TakeJobPagerActivity.class).getStringExtra("TASK_ID"));

        // Update marks the instance "In Queue" before the transmit report runs; the answer sent
        // for 1002 is then looked up among the answers the server recorded for instance "1".
        visit.findViewById(R.id.btn_update).performClick();
        assertEquals("In Queue", new SQLiteHelper(app).getInstanceObjectFromDB(clientId, "alice").sendStatus);
        TransmitReport report = start(TransmitReport.class, nextStartedActivityOf(TransmitReport.class));
        waitFor(() -> "Successfully Updated".equals(status(report)));
        String sentValue = null;
        // A null sentValue after this loop means task 1002 was never sent, and the assertion below
        // then fails.
        for (JsonNode sent : server.instances.get("1").path("Answers")) {
            if (sent.path("QuestionId").asText().equals("1002")) sentValue = sent.path("Value").asText();
        }
        assertEquals("50", sentValue);
    }

    /**
     * Reads every answer of job "101" at the current job location for this user and instance, and
     * returns the first one whose numeric question id, turned into text, equals taskId, or null if
     * none does.
     */
    private Answer answer(String clientId, String taskId) {
        for (Answer answer : new SQLiteHelper(app).getAnswerObjectFromDB("101", myApp().jobLocationId, "alice", clientId)) {
            if (String.valueOf(answer.questionId).equals(taskId)) return answer;
        }
        return null;
    }

    @Test
    public void thePreviousArrowSavesThePageOnScreen() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        ShowJobVisit visit = start(ShowJobVisit.class, pickStore(1, 1, 0, 0));
        visit.findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        String clientId = pager.getIntent().getStringExtra("JOB_CLIENT_ID");
        // Two right arrows pass the title and the sub-task and land on the last page.
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        Fragment last = page(pager);
        ((CheckBox) last.getView().findViewById(R.id.chkbox_task_na)).setChecked(true);
        // The left arrow also saves the page it leaves, which stores "na" for task 1003.
        last.getView().findViewById(R.id.navigation_left).performClick();
        assertEquals("na", answer(clientId, "1003").Value);
    }

    /** Opens the job at the store and goes to its required sub-task; the pager. */
    private TakeJobPagerActivity openThePaintingTask() {
        allowJobVisitPermissions();
        signIn("alice", "alice-pass");
        start(ShowJobVisit.class, pickStore(1, 1, 0, 0)).findViewById(R.id.take_job_visit).performClick();
        TakeJobPagerActivity pager = start(TakeJobPagerActivity.class, nextStartedActivityOf(TakeJobPagerActivity.class));
        // One right arrow from the title page lands on the required sub-task, which callers then
        // read through page(pager).
        page(pager).getView().findViewById(R.id.navigation_right).performClick();
        return pager;
    }

    @Test
    public void aRequiredTaskDatedThroughThePickersIsCompleteOnItsFirstSaveAndMarkedInTheTaskList() {
        TakeJobPagerActivity pager = openThePaintingTask();
        String clientId = pager.getIntent().getStringExtra("JOB_CLIENT_ID");
        View paint = page(pager).getView();
        // The defaults are kept so the finally block can put them back, and later tests do not run
        // in French or in this zone.
        Locale language = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // a device in French, in a zone whose offset is not the one it had in 1970
            Locale.setDefault(Locale.FRANCE);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
            ((CheckBox) paint.findViewById(R.id.chkbox_sub_task_start_date)).setChecked(true);
            ((IndicatorSeekBar) paint.findViewById(R.id.seekbar_discrete)).setProgress(100);
            // Tapping the end date shows a date picker tagged "datePicker"; onDateSet is called
            // directly with month 0, which Calendar treats as January, and with next year, so the
            // date lies in the future.
            paint.findViewById(R.id.tv_datetime_end).performClick();
            waitFor(() -> pager.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
            ((SubTaskFragment.DatePickerFragmentEnd) pager.getSupportFragmentManager().findFragmentByTag("datePicker"))
                    .onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
            // Setting the date opens the time picker; 9:30 should be shown with an AM suffix and
            // the +0800 offset of the zone set above, and without an error on the field.
            waitFor(() -> pager.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
            ((SubTaskFragment.TimePickerFragmentEnd) pager.getSupportFragmentManager().findFragmentByTag("timePicker"))
                    .onTimeSet(null, 9, 30);
            TextView end = paint.findViewById(R.id.tv_datetime_end);
            assertNull(end.getError());
            assertTrue(end.getText().toString(), end.getText().toString().endsWith("AM +0800"));
        } finally {
            Locale.setDefault(language);
            TimeZone.setDefault(zone);
        }
        // The toolbar title saves the page, and this first save already marks the answer complete.
        paint.findViewById(R.id.toolbar_nav_title).performClick();
        assertEquals("true", answer(clientId, "1002").isAnswerComplete);

        JobNavigation navigation = start(JobNavigation.class, nextStartedActivityOf(JobNavigation.class));
        RecyclerView tasks = navigation.findViewById(R.id.recycler_view_job_navigation);
        layOut(tasks);
        // The required task's row, at position 1, is painted app_blue.
        assertEquals(app.getColor(R.color.app_blue), ((ColorDrawable) tasks.getChildAt(1).getBackground()).getColor());
        // the title's row, whose task is not required, recycled for the required task
        RecyclerView.ViewHolder row = tasks.findViewHolderForAdapterPosition(0);
        // Rebinding the holder for position 0 to position 1 checks that binding sets the star
        // itself rather than keeping what the previous row left.
        tasks.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_view_required_star).getVisibility());
    }

    @Test
    public void aTaskPageTurnedWithItsDatePickerOpenKeepsItsSeekBarSteps() {
        TakeJobPagerActivity pager = openThePaintingTask();
        // The start date picker is left open while the activity is recreated, as on a rotation.
        page(pager).getView().findViewById(R.id.tv_datetime_start).performClick();
        waitFor(() -> pager.getSupportFragmentManager().findFragmentByTag("datePicker") != null);

        TakeJobPagerActivity turned = recreate(pager);
        // After recreation the picker is gone; setting the seek bar to 25 must still give "25 %",
        // which shows its steps survived the rebuild.
        waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
        IndicatorSeekBar seekBar = page(turned).getView().findViewById(R.id.seekbar_discrete);
        seekBar.setProgress(25);
        assertEquals("25 %", seekBar.getContentDescription().toString());
    }
}
