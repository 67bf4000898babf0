/*
 * Offers a save button for the job named by the JOB_CLIENT_ID extra; pressing it opens
 * ShowJobVisit with that id plus the project, job name, address lines and store number selected in
 * the shared MyApplication. A right-hand drawer leads to the main menu, the help desk and logout,
 * and the toolbar's up arrow acts as Back.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.google.android.material.navigation.NavigationView;

public class SavePage extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    /**
     * Stays empty when the intent has no extras; if extras exist without the key, getString sets
     * it to null, and either value is forwarded unchanged.
     */
    String jobInstanceId = "";
    Button btnSave;

    ImageView imageMenuDrawer;
    private static final String TAG = "SavePage";
    MyApplication myApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_page);

        // Gets the app through the MyApplication static accessor and casts it; its selected-job
        // fields supply most of the extras sent on save.
        myApplication = (MyApplication) MyApplication.getMyApp();

        Toolbar toolbar = (Toolbar)findViewById(R.id.savePageToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutSavePage);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view_save_page);

        imageMenuDrawer = (ImageView) findViewById(R.id.image_menu_drawer);
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is attached at the right edge, so one icon toggles it, using
                // Gravity.RIGHT for both the open and close calls.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);

                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);

                }
            }
        });

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    case R.id.nav_home:
                        showMainMenu();
                        break;
                    case R.id.nav_help_desk:
                        showHelpDesk();
                        break;

                    case R.id.nav_log_out:

                        closeApp();
                        break;
                }
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            jobInstanceId = extras.getString("JOB_CLIENT_ID");
        }

        btnSave = (Button) findViewById(R.id.btn_save_job);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SavePage.this, ShowJobVisit.class);
                intent.putExtra("JOB_CLIENT_ID", jobInstanceId);
                // These fields are read at click time, so they carry whatever job selection
                // MyApplication holds when the button is pressed, not when this page opened.
                intent.putExtra("PROJECT_NUMBER", myApplication.projectNumberSelected);
                intent.putExtra("JOB_NAME", myApplication.jobNameSelected);
                intent.putExtra("ADDRESS_FIRST_LINE", myApplication.addressFirstLineSelected);
                intent.putExtra("ADDRESS_SECOND_LINE", myApplication.addressSecondLineSelected);
                intent.putExtra("JOB_STORE_NUMBER", myApplication.jobStoreNumberShortVersion);
                // Tags the request with SAVE_PAGE as its origin.
                intent.putExtra("CLASS_NAME", "SAVE_PAGE");

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and is routed to the
        // normal Back behavior.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts WhatsNewActivity without transition options, from the application context.
     */
    private void showWhatsNewPage(){
        Intent whatsNewIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(whatsNewIntent);
    }

    /**
     * Starts CompanyDocumentation without transition options, from the application context.
     */
    private void viewDocumentation() {
        Intent documentationIntent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(documentationIntent);
    }

    protected void closeApp() {

        myApplication.closeApp();

    }

    protected void showMainMenu() {

        Intent intent = new Intent(this, MainMenu.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task before MainMenu starts, so
        // Back cannot return here; no USER_NAME or PASSWORD extras are added, so MainMenu reads
        // null for both.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    protected void showHelpDesk() {
        // Opens Help with a scene transition, in the same way as MainMenu.showHelpDesk.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent i = new Intent(SavePage.this, Help.class);
        startActivity(i, options.toBundle());
    }
}
