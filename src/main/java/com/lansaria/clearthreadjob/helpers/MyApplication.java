/*
 * Holds process-wide state that screens read and write directly: device details fixed at start-up,
 * the signed-in user, manifest values and the job being visited. onCreate sets the static
 * instance, crash reporting and the shared DatabaseManager before any screen runs. It also records
 * every activity as it is created and drops it when destroyed, so closeApp can finish all of them.
 * GetServerName and isConnected are small helpers used through this shared instance.
 */
package com.lansaria.clearthreadjob.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.DatabaseManager;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.models.JobInstance.Answers;
import com.lansaria.clearthreadjob.models.JobTask;
import com.lansaria.clearthreadjob.models.JobTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application object: the signed-in user, the job being visited and the values of the last
 * manifest, shared by every screen and service.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; getMyApp returns null before then.
     */
    private static MyApplication myApp;
    public static FirebaseCrashlytics crashlytics;
    /** The server host chosen on the login screen; when null, the server_name setting is used. */
    public static String ENVIRONMENT_URL;
    public static boolean anonUser = false;

    public boolean IsProduction = true;
    public String deviceId;
    public String appVersion;
    /**
     * The device fields are read once from Build when the object is constructed.
     */
    public int AndroidSDKVersion = Build.VERSION.SDK_INT;
    public String AndroidVersion = Build.VERSION.RELEASE;
    public String deviceManufacturer = Build.MANUFACTURER;
    public String deviceProduct = Build.PRODUCT;
    public String deviceModel = Build.MODEL;

    public String userId;
    public String tokenData;
    public UserCredentialManagement userCredentialManagement = new UserCredentialManagement();
    public boolean runBiometricDialog = false;

    // manifest values
    public String AppUrl;
    public String UpdateAppVersion;
    public String helpDeskNumber;
    public String helpDeskEmail;
    public String deleteOlderInstancesExpireDate;
    public int minWorkDistanceInMiles;
    public HashMap<String, String> jobIdsFromManifest = new HashMap<>();
    public JobTemplate jobTemplateMyApp;

    // the job being visited
    public String jobNameSelected;
    public int projectIdSelected;
    public String projectNumberSelected;
    public String stateSelectedFromStateList;
    public String citySelectedFromCityList;
    public String addressFirstLineSelected;
    public String addressSecondLineSelected;
    public String jobLocationId;
    public String jobStoreNumber;
    public String jobStoreNumberShortVersion;
    public String currentTemplateId;
    public ArrayList<JobTask> allTasksMyApp = new ArrayList<>();
    public ArrayList<JobTask> allConfigurableQuestionsMyApp = new ArrayList<>();
    /**
     * Answers of the current job, keyed by task id joined to set number.
     */
    public Answers jobAnswers = new Answers();
    public HashMap<String, String> incompleteJobsToSend = new HashMap<>();

    /**
     * The activities that are alive, in the order they were created.
     */
    private final List<Activity> openActivities = new ArrayList<>();

    public static Context getMyApp() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        crashlytics = FirebaseCrashlytics.getInstance();
        // Must run before any call to DatabaseManager.getInstance, which throws until it is
        // initialized.
        DatabaseManager.initializeInstance(new SQLiteHelper(this));
        // ANDROID_ID is sent as the Device header on requests.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // If the package lookup fails, the exception is printed and appVersion stays null.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Each activity is removed again when destroyed, so the list holds only live
            // activities.
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { openActivities.add(activity); }
            public void onActivityDestroyed(Activity activity) { openActivities.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    /** The API host: the one chosen on the login screen, else the server_name setting. */
    public String GetServerName(String path) {
        // An empty ENVIRONMENT_URL counts as unset. The path is appended as given, so
        // GetServerName("/api") returns the host followed by "/api", with no scheme added.
        String host = ENVIRONMENT_URL != null && !ENVIRONMENT_URL.isEmpty() ? ENVIRONMENT_URL : getString(R.string.server_name);
        return host + path;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Logs the user out and closes every open screen. */
    public void closeApp() {
        userId = null;
        tokenData = null;
        // Iterates over a copy because finishing an activity may lead to onActivityDestroyed
        // removing entries from openActivities.
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
    }
}
