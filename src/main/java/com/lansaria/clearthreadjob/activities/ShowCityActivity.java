/*
 * Lists, in sorted order, the cities of one project and state, and on a tap stores the city in
 * MyApplication and opens ShowAddressActivity. The PROJECT_ID, STATE_NAME and CITY_NAME extras it
 * sends are the ones that ShowAddressActivity's prepareStateData reads first. The city list itself
 * comes from intent extras or, when there are none, from the project and state already saved on
 * MyApplication. The drawer, navigation menu and overflow menu behave as they do on the address
 * screen.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ShowCityAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.RecyclerItemClickListener;
import com.lansaria.clearthreadjob.models.StartJob.City;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowCityActivity extends AppCompatActivity {
    private static final String TAG = "ShowCityActivity";
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    private RecyclerView mRecyclerView;
    private ShowCityAdapter mAdapter;

    /**
     * The list the adapter was built over; prepareStateData only adds to it.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * City names returned by getCityFromDB, sorted in place before they are wrapped.
     */
    private ArrayList<String> maniList;
    ImageView imageMenuDrawer;

    /*
     * Diffrent hover color for diffrent buttons*/
    int hoverDrawable = R.drawable.blue_selection_btn;
    /**
     * Background that setGrayBtnDrawable puts back 200 ms after a tap, replacing hoverDrawable.
     */
    int davacoMainMenuBtn = R.drawable.main_menu_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_city);
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        mDrawerLayout = findViewById(R.id.drawer_layout_show_city);
        mNavigationView = findViewById(R.id.navigation_view_show_city);


        imageMenuDrawer = findViewById(R.id.image_show_city_drawer);

        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer at the right edge; the layout's drawer view has to be at that
                // edge.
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
                // Returning false keeps the chosen menu item from being shown as selected.
                return false;
            }
        });


        mRecyclerView = findViewById(R.id.recycler_view_show_city);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ShowCityAdapter(cityList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // Runs after setAdapter, so its own notifyDataSetChanged shows the loaded rows.
        prepareStateData();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Highlights the tapped row until setGrayBtnDrawable resets it.
                view.setBackgroundResource(hoverDrawable);
                // get selected state/city name from view.
                TextView txtview_city_name = view.findViewById(R.id.txtview_city_text);
                String city_name = txtview_city_name.getText().toString();
                // Saved so that the fallback path in ShowAddressActivity can find the city even
                // when no extras arrive.
                myApplication.citySelectedFromCityList = city_name;

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowCityActivity.this);
                Intent intent = new Intent(ShowCityActivity.this, ShowAddressActivity.class);
                // projectIdSelected is sent as an int extra, which matches the getInt read on the
                // receiving side.
                intent.putExtra("PROJECT_ID", myApplication.projectIdSelected);
                intent.putExtra("STATE_NAME", myApplication.stateSelectedFromStateList);
                intent.putExtra("CITY_NAME", city_name);
                startActivity(intent, options.toBundle());
                // Called after startActivity, so the highlight is reset while the next screen is
                // opening.
                setGrayBtnDrawable(view);
            }
        }));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * The Handler is created on the calling thread's looper, the UI thread when it is called from
     * the click, so run touches the view on that thread.
     */
    private void setGrayBtnDrawable(final View view) {
        // The delay in milliseconds before the tapped row gets its normal background back.
        int SPLASH_DISPLAY_LENGTH = 200;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(davacoMainMenuBtn);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Opens CompanyDocumentation without a transition, using the application context.
     */
    private void viewDocumentation() {
        Intent aboutAppIntent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(aboutAppIntent);
    }

    /**
     * Opens Help with a scene transition.
     */
    private void showHelpDesk() {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent intent = new Intent(this, Help.class);
        startActivity(intent, options.toBundle());
    }



    /**
     * Appends to cityList without clearing it, so calling it a second time would list every city
     * twice.
     */
    private void prepareStateData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            int projectId = extras.getInt("PROJECT_ID");
            String stateName = extras.getString("STATE_NAME");
            maniList = new ArrayList<String>();
            maniList = sqLiteHelper.getCityFromDB(projectId, stateName, myApplication.userId);
            // Sorts by natural String order, which is case-sensitive: ["b", "A", "a"] becomes
            // ["A", "a", "b"].
            Collections.sort(maniList);
            for (int i = 0; i < maniList.size(); i++) {
                String mani = maniList.get(i);
                City city = new City(mani);
                cityList.add(city);
            }
            mAdapter.notifyDataSetChanged();

        } else if (myApplication.projectIdSelected > 0) {
            if (myApplication.stateSelectedFromStateList != null
                    && myApplication.stateSelectedFromStateList.length() > 0) {
                maniList = new ArrayList<String>();
                maniList = sqLiteHelper.getCityFromDB(myApplication.projectIdSelected, myApplication.stateSelectedFromStateList, myApplication.userId);
                Collections.sort(maniList);
                for (int i = 0; i < maniList.size(); i++) {
                    String mani = maniList.get(i);
                    City city = new City(mani);
                    cityList.add(city);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Same overflow handling as the address screen: action_settings is consumed without any action
     * and both log-off ids call closeApp.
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
     * Opens WhatsNewActivity without a transition, using the application context.
     */
    private void viewWhatsNew() {
        Intent aboutAppIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(aboutAppIntent);
    }

    /**
     * finish only schedules this screen's removal, so MainMenu still starts and takes its place.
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
