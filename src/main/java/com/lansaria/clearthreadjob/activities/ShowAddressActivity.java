/*
 * Lists the job addresses of one project, state and city, and on a tap records the chosen location
 * in the shared MyApplication object and opens ShowJobVisit. onCreate sets up the toolbar, the
 * right-edge drawer and its menu, then attaches the adapter to addressList before prepareStateData
 * fills that list from SQLiteHelper rows. The project, state and city come from intent extras when
 * there are any, otherwise from fields that earlier screens left on MyApplication. The template id
 * is looked up once in onCreate, so every tap on this screen sends the same TEMP_ID.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ShowAddressAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.Logger;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.RecyclerItemClickListener;
import com.lansaria.clearthreadjob.models.StartJob.JobAddress;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class ShowAddressActivity extends AppCompatActivity {

    private static final String TAG = "ShowAddressActivity";

    MyApplication myApplication;
    /**
     * Built over the application context, so it does not hold on to this activity.
     */
    SQLiteHelper sqLiteHelper;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    private RecyclerView mRecyclerView;
    /**
     * Holds a reference to addressList itself, so rows added later show up after
     * notifyDataSetChanged.
     */
    private ShowAddressAdapter mAdapter;
    private List<JobAddress> addressList = new ArrayList<>();
    int hoverDrawable = R.drawable.bluebuttonhover;
    /**
     * Raw rows from getAddressFromDB, each a pipe-separated string split into the four JobAddress
     * fields.
     */
    private ArrayList<String> maniList;
    private ArrayList<String> locationSelected;
    ImageView imageMenuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_address);
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        mDrawerLayout = findViewById(R.id.drawer_layout_show_address);
        mNavigationView = findViewById(R.id.navigation_view_show_address);


        imageMenuDrawer = findViewById(R.id.image_show_address_drawer);

        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer at the right edge, so the layout's drawer view has to sit at
                // that edge for openDrawer to find it.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull  MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        returnToMainMenu();
                        break;
                    case R.id.nav_log_out:
                        closeApp();
                        break;
                    case R.id.nav_help_desk:
                        showHelpDesk();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the tapped menu item unmarked as selected in the
                // navigation view.
                return false;
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view_show_address);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter also gets myApplication, so it can read the same shared selection fields
        // this screen writes.
        mAdapter = new ShowAddressAdapter(this, addressList, myApplication);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // Runs after setAdapter, so the rows it adds are shown by its own notifyDataSetChanged
        // call.
        prepareStateData();

        // Read once here and captured by the click listener, so it reflects projectIdSelected,
        // jobNameSelected and userId as they were when the screen was created.
        String templateId = getTemplateId();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                view.setBackgroundColor(ContextCompat.getColor(ShowAddressActivity.this, R.color.all_btns_selection_color));
                TextView address_location_id = view.findViewById(R.id.cardView_adress_location_id);
                // The location id comes from the row's text view, not from the JobAddress model,
                // so the bound text must hold the id.
                myApplication.jobLocationId = address_location_id.getText().toString();
                // The tapped row's store and address, not the last row loaded.
                JobAddress tapped = addressList.get(position);
                // Overwrites the values that prepareStateData left from the last loaded row with
                // those of the row that was tapped.
                myApplication.jobStoreNumber = tapped.storeNumber;
                myApplication.addressFirstLineSelected = tapped.address;
                myApplication.addressSecondLineSelected = tapped.cityStateZip;
                // The project id is passed to the lookup as its decimal string, for example 42
                // becomes "42".
                String storeNumberShortVersion = getLocationNumber(String.valueOf(myApplication.projectIdSelected), myApplication.jobLocationId);
                myApplication.jobStoreNumberShortVersion = storeNumberShortVersion;

                // get latitude and longitude from db
                String latLong = sqLiteHelper.getProjectLatLong(myApplication.projectIdSelected, myApplication.jobLocationId, myApplication.userId);


                // The extras repeat values already stored on MyApplication, and CLASS_NAME tells
                // ShowJobVisit that it was opened from this screen.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowAddressActivity.this);
                Intent intent = new Intent(ShowAddressActivity.this, ShowJobVisit.class);
                intent.putExtra("PROJECT_NUMBER", myApplication.projectNumberSelected);
                intent.putExtra("JOB_NAME", myApplication.jobNameSelected);
                intent.putExtra("ADDRESS_FIRST_LINE", myApplication.addressFirstLineSelected);
                intent.putExtra("ADDRESS_SECOND_LINE", myApplication.addressSecondLineSelected);
                intent.putExtra("JOB_STORE_NUMBER", myApplication.jobStoreNumberShortVersion);
                intent.putExtra("CLASS_NAME", "SHOW_ADDRESS_PAGE");
                intent.putExtra("TEMP_ID", templateId);
                intent.putExtra("LAT_LONG", latLong);

                startActivity(intent, options.toBundle());
            }
        }));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the existing rows on return without reloading them from the database, so
        // addressList keeps what onCreate loaded.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens WhatsNewActivity without a transition, using the application context.
     */
    private void viewWhatsNew() {
        Intent aboutAppIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(aboutAppIntent);
    }

    /**
     * Opens CompanyDocumentation the same way, without a transition.
     */
    private void viewDocumentation() {
        Intent aboutAppIntent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(aboutAppIntent);
    }

    /**
     * Opens Help with the same scene transition that is used when a row is tapped.
     */
    private void showHelpDesk() {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent intent = new Intent(this, Help.class);
        startActivity(intent, options.toBundle());
    }


    /**
     * Looks up the short store number for the tapped location, scoped to the current userId.
     */
    private String getLocationNumber(String prjId, String jobLocationId) {
        String locationNumber = sqLiteHelper.getLocationNumberFromDB(prjId, jobLocationId, myApplication.userId);
        return locationNumber;
    }


    /**
     * Returns "" unless a project, a job name and a user id are all set; for example, a
     * projectIdSelected of 0 skips the database and yields "". The result is logged on either
     * path.
     */
    public String getTemplateId() {
        String templateId = "";
        if (myApplication != null && myApplication.projectIdSelected != 0
                && myApplication.jobNameSelected != null && !myApplication.jobNameSelected.isEmpty()
                && myApplication.userId != null && !myApplication.userId.isEmpty()) {
            templateId = sqLiteHelper.getTemplateIdFromDB(myApplication.projectIdSelected, myApplication.jobNameSelected, myApplication.userId);
            Logger.Logger(TAG, "", " template id is: " + templateId + " surveyNameSelected: " + myApplication.jobNameSelected + " userId: " + myApplication.userId);
            MyApplication.crashlytics.log("ShowFieldVisit:  template id is: " + templateId + " surveyNameSelected: " + myApplication.jobNameSelected + " userId: " + myApplication.userId);
        }
        Logger.Logger(TAG, "dev", " template id is: " + templateId);
        MyApplication.crashlytics.log(TAG + ": " + templateId);
        return templateId;
    }

    /**
     * Appends to addressList and does not clear it, so calling it a second time would duplicate
     * every row.
     */
    private void prepareStateData() {


        Bundle extras = getIntent().getExtras();
        // Extras take priority; getInt yields 0 when PROJECT_ID is missing, and a missing
        // STATE_NAME or CITY_NAME becomes null in the query.
        if (extras != null) {

            int projectId = extras.getInt("PROJECT_ID");
            String stateName = extras.getString("STATE_NAME");
            String cityName = extras.getString("CITY_NAME");
            maniList = new ArrayList<String>();
            maniList = sqLiteHelper.getAddressFromDB(projectId, stateName, cityName, myApplication.userId);
            for (int i = 0; i < maniList.size(); i++) {
                String mani = maniList.get(i);
                String[] splits = mani.split("[|]", -1);
                // After the loop these shared fields hold the last row's values until a tap
                // replaces them.
                myApplication.jobStoreNumber = splits[0];
                myApplication.addressFirstLineSelected = splits[1];
                myApplication.addressSecondLineSelected = splits[2];
                // Each row needs four fields; the limit -1 keeps a trailing empty field, such as
                // an empty location id.
                JobAddress jobAddress = new JobAddress(splits[0], splits[1], splits[2], splits[3]);
                addressList.add(jobAddress);

            }
            mAdapter.notifyDataSetChanged();


        } else if (myApplication.projectIdSelected > 0) {
            if (myApplication.stateSelectedFromStateList != null
                    && myApplication.stateSelectedFromStateList.length() > 0) {
                maniList = new ArrayList<String>();
                maniList = sqLiteHelper.getAddressFromDB(myApplication.projectIdSelected, myApplication.stateSelectedFromStateList,
                        myApplication.citySelectedFromCityList, myApplication.userId);
                for (int i = 0; i < maniList.size(); i++) {
                    String mani = maniList.get(i);
                    String[] splits = mani.split("[|]", -1);
                    myApplication.jobStoreNumber = splits[0];
                    myApplication.addressFirstLineSelected = splits[1];
                    myApplication.addressSecondLineSelected = splits[2];
                    JobAddress jobAddress = new JobAddress(splits[0], splits[1], splits[2], splits[3]);
                    addressList.add(jobAddress);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Handles the overflow items; both log-off ids lead to closeApp, and action_settings is
     * consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_settings:
                return true;
            case R.id.action_logoff:
                closeApp();
                return true;
            case R.id.nav_log_off:
                closeApp();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * finish only schedules this screen's removal, so the startActivity after it still runs and
     * MainMenu replaces this screen in the back stack.
     */
    protected void returnToMainMenu() {
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        finish();
        startActivity(intent);
    }

    /**
     * Leaves the closing work to MyApplication.
     */
    protected void closeApp() {
        myApplication.closeApp();
    }
}
