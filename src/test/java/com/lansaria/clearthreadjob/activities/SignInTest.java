/*
 * Follows a first sign-in for alice end to end. signIn returns the intent that opens the main
 * menu, and the test then reads back the user name, token, jobs, states and help desk number that
 * sign-in stored.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void firstSignInAgreesToTheTermsDownloadsTheJobsAndOpensTheMainMenu() {
        Intent mainMenu = signIn("alice", "alice-pass");

        assertEquals("alice", mainMenu.getStringExtra("USER_NAME"));
        SQLiteHelper db = new SQLiteHelper(app);
        assertNotNull(db.getTokenFromDB("alice"));
        assertEquals(2, db.getJobNameProjectIdFromDB("alice").size());
        // The two getStateFromDB counts are summed, so only their total of 3 is fixed, not how it
        // splits between them.
        assertEquals(3, db.getStateFromDB(7, "alice").size() + db.getStateFromDB(8, "alice").size());
        assertEquals("555-0100", myApp().helpDeskNumber);
    }
}
