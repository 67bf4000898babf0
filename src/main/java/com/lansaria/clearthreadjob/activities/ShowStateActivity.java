/*
 * Lists the states available for a project, read from the local database, in a RecyclerView, and
 * opens the city list for the state the user taps. onCreate sets up the toolbar, the right-side
 * drawer and its menu, and builds the adapter over stateList. It then calls prepareStateData,
 * which fills that same list and notifies the adapter. The project id comes from the intent's
 * PROJECT_ID extra, or from the application's projectIdSelected when the intent carries no extras;
 * the user id always comes from the application object. A tap stores the chosen state name on the
 * shared application object, sends it and the project id to ShowCityActivity, and briefly
 * highlights the row.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ShowStateAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.RecyclerItemClickListener;
import com.lansaria.clearthreadjob.models.StartJob.State;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowStateActivity extends AppCompatActivity {
    private static final String TAG = "ShowStateActivity";
    private RecyclerView mRecyclerView;
    private ShowStateAdapter mAdapter;
    /**
     * Backing list handed to the adapter below; prepareStateData appends to this same instance and
     * then notifies, so the adapter never needs a new list.
     */
    private List<State> stateList = new ArrayList<>();
    MyApplication myApplication;
    SQLiteHelper sqLiteHelper;
    ImageView imageMenuDrawer;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Raw state names from the database; each one becomes one State row in stateList.
     */
    private ArrayList<String> maniList;
    /**
     * Shown on a tapped row at once; davacoMainMenuBtn is put back 200 ms later by
     * setGrayBtnDrawable.
     */
    int hoverDrawable = R.drawable.blue_selection_btn;
    int davacoMainMenuBtn = R.drawable.main_menu_5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_state);
        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above,
        // so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_show_state);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view_show_state);

        imageMenuDrawer = (ImageView) findViewById(R.id.image_show_state_drawer);

        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is anchored to the right edge, so every open, close and check uses
                // Gravity.RIGHT; each click toggles it.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Handle navigation view item clicks here.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.nav_home: {
                        returnToMainMenu();
                    }
                    break;
                    case R.id.nav_help_desk: {
                        showHelpDesk();
                    }
                    break;
                    case R.id.nav_log_out: {
                        closeApp();
                    }
                    break;
                }
                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_show_state);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is attached before prepareStateData runs, so that method's
        // notifyDataSetChanged reaches a live adapter.
        mAdapter = new ShowStateAdapter(stateList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        prepareStateData();

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                view.setBackgroundResource(hoverDrawable);
                TextView stateTextView = (TextView) view.findViewById(R.id.txtview_state_text);
                String stateName = stateTextView.getText().toString();
                // Kept on the application object as well as sent as an extra, so later screens can
                // read the choice without the intent.
                myApplication.stateSelectedFromStateList = stateName;
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowStateActivity.this);
                Intent showCityIntent = new Intent(ShowStateActivity.this, ShowCityActivity.class);
                showCityIntent.putExtra("PROJECT_ID", myApplication.projectIdSelected);
                showCityIntent.putExtra("STATE_NAME", stateName);
                startActivity(showCityIntent, options.toBundle());
                // Runs after startActivity; the background is restored on a 200 ms delay instead
                // of at once, so the highlight stays visible briefly.
                setGrayBtnDrawable(view);
            }
        }));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only redraws the rows already in stateList; the database is not queried again here.
        mAdapter.notifyDataSetChanged();
    }

    private void setGrayBtnDrawable(View view){
        // The Handler is bound to the looper of the thread that calls this method (the main thread
        // from a click), so the background change runs on the UI thread.
        long delay = 200;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.setBackgroundResource(davacoMainMenuBtn);
            }
        }, delay);
    }

    /**
     * Both branches do the same load and differ only in where the project id comes from. If there
     * are no extras and projectIdSelected is 0 or less, nothing is loaded and the list stays
     * empty.
     */
    private void prepareStateData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the intent has extras but no PROJECT_ID key.
            int projectId = extras.getInt("PROJECT_ID");
            maniList = new ArrayList<>();
            maniList = sqLiteHelper.getStateFromDB(projectId, myApplication.userId);
            // Natural String order, which is case-sensitive; for example "Ohio", "Iowa", "alaska"
            // sorts to "Iowa", "Ohio", "alaska".
            Collections.sort(maniList);
            for (int i = 0; i < maniList.size(); i++) {
                State state = new State(maniList.get(i));
                stateList.add(state);
            }
            mAdapter.notifyDataSetChanged();
        } else if(myApplication.projectIdSelected > 0){
            maniList = new ArrayList<>();
            maniList = sqLiteHelper.getStateFromDB(myApplication.projectIdSelected, myApplication.userId);
            Collections.sort(maniList);
            for (int i = 0; i < maniList.size(); i++) {
                State state = new State(maniList.get(i));
                stateList.add(state);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed without doing anything; both log-off ids close the app; any
        // other id goes to the superclass.
        switch (id) {
            case R.id.action_settings: {
                return true;
            }

            case R.id.nav_log_off: {
                closeApp();
                return true;
            }

            case R.id.action_logoff: {
                closeApp();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void viewWhatsNew() {
        Intent viewWhatsNewIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(viewWhatsNewIntent);
    }

    private void viewDocumentation() {
        Intent viewWhatsNewIntent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(viewWhatsNewIntent);
    }

    private void showHelpDesk() {
        // Opens the help screen with a scene transition from this activity; unlike
        // returnToMainMenu, this activity stays on the back stack.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ShowStateActivity.this);
        Intent showHelpDeskIntent = new Intent(ShowStateActivity.this, Help.class);
        startActivity(showHelpDeskIntent, options.toBundle());
    }

    /**
     * This method starts an intent to the main menu activity and finishes this one
     */
    protected void returnToMainMenu() {
        Intent i = new Intent(getApplicationContext(), MainMenu.class);
        // finish only marks this activity to close, so the startActivity on the next line still
        // runs from this context.
        finish();
        startActivity(i);
    }

    /**
     * Exits app after user clicks on 'Log off' button
     */
    protected void closeApp() {
        // Delegates to the application object, which holds the shared session state used above.
        myApplication.closeApp();
    }
}
