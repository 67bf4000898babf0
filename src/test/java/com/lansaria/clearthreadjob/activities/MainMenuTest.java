/*
 * Checks the main menu after sign-in: the service it starts, where its list rows and help link
 * lead, the web pages its links load, and that logging out closes every open screen. A further
 * test checks that the pop-up showing a task's long description scrolls under a drag. Each screen
 * is reached by taking the intent the previous click started and starting it by hand.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.services.backgroundupload.BackgroundJobUploader;

import org.junit.Test;

public class MainMenuTest extends AppTest {

    @Test
    public void rowsOpenTheJobScreensAndHelpShowsTheHelpDesk() {
        MainMenu menu = start(MainMenu.class, signIn("alice", "alice-pass"));
        // The second call returns null, which shows the menu started the background uploader and
        // no other service.
        assertEquals(BackgroundJobUploader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ListView rows = menu.findViewById(R.id.listView);
        // Rows exist as children only after populateItems; items 0, 1 and 2 lead to starting a
        // job, the incomplete jobs and the transmit report, in that order.
        shadowOf(rows).populateItems();
        assertEquals("START NEW JOB", ((TextView) rows.getChildAt(0).findViewById(R.id.action_item)).getText().toString().toUpperCase());
        shadowOf(rows).performItemClick(0);
        nextStartedActivityOf(StartNewJob.class);
        shadowOf(rows).performItemClick(1);
        nextStartedActivityOf(IncompleteJobs.class);
        shadowOf(rows).performItemClick(2);
        nextStartedActivityOf(TransmitReport.class);

        menu.findViewById(R.id.tv_help_menu).performClick();
        Help help = start(Help.class, nextStartedActivityOf(Help.class));
        // The help screen shows the help desk's phone number and e-mail address.
        assertEquals("555-0100", ((TextView) help.findViewById(R.id.tv_help_desk_number)).getText().toString());
        assertEquals("helpdesk@northwind.example", ((TextView) help.findViewById(R.id.tv_help_desk_email)).getText().toString());
    }

    @Test
    public void pagesOpenInTheirWebViewsAndLogOutClosesTheApp() {
        MainMenu menu = start(MainMenu.class, signIn("alice", "alice-pass"));
        menu.findViewById(R.id.tv_whats_new).performClick();
        WhatsNewActivity whatsNew = start(WhatsNewActivity.class, nextStartedActivityOf(WhatsNewActivity.class));
        assertTrue(shadowOf((WebView) whatsNew.findViewById(R.id.webView_whats_new)).getLastLoadedUrl().contains("whatsnew"));
        menu.findViewById(R.id.tv_tutorial_menu).performClick();
        CompanyDocumentation docs = start(CompanyDocumentation.class, nextStartedActivityOf(CompanyDocumentation.class));
        assertTrue(shadowOf((WebView) docs.findViewById(R.id.webView_documentation)).getLastLoadedUrl().contains("mobileLogin"));
        // The terms screen is started directly and loads its page from the app's assets.
        TermsAndConditions terms = start(TermsAndConditions.class, new Intent(menu, TermsAndConditions.class));
        assertEquals("file:///android_asset/TermsnConditionsen.html",
                shadowOf((WebView) terms.findViewById(R.id.webView_terms)).getLastLoadedUrl());

        // Logging out finishes the menu and the screens opened from it, and clears the signed-in
        // user id.
        menu.findViewById(R.id.tv_logout_menu).performClick();
        assertTrue(menu.isFinishing() && whatsNew.isFinishing() && docs.isFinishing());
        assertNull(myApp().userId);
    }

    @Test
    public void aLongTaskDescriptionScrollsUnderTheFinger() {
        // A hundred lines make the text taller than its view, so it has room to scroll.
        StringBuilder longDescription = new StringBuilder();
        for (int line = 1; line <= 100; line++) longDescription.append("Step ").append(line).append(" of the task\n");
        PopUpActivity popUp = start(PopUpActivity.class, new Intent(app, PopUpActivity.class).putExtra("LONG_DESCRITION", longDescription.toString()));
        TextView text = popUp.findViewById(R.id.txtView_Information);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y = 400 and moves up in 20-pixel steps to y = 100; each move is
        // stamped 400 - y ms later (20 ms for y = 380, 300 ms for y = 100) and the up comes at 400
        // ms.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            text.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(text.getScrollY() > 0);
    }
}
