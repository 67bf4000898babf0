package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.services.backgroundupload.BackgroundJobUploader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTest {

    @Test
    public void rowsOpenTheJobScreensAndHelpShowsTheHelpDesk() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, signIn("alice", "alice-pass")).setup().get();
        assertEquals(BackgroundJobUploader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ListView rows = menu.findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        assertEquals("START NEW JOB", ((TextView) rows.getChildAt(0).findViewById(R.id.action_item)).getText().toString().toUpperCase());
        shadowOf(rows).performItemClick(0);
        nextStartedActivityOf(StartNewJob.class);
        shadowOf(rows).performItemClick(1);
        nextStartedActivityOf(IncompleteJobs.class);
        shadowOf(rows).performItemClick(2);
        nextStartedActivityOf(TransmitReport.class);

        menu.findViewById(R.id.tv_help_menu).performClick();
        Help help = Robolectric.buildActivity(Help.class, nextStartedActivityOf(Help.class)).setup().get();
        assertEquals("555-0100", ((TextView) help.findViewById(R.id.tv_help_desk_number)).getText().toString());
        assertEquals("helpdesk@northwind.example", ((TextView) help.findViewById(R.id.tv_help_desk_email)).getText().toString());
    }
}
