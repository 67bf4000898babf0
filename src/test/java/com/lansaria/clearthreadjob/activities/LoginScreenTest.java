/*
 * Drives the sign-in screen through Robolectric, setting device state on the platform shadows
 * before launching, because the screen reads that state when it starts. The tests cover the
 * password field's end icon with and without a fingerprint, the prompt in the main menu that keeps
 * the credentials, the dialog that blocks a device built with test keys, and the zipped data
 * export started from the sign-in button. Stored credentials are checked in shared preferences
 * through Utils.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lansaria.clearthreadjob.AppTest;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.Utils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.util.zip.ZipFile;

import stubdevice.AndroidKeyStoreProvider;

public class LoginScreenTest extends AppTest {

    /** A tap on the icon at the right end of the password field. */
    private static void tapPasswordIcon(EditText password) {
        // Sends a down and an up 50 ms apart at two pixels inside the field's right edge, where
        // the icon sits; callers lay the field out first (for example at 0..300, giving x = 298),
        // since before layout getRight() is 0.
        long now = SystemClock.uptimeMillis();
        float x = password.getRight() - 2;
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        password.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void withoutAFingerprintTheIconShowsAndHidesThePassword() {
        LoginActivity login = launch();
        EditText password = login.findViewById(R.id.ed_password);
        password.layout(0, 0, 300, 40);
        tapPasswordIcon(password);
        // The first tap shows the password as plain text, and the second tap restores the hidden
        // input type.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        tapPasswordIcon(password);
        assertEquals(129, password.getInputType());
    }

    @Test
    public void withAFingerprintTheMainMenuOffersToKeepTheCredentialsForTheFingerprintPrompt() {
        // The keystore provider is installed and the shadows report fingerprint hardware, a secure
        // lock screen and one enrolled fingerprint, so the app treats fingerprint sign-in as
        // available.
        AndroidKeyStoreProvider.install();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        // Accepting the "Fingerprint" dialog in the main menu stores the credentials; the password
        // is written asynchronously, hence the wait, and the user id is stored with it.
        start(MainMenu.class, signIn("alice", "alice-pass"));
        dialogTitled("Fingerprint").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Utils.getStringFromSp(app, "password") != null);
        assertEquals("alice", Utils.getStringFromSp(app, "userid"));

        LoginActivity login = launch();
        EditText password = login.findViewById(R.id.ed_password);
        password.layout(0, 0, 300, 40);
        // Once credentials are stored, the icon opens the biometric prompt fragment instead of
        // toggling visibility.
        tapPasswordIcon(password);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null);
    }

    @Test
    public void aRootedDeviceIsStoppedWithACallToTheHelpDesk() {
        // Build tags of "test-keys" make the screen show its warning; its positive button phones
        // the help desk.
        ShadowBuild.setTags("test-keys");
        LoginActivity login = launch();
        dialogTitled(app.getString(R.string.warning)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // not yet allowed to call: the number is dialled for the user to call
        Intent dial = nextStartedActivityOf(Intent.ACTION_DIAL);
        assertEquals(Uri.parse("tel:555-555-0100"), dial.getData());
        assertTrue(login.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        launch();
        dialogTitled(app.getString(R.string.warning)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStartedActivityOf(Intent.ACTION_CALL);
        assertEquals(Uri.parse("tel:555-555-0100"), call.getData());
    }

    @Test
    public void holdingSignInForFiveSecondsSendsTheZippedData() throws Exception {
        signIn("alice", "alice-pass");
        LoginActivity login = launch();
        // A down is sent with no up, so the button is still held when the export screen is
        // started.
        login.findViewById(R.id.btn_log_on).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        ZipData zipData = start(ZipData.class, nextStartedActivityOf(ZipData.class));

        // The export opens a chooser around a send intent with a stream attachment and a
        // recipient, and the zip written to the files directory holds the app's database.
        Intent chooser = nextStartedActivityOf(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("helpdesk@northwind.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        try (ZipFile zip = new ZipFile(new File(zipData.getFilesDir(), "ClearThreadJobData.zip"))) {
            assertNotNull(zip.getEntry("databases/ClearThreadJob.db"));
        }
    }
}
