/*
 * Runs the home screen after login: it may offer biometric setup, hides the what's new entry for
 * the Anonymous role, and lists job actions that open StartNewJob, IncompleteJobs, TransmitReport
 * and other screens with a scene transition. A right-hand drawer and four text buttons lead to
 * help desk, tutorials, what's new and logout, and each logout path calls MyApplication.closeApp.
 * Tapped rows and buttons switch to a highlight drawable, and onRestart calls resetAllButtons to
 * put the defaults back. onCreate also starts the BackgroundJobUploader service unless it is
 * already running, and deletes a downloaded APK on a background thread.
 */
package com.lansaria.clearthreadjob.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lansaria.clearthreadjob.Biometric.BiometricUtils;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.MainMenuAdapter;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.services.backgroundupload.BackgroundJobUploader;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainMenu extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    ListView simpleList;
    /**
     * Row labels handed to MainMenuAdapter; the click handler maps positions 0, 1 and 2 to
     * StartNewJob, IncompleteJobs and TransmitReport in this order, so reordering the array means
     * changing that handler as well.
     */
    String countryList[] = {"START NEW JOB", "INCOMPLETE JOBS", "TRANSMIT REPORT"};
    /**
     * Request code used by requestPermissions and by the camera re-request, and matched in
     * onRequestPermissionsResult to pick out these results.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1000;
    private static final String TAG = "MainMenu";
    Toolbar myToolbar;
    TextView tvWhatsNew, tvTutorials, tvHelpDesk, tvLogout;
    ImageView imageMenuDrawer;

    BiometricUtils biometricUtils;

    SQLiteHelper sqLiteHelper = null;
    StringBuilder stringBuilder = new StringBuilder();
    ArrayList<String> emptyFileNamesList = new ArrayList<>();

    MyApplication myApplication;

    /**
     * Background drawables: hoverDrawable marks a tapped row or button, and the other three are
     * the defaults that resetAllButtons restores, blue for three text buttons, orange for logout
     * and main_menu_5 for list rows.
     */
    int hoverDrawable = R.drawable.blue_selection_btn_2;
    int davacoBlueBtn = R.drawable.davaco_blue_btn;
    int davacoOrangeBtn = R.drawable.davaco_orange_btn;
    int davacoMainMenuBtn = R.drawable.main_menu_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions must be requested before setContentView adds content, and they let
        // the makeSceneTransitionAnimation calls below animate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_main_menu);

        myApplication = (MyApplication) getApplication();
        sqLiteHelper = new SQLiteHelper(myApplication);

        //get command value
        String loginName = getIntent().getStringExtra("USER_NAME");
        // Both extras are read only for BiometricUtils; they are null when the launching intent
        // omits them, as SavePage.showMainMenu does.
        String userPassWord = getIntent().getStringExtra("PASSWORD");

        // Offer biometric login setup when the application asks for it.
        if (myApplication.runBiometricDialog) {
            biometricUtils = new BiometricUtils(this, loginName, userPassWord, this, myApplication);
            biometricUtils.checkFirstTimeLogin();
        }

        tvWhatsNew = findViewById(R.id.tv_whats_new);
        tvTutorials = findViewById(R.id.tv_tutorial_menu);
        tvHelpDesk = findViewById(R.id.tv_help_menu);
        tvLogout = findViewById(R.id.tv_logout_menu);

        // Anonymous users cannot view the what's new page, so hide it for them.
        String anonymousUser = sqLiteHelper.getRoleNameFromDB(myApplication.userId);

        // A missing or empty role leaves the entry visible; only an exact, case-sensitive match on
        // Anonymous hides it and sets the static anonUser flag on MyApplication.
        if (anonymousUser != null && !anonymousUser.isEmpty()) {
            if(anonymousUser.equals("Anonymous")) {
                tvWhatsNew.setVisibility(View.GONE);
                MyApplication.anonUser = true;
            }
        }


        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        /* Getting the ActionBar ready to speak*/

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // getSupportActionBar is non-null here only because setSupportActionBar ran first; the
        // title and up arrow are both turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        mDrawerLayout = findViewById(R.id.drawer_layout);


        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

        imageMenuDrawer = findViewById(R.id.image_menu_drawer);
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

        MainMenuAdapter adapter = new MainMenuAdapter(getApplicationContext(), countryList, myApplication.userId);
        simpleList = (ListView) findViewById(R.id.listView);
        simpleList.setAdapter(adapter);

        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // getChildAt indexes visible child views, so this highlights the tapped row
                    // while the list sits at its top; the highlight stays until resetAllButtons
                    // runs in onRestart.
                    simpleList.getChildAt(0).setBackgroundResource(hoverDrawable);
                    // Passing these options to startActivity plays the scene transition enabled in
                    // onCreate.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainMenu.this);
                    Intent i = new Intent(MainMenu.this, StartNewJob.class);
                    startActivity(i, options.toBundle());
                }
                if (position == 1) {
                    simpleList.getChildAt(1).setBackgroundResource(hoverDrawable);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainMenu.this);
                    Intent i = new Intent(MainMenu.this, IncompleteJobs.class);
                     startActivity(i, options.toBundle());
                }
                if (position == 2) {
                    simpleList.getChildAt(2).setBackgroundResource(hoverDrawable);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainMenu.this);
                    Intent i = new Intent(MainMenu.this, TransmitReport.class);
                    startActivity(i, options.toBundle());
                }
                if (position == 3) {
                    simpleList.getChildAt(3).setBackgroundResource(hoverDrawable);
                    ActivityOptions.makeSceneTransitionAnimation(MainMenu.this);

                }
                if (position == 4) {
                    simpleList.getChildAt(4).setBackgroundResource(hoverDrawable);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainMenu.this);
                    Intent i = new Intent(MainMenu.this, Help.class);
                    startActivity(i, options.toBundle());
                }

                if (position == 5) {
                    simpleList.getChildAt(5).setBackgroundResource(hoverDrawable);
                    // Unlike the other rows, this one starts its screen without transition
                    // options.
                    Intent i = new Intent(MainMenu.this, TermsAndConditions.class);
                    startActivity(i);
                }



            }
        });


        // The check keeps a second start request from being sent while the uploader already runs;
        // isMyServiceRunning shows how that is detected.
        if(!isMyServiceRunning()) {
            // The uploader is built with true and flagged running before startService, which names
            // the service only by its class in the intent.
            BackgroundJobUploader backgroundJobUploader = new BackgroundJobUploader(myApplication,true);
            backgroundJobUploader.setRunning(true);
            startService(new Intent(this, BackgroundJobUploader.class));
        }

        // The deletion runs off the main thread in an AsyncTask; this catch covers only errors in
        // creating or starting the task, not errors raised inside doInBackground.
        try {
            Deleteapk delete_apk = new Deleteapk();
            delete_apk.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The button listeners are attached last, once findViewById has filled every field they
        // use.
        textViewClickListeners();
    }



    /**
     * Acts as an on click listener for the text views.
     * Each text view has a button like behavior and i need to
     * make them act as such when selected. So the images need to chance as well as
     * the visible feed back of them being selected.
     */
    private void textViewClickListeners() {

        // Each of the first three buttons switches to the highlight before opening its screen;
        // logout sets no highlight and just calls closeApp.
        tvWhatsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWhatsNew.setBackgroundResource(hoverDrawable);
                viewWhatsNew();

            }
        });

        tvTutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvTutorials.setBackgroundResource(hoverDrawable);

                viewDocumentation();
            }
        });

        tvHelpDesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvHelpDesk.setBackgroundResource(hoverDrawable);

                showHelpDesk();

            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeApp();

            }
        });


    }

    /**
     * Writes fileString through writeToFile and turns the returned File into an absolute path, or
     * returns null when no File comes back.
     */
    private String createReportFile(String fileString) {

        File fileTxt = writeToFile(fileString, MainMenu.this);

        if (fileTxt != null) {
            return fileTxt.getAbsolutePath();
        }

        return null;
    }

    /**
     * saves a text file in the system
     *
     * @param fileString
     * @param context
     * @return the config file, or null
     */
    private File writeToFile(String fileString, Context context) {
        File file = null;

        FileOutputStream outputStream;

        try {
            // getExternalFilesDir resolves a per-user config folder under this app's external
            // files directory, so each userId has its own config.txt, and a new write replaces
            // that file's earlier contents.
            file = new File(getExternalFilesDir(myApplication.userId + "/config"), "config.txt");
            outputStream = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset; the finally block closes the stream
                // whether or not the write throws.
                outputStream.write(fileString.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        if (file != null) {
            return file;
        }
        return null;
    }

    /**
     * Reads the bundled instances.txt asset in 1024-byte chunks, decodes it as UTF-8 and splits it
     * on commas, so a file holding 101,102,103 yields three entries in file order. Entries are not
     * trimmed, so 101, 102 gives a second entry with a leading space; on a failure the trace is
     * printed and the entries added so far are returned.
     */
    private List<String> getListOfInstanceIds() {
        List<String> instanceIds = new ArrayList<>();
        try {
            AssetManager assetManager = getAssets();
            InputStream input = null;
            try {
                input = assetManager.open("instances.txt");
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = input.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                String jobNumbers = buffer.toString("UTF-8");
                String[] jobArray = jobNumbers.split(",");
                for (int i=0; i<jobArray.length; i++) {
                    instanceIds.add(jobArray[i]);
                }
            } catch (IOException e) {
                Log.e("glassglass message: ", e.getMessage());
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instanceIds;
    }

    /**
     * Scans the running services for the uploader's fully qualified class name; this literal must
     * be updated if BackgroundJobUploader is moved or renamed, or the check returns false and a
     * second start is sent.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.lansaria.clearthreadjob.services.backgroundupload.BackgroundJobUploader".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks eight permissions and, if any one is missing, asks for all eight at once under
     * REQUEST_ID_MULTIPLE_PERMISSIONS; if all are granted nothing happens. The name overloads
     * Activity.requestPermissions, which takes arguments, so the call in
     * onRequestPermissionsResult reaches the framework method and not this one.
     */
    public void requestPermissions() {
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int accounts = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (camera != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED
                || coarseLocation != PackageManager.PERMISSION_GRANTED || contacts != PackageManager.PERMISSION_GRANTED
                || accounts != PackageManager.PERMISSION_GRANTED || storage != PackageManager.PERMISSION_GRANTED || readPhoneState != PackageManager.PERMISSION_GRANTED || callPhone != PackageManager.PERMISSION_GRANTED) {

            String[] AllPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE
            };

            ActivityCompat.requestPermissions(this, AllPermissions, REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // permissions and grantResults are parallel arrays indexed by p; an empty result,
                // which the system returns when the request is interrupted, skips the loop.
                if (grantResults.length > 0) {
                    for (int p = 0; p < permissions.length; p++) {
                        if (permissions[p].equals(Manifest.permission.GET_ACCOUNTS)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid accounts granted");
                            }
                        }

                        if (permissions[p].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid storage granted");
                            }
                        }
                        if (permissions[p].equals(Manifest.permission.CALL_PHONE)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid call granted");
                            }
                        }
                        // Camera is the only permission whose denial gets a response, an
                        // explanation dialog; the other permissions are only logged when granted.
                        if (permissions[p].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid sms granted");
                            } else {

                                String message = getResources().getString(R.string.camera_permission_needed);

                                showMessageOKCancel(message,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // The array form of requestPermissions needs API 23,
                                                // hence the version check.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });

                            }

                        }
                        if (permissions[p].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");
                            }
                        }

                        if (permissions[p].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");
                            }
                        }
                        if (permissions[p].equals(Manifest.permission.READ_CONTACTS)) {
                            if (grantResults[p] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");
                            }
                        }

                    }
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Shows the message in a dialog whose OK button opens this app's system details screen, where
     * permissions can be granted by hand, and whose Cancel button only dismisses it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package scheme with this app's package name makes the settings
                        // intent open this app's own details page.
                        Uri uri = Uri.fromParts("package", MainMenu.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both logoff ids close the app the same way; action_settings is consumed without doing
        // anything.
        switch (item.getItemId()) {
            case R.id.action_logoff:

                closeApp();
                return true;

            case R.id.action_settings:
                return true;

            case R.id.nav_log_off:

                closeApp();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    private void viewWhatsNew() {
        Intent whatsNewIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        startActivity(whatsNewIntent);
    }
    private void viewDocumentation() {
        Intent documentationIntent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(documentationIntent);
    }
    /**
     * Uses the same scene transition as the list rows, so the help screen animates like them.
     */
    private void showHelpDesk() {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent i = new Intent(MainMenu.this, Help.class);
        startActivity(i, options.toBundle());
    }
    protected void closeApp() {

        // The drawer, the logout text button and the options menu all close the app through this
        // method, which delegates to MyApplication.
        myApplication.closeApp();

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen clears the highlights that were set when its rows or buttons
        // were tapped.
        resetAllButtons();
    }
    /**
     * Reset all buttons to their defaults.
     */
    private void resetAllButtons() {
        if (simpleList != null) {
            // getCount covers every adapter row, but getChildAt has views only for visible rows,
            // hence the null check.
            for (int i = 0; i < simpleList.getCount(); i++) {
                if (simpleList.getChildAt(i) != null) {
                    simpleList.getChildAt(i).setBackgroundResource(davacoMainMenuBtn);
                }
            }
        }
        tvWhatsNew.setBackgroundResource(davacoBlueBtn);
        tvTutorials.setBackgroundResource(davacoBlueBtn);
        tvHelpDesk.setBackgroundResource(davacoBlueBtn);
        tvLogout.setBackgroundResource(davacoOrangeBtn);
    }

    private class Deleteapk extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // The path names a single file in the Download folder under the external storage root,
            // which is removed only if it exists.
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/Download/Android_Job.apk");

            if(myDirectory.exists()) {
                myDirectory.delete();
            }

            return null;
        }
    }

}
