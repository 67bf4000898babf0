package com.lansaria.clearthreadjob;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaria.clearthreadjob.helpers.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CompanyServer;

/**
 * The app's start here (tools/start): the company server's stand-in on a free port, the app
 * pointed at it, and the app opened at its launcher under Robolectric, printing its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void openTheAppAtItsLauncher() throws Exception {
        CompanyServer server = new CompanyServer(0);
        MyApplication.ENVIRONMENT_URL = "localhost:" + server.port();
        System.out.println("company server stand-in on https://" + MyApplication.ENVIRONMENT_URL);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by name from the launcher intent's component, so the screen
        // opened is whichever one the manifest marks as launcher; setup() creates, starts and
        // resumes it before its views are read.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested before TextView because an EditText is also a TextView; a field
        // prints as [hint: text] even when its text is empty, while other text views print only
        // when they hold text.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
