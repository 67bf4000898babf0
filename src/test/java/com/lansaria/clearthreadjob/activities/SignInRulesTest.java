/*
 * Robolectric tests of how sign-in handles empty fields, server refusals, a declined terms dialog,
 * a server lost during the job download, a newer app version and offline sign-in. Each test drives
 * LoginActivity through signInWith. It then checks field errors, dialogs, toasts, started
 * activities or the stub server's token map inherited from AppTest. Tests that get past the server
 * accept or decline the terms dialog before anything after it runs.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SignInRulesTest extends AppTest {

    /**
     * Every call launches a fresh login screen, so earlier attempts leave no typed text behind.
     * The activity is returned so callers can read its field errors or see whether it is
     * finishing.
     */
    private LoginActivity signInWith(String user, String password) {
        LoginActivity login = launch();
        type(login, R.id.ed_username, user);
        type(login, R.id.ed_password, password);
        press(login.findViewById(R.id.btn_log_on));
        return login;
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsSent() {
        LoginActivity login = signInWith("", "");
        String required = app.getString(R.string.error_field_required);
        // getError returns a CharSequence, so String.valueOf turns it into text that can be
        // compared with the resource string; a field with no error compares as "null" and fails.
        assertEquals(required, String.valueOf(((EditText) login.findViewById(R.id.ed_username)).getError()));
        assertEquals(required, String.valueOf(((EditText) login.findViewById(R.id.ed_password)).getError()));
        // An empty token map shows the blank form never reached the server.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void eachRefusalOfTheServerShowsItsDialog() {
        // Each row holds a user, a password and the name of the string resource whose text that
        // refusal's dialog must show; the name is turned into an id at run time with
        // getIdentifier.
        String[][] cases = {{"alice", "wrong", "username_password_wrong_login_msg"},
                {"carol", "carol-pass", "user_terminated_login_error_msg"},
                {"dave", "dave-pass", "user_account_locked_out_login_msg"},
                {"erin", "erin-pass", "password_expired_login_msg"}};
        for (String[] c : cases) {
            signInWith(c[0], c[1]);
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            // Only the first 20 characters are matched, so each of these messages must be at least
            // 20 characters long or substring throws.
            dialogSaying(app.getString(id).substring(0, 20));
        }
        // None of the four refusals issued a token.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        LoginActivity login = signInWith("alice", "alice-pass");
        dialogTitled("Terms and Conditions").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the terms must make the login activity finish; waitFor polls isFinishing until
        // it turns true.
        waitFor(login::isFinishing);
    }

    @Test
    public void aDownloadThatLosesTheServerEndsWithNoJobs() {
        signInWith("alice", "alice-pass");
        dialogTitled("Terms and Conditions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is stopped only after the terms are accepted, so sign-in succeeds and only
        // the service that runStartedService then runs finds the server gone.
        server.stop();
        runStartedService();
        assertEquals("You don't have any jobs assigned to you. Please contact your project manager", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewAppVersionIsFetchedAndHandedToTheInstaller() throws Exception {
        // The manifest is made to report 2.0 so the app sees a newer version than its own; 1.0 is
        // put back at the end of the test.
        server.data.with("manifest").put("Version", "2.0");
        signInWith("alice", "alice-pass");
        dialogTitled("Terms and Conditions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedService();

        // A one-element array lets the lambda hand out the intent it finds, since a captured local
        // must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Every other started activity is drained and skipped; only an intent typed as an
            // Android package archive is kept.
            if (i != null && "application/vnd.android.package-archive".equals(i.getType())) found[0] = i;
            return found[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        // The update.apk written to the app's files directory must match the stub server's apk
        // byte for byte, compared here as strings.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/clearthreadjob.apk").toPath())),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath())));
        // The update path leaves no jobs stored for alice.
        assertTrue(new com.lansaria.clearthreadjob.dbhelper.SQLiteHelper(app).getJobNameProjectIdFromDB("alice").isEmpty());
        server.data.with("manifest").put("Version", "1.0");
    }

    @Test
    public void offlineSignInNeedsARecentOnlineOneOfThatUser() {
        // Three online sign-ins, each issuing a token, as the final count of 3 shows; the third
        // passes false to signIn.
        signIn("alice", "alice-pass");
        signIn("bob", "bob-pass");
        signIn("alice", "alice-pass", false);
        // Clearing the active network and turning on airplane mode makes every following sign-in
        // an offline one.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Draining the started-activity queue means nextStartedActivityOf below only sees screens
        // opened by the offline sign-ins.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the online sign-ins opened
        }

        signInWith("guest", "guest-pass");
        // guest never signed in online, so the offline attempt is refused with the wireless error
        // dialog.
        dialogSaying(app.getString(R.string.wireless_error).substring(0, 20));
        signInWith("bob", "bob-pass");
        // bob and alice both signed in online earlier, so each reaches MainMenu offline with their
        // own name in EXTRA_MESSAGE.
        assertEquals("bob", nextStartedActivityOf(MainMenu.class).getStringExtra("EXTRA_MESSAGE"));
        signInWith("alice", "alice-pass");
        assertEquals("alice", nextStartedActivityOf(MainMenu.class).getStringExtra("EXTRA_MESSAGE"));
        // The count is still 3, so none of the offline sign-ins reached the server.
        assertEquals(3, server.tokens.size());
    }
}
