/*
 * Two checks that need no server. The first is that the launcher intent opens the login screen
 * under MyApplication, with username and password fields and a Sign in button. The second is that
 * the generated binding for the job visit screen maps each of its fields to the matching view id,
 * including the fields of an included layout.
 */
package com.lansaria.clearthreadjob.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.databinding.ActivityShowJobVisitBinding;
import com.lansaria.clearthreadjob.helpers.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lansaria.clearthreadjob");
        // setup() runs create, start and resume, so the layout is inflated before the views are
        // looked up.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        LoginActivity activity = controller.get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(activity.findViewById(R.id.ed_username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.ed_password) instanceof EditText);
        assertEquals("Sign in", ((Button) activity.findViewById(R.id.btn_log_on)).getText().toString());
    }

    @Test
    public void bindingClassesBindTheJobVisitScreen() {
        // The application is wrapped in AppTheme so that the layout is inflated with the app's
        // theme attributes.
        ActivityShowJobVisitBinding binding = ActivityShowJobVisitBinding.inflate(
                LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)));

        assertEquals(R.id.fv_drawer_layout, binding.fvDrawerLayout.getId());
        assertEquals(R.id.navigation_view, binding.navigationView.getId());
        assertEquals(R.id.take_job_visit, binding.includedJobVisitLayout.takeJobVisit.getId());
        assertEquals(R.id.btn_complete, binding.includedJobVisitLayout.btnComplete.getId());
        assertEquals(R.id.tv_job_comment, binding.includedJobVisitLayout.tvJobComment.getId());
        // A non-null parent shows that the included layout was attached inside the outer layout
        // rather than inflated on its own.
        assertTrue(binding.includedJobVisitLayout.getRoot().getParent() != null);
    }
}
