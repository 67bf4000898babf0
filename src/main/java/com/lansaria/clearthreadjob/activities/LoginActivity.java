/*
 * Runs the sign-in screen: it checks the device, asks for permissions, and logs the user in either
 * online, through an HTTPS POST that returns a token, or offline from a stored token when airplane
 * mode is on and the last stored manifest time is at most 15 days old. A tap on the sign-in button
 * goes through runLoginProcess to attemptLogin, whose UserLoginTask calls getToken off the UI
 * thread. On success it stores the token, may show the terms dialog, and starts the
 * JobDownloadManager service. Download progress arrives as local JOBS_DONE broadcasts on
 * mMessageReceiver, which drives the shared progressDialog and opens MainMenu once the download is
 * complete. Saved credentials can also be decrypted from the Android keystore after a biometric
 * prompt, and holding the button for five seconds opens ZipData instead of logging in.
 */
package com.lansaria.clearthreadjob.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.AppUpdater;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.Utils;
import com.lansaria.clearthreadjob.models.APIResponse.APIResponse;
import com.lansaria.clearthreadjob.models.Login.Login;
import com.lansaria.clearthreadjob.models.Token.Token;
import com.lansaria.clearthreadjob.services.logindownload.JobDownloadManager;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button signInButton;
    private EditText passwordView;
    private EditText userNameView;
    /**
     * Non-null only while a login request is running. attemptLogin returns early while it is set,
     * and onPostExecute and onCancelled clear it, so a second tap cannot start a parallel request.
     */
    private UserLoginTask authTask = null;
    TextView tvAppVersion;
    TextView tvApiUrl;
    TextView tvOSVersion;
    TextView tvForgotCredentialsFirst;
    TextView tvForgotCredentialsSecond;
    Spinner environSpinner;
    /**
     * Shared by UserLoginTask, the broadcast receiver and the lifecycle methods. A new dialog
     * replaces it for the login phase and again for the download phase, so every user checks for
     * null and isShowing before touching it.
     */
    ProgressDialog progressDialog;
    AlertDialog alertLoginError;
    /**
     * Built in onCreate to ignore unknown JSON properties. getToken uses it on the worker thread
     * to write the Login body and to read Token or error replies.
     */
    ObjectMapper mapper;
    /**
     * Request code shared by the start-up permission request and the camera re-request;
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10001;
    /**
     * Starts true and is set false only by getToken, when the user already has a row in the user
     * table. First-time users on this device therefore see the terms dialog, and returning users
     * go straight to the download.
     */
    private boolean showTermsConditions = true;
    MyApplication myApplication;
    String userName;
    /**
     * Filled by getToken from a 200 reply and copied into the application's tokenData.
     */
    String authToken;
    ArrayList<String> maniList;
    ArrayList<Integer> approvedProjects;
    SQLiteHelper sqLiteHelper;
    /**
     * db and values are reused by every getToken call; values is cleared before each fill so no
     * column is left over from an earlier attempt.
     */
    SQLiteDatabase db;
    long newRowId;
    ContentValues values;
    private static final String TAG = "LoginActivity";
    int hoverDrawable = R.drawable.bluebuttonhover;
    private static final String SAMPLE_ALIAS = "MYALIAS";
    boolean isEnvirnomentStaging = false;
    /**
     * Status lines collected across broadcasts. The receiver only ever adds to this queue and
     * rebuilds the whole dialog text from it after each message.
     */
    Queue<String> statusMessages = new LinkedBlockingQueue<>();
    /**
     * Connect timeout for the login request: 1000 ms × 60 × 5 = 300000 ms.
     */
    private static final int TIME_OUT = 1000 * 60 * 5;  // 5 minutes
    /**
     * Maximum of the horizontal progress bar, taken from the JOB_TEMPLATE_TOTAL_SIZE broadcast.
     */
    private int totalTemplateSize = 0;
    /**
     * Chooses how the password field's end icon behaves: true makes a tap start biometric login,
     * false makes it toggle password visibility. It is set from isFingerprintAvailable and can
     * then be raised by checkBiometricSupport.
     */
    boolean hasFingerPrint = false;


    ////////////////////////////////////////////////////////////////////////////////////////
    // This mMessageReceiver receives the download progress messages broadcast
    // locally within the current app's context
    ///////////////////////////////////////////////////////////////////////////////////////////
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MESSAGE_STRING is first mapped to a small number and then dispatched. Unknown
            // strings map to -1, match no case below, and only refresh the dialog text.
            String messageString = intent.getStringExtra("MESSAGE_STRING");
            int messageType;
            switch (messageString) {
                case "UPDATE_APP":
                    messageType = 4;
                    break;
                case "MANIFEST_DOWNLOADED":
                    messageType = 0;
                    break;
                case "JOB_TEMPLATE_DOWNLOADED":
                    messageType = 1;
                    break;
                case "DOWNLOAD_COMPLETE":
                    messageType = 2;
                    break;
                case "JOB_TEMPLATE_TOTAL_SIZE":
                    messageType = 3;
                    break;
                default:
                    messageType = -1;
            }

            switch (messageType) {

                case 0:  // Manifest downloaded

                    // Two lines are queued, so the dialog now reads the manifest line followed by
                    // the template line until more lines arrive.
                    statusMessages.add("Manifest Downloaded");
                    statusMessages.add("Downloading Templates...");
                    break;

                case 1: // Template Downloaded

                    // VALUE carries the progress so far as decimal text. It moves a determinate
                    // bar only if the total-size message arrived earlier and switched the dialog
                    // to horizontal style.
                    String value = intent.getStringExtra("VALUE");
                    if (value != null && !value.isEmpty() && progressDialog != null) {
                        int progress = Integer.parseInt(value);
                        progressDialog.setProgress(progress);
                    }
                    break;

                case 2: // Download Complete

                    Log.i(TAG, "Password: message done.");
                    // The isDestroyed guard means a broadcast arriving after teardown does not
                    // touch a dialog whose window is gone.
                    if (!isDestroyed()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // All done, show the MainMenu folders
                    Intent mainMenuIntent = new Intent(LoginActivity.this, MainMenu.class);
                    // MainMenu is opened with the manifest list and with the user name and
                    // password read from the text boxes at the moment the download completes.
                    mainMenuIntent.putExtra("EXTRA_MESSAGE", userName);
                    mainMenuIntent.putStringArrayListExtra("MANI_LIST", maniList);
                    mainMenuIntent.putExtra("USER_NAME", userNameView.getText().toString());
                    mainMenuIntent.putExtra("PASSWORD", passwordView.getText().toString());
                    startActivity(mainMenuIntent);
                    break;

                case 3: // Template size sent, create progress bar

                    String size = intent.getStringExtra("VALUE");

                    // Switching to a horizontal, determinate bar lets later template values show
                    // as progress out of totalTemplateSize. For example, a size of 40 and a value
                    // of 10 show a quarter-full bar.
                    if (progressDialog != null && size != null) {
                        totalTemplateSize = Integer.parseInt(size);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setMax(totalTemplateSize);
                    }
                    break;
                case 4:
                    // Update the app
                    if (!isDestroyed()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // The progress dialog is closed before the update is handed to AppUpdater,
                    // together with the application and the database helper.
                    AppUpdater appUpdater = new AppUpdater();
                    appUpdater.updateApp(LoginActivity.this, myApplication, sqLiteHelper);
                    break;

            }

            // Rebuilds the full text from every queued line, one per line, and runs after every
            // message type, unknown ones included.
            StringBuilder stringBuilder = new StringBuilder();
            for (String message : statusMessages) {

                stringBuilder.append(message + "\n");
            }

            if (progressDialog != null) {
                progressDialog.setMessage(stringBuilder.toString());
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        myApplication = (MyApplication) getApplication();
        userNameView = findViewById(R.id.ed_username);
        passwordView = findViewById(R.id.ed_password);
        // Runs first so the permission prompt appears at once; it only asks and does not wait for
        // the answer.
        requestPermissions();
        // hasFingerPrint is set from enrolled fingerprints, setPasswordViewDrawable picks the end
        // icon, and checkBiometricSupport may still switch both to fingerprint. Both helpers need
        // passwordView, which is why it is looked up above.
        hasFingerPrint = isFingerprintAvailable(this);
        Log.i(TAG, "demo onCreate: " + hasFingerPrint);
        setPasswordViewDrawable();
        checkBiometricSupport();
        // Set up the login form.

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("JOBS_DONE"));

        // The receiver is registered before this early exit, but a finished activity still gets
        // onDestroy, which unregisters it. When the screen is launched from the launcher into a
        // task that already has activities, this copy finishes at once and the existing task comes
        // back as it was.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {

                finish();
                return;
            }
        }

        tvApiUrl = (TextView) findViewById(R.id.tv_api_url);

        userNameView.setText("");

        // A release counts as a tap on the end icon when its x position is at or past the field's
        // right edge minus the icon width. For example, with a right edge of 1000 and an icon 64
        // wide, any release at x 936 or more counts.
        passwordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hasFingerPrint) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (passwordView.getRight() - passwordView.getCompoundDrawables()[2].getBounds().width())) {
                            int inputType;
                            inputType = passwordView.getInputType(); // get input type

                            // 129 is TYPE_CLASS_TEXT (1) combined with
                            // TYPE_TEXT_VARIATION_PASSWORD (128), the masked state. A tap switches
                            // between that and plain text and swaps the icon to match.
                            if (passwordView.getInputType() == 129) {

                                passwordView.setInputType(InputType.TYPE_CLASS_TEXT);
                                passwordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_icon_22dp_white, 0, R.drawable.ic_show_pass_32dp, 0);

                            } else {
                                passwordView.setInputType(129);
                                passwordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_icon_22dp_white, 0, R.drawable.ic_dont_show_pass_32dp, 0);
                            }
                            return true;
                        }
                    }

                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (passwordView.getRight() - passwordView.getCompoundDrawables()[2].getBounds().width())) {
                            int inputType;
                            inputType = passwordView.getInputType(); // get input type

                            // In biometric mode a tap acts only while the password is masked. A
                            // stored password that decrypts to text opens the biometric prompt;
                            // otherwise a dialog explains the fingerprint set-up.
                            if (passwordView.getInputType() == 129) {

                                String passW = getPasswordFromKeyChain();
                                if (passW != null && !passW.isEmpty()) {
                                    biometricsDialog();
                                } else {
                                    showCustomDialog(getString(R.string.finger_print_set_up_text));
                                }
                            }
                            return true;
                        }
                    }
                }
                // Icon taps return true and are consumed so the field does not also react to them;
                // other touches return false and reach the EditText as usual.
                return false;
            }
        });

        // With isStaging false this only writes each field's own text back, so the user name is
        // still empty when the next line copies it into userId.
        populateLoginCredentials(false, false);
        ((MyApplication) getApplication()).userId = userNameView.getText().toString();

        // At start-up userId is the empty user name, so Crashlytics is keyed by deviceId until a
        // login sets a real name.
        if (myApplication != null && myApplication.userId != null && myApplication.userId.length() > 0) {
            MyApplication.crashlytics.setUserId(myApplication.userId);
        } else {
            MyApplication.crashlytics.setUserId(myApplication.deviceId);  // fallback on device ID as a security measure.
        }
        addLinksToRetrieveCredentials();

        try {
            // The version name comes from the package manager; any failure only leaves the label
            // unfilled.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
            tvAppVersion.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvOSVersion = (TextView) findViewById(R.id.tv_os_version);
        tvOSVersion.setText(Build.VERSION.RELEASE);
        signInButton = findViewById(R.id.btn_log_on);
        // Must follow the signInButton lookup just above, because it attaches the button's touch
        // listener.
        sendZipData();
        // mapper, sqLiteHelper, db, values and the lists are built after the listeners are
        // attached, but they are read only when a login runs, which needs a later touch event.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        sqLiteHelper = new SQLiteHelper(myApplication);
        db = sqLiteHelper.getWritableDatabase();
        values = new ContentValues();
        maniList = new ArrayList<>();
        approvedProjects = new ArrayList<>();

        // Runs last, so any rooted-device warning appears over a fully built screen.
        runRootedDeviceCheck();
    }

    /**
     * Shows the fingerprint icon when biometric login is on, otherwise the closed-eye icon that
     * matches the masked password.
     */
    private void setPasswordViewDrawable() {
        if (hasFingerPrint) {
            passwordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_icon_22dp_white, 0, R.drawable.ic_fingerprint_32dp, 0);
        } else {
            passwordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_icon_22dp_white, 0, R.drawable.ic_dont_show_pass_32dp, 0);
        }
    }

    private void biometricsDialog() {
        // Callbacks arrive on this executor's single background thread, so the success handler
        // posts back with runOnUiThread before touching views. Errors and failed matches only call
        // super and leave the form as it is.
        Executor executor = Executors.newSingleThreadExecutor();
        final FragmentActivity activity = this;
        final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the form from the decrypted stored credentials, then runs the same
                        // path as a button tap; a value that fails to decrypt comes back null.
                        userNameView.setText(getUserNameFromKeyChain());
                        passwordView.setText(getPasswordFromKeyChain());
                        runLoginProcess();
                    }
                });


            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // BiometricPrompt requires negative button text when no device-credential fallback is set.
        // Tapping Cancel ends the prompt through onAuthenticationError.
        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Job Login.")
                .setSubtitle("Biometrics Login.")
                .setDescription("Login using your biometrics. ")
                .setNegativeButtonText("Cancel")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Each early return leaves hasFingerPrint and the icon unchanged. Once the API level, the
     * fingerprint hardware feature and a secure lock screen all pass, biometric mode is switched
     * on even if USE_BIOMETRIC is not granted; that permission affects only the return value.
     */
    private Boolean checkBiometricSupport() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        PackageManager packageManager = this.getPackageManager();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }

        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }
        hasFingerPrint = true;
        passwordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_icon_22dp_white, 0, R.drawable.ic_fingerprint_32dp, 0);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {

            return false;
        }

        return true;

    }

    /**
     * Two separate checks are combined, the Crashlytics root check and a search for an su binary,
     * and either one shows the warning.
     */
    private void runRootedDeviceCheck() {
        boolean isRoot = CommonUtils.isRooted(getApplicationContext());
        if (isRoot || LoginActivity.this.isRooted()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.warning));
            // The dialog cannot be cancelled, so the user must either call the help desk, which
            // then closes this screen, or pick Cancel, which kills the whole process.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResources().getString(R.string.rooted_device_error_msg));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.call_help_desk), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // call help desk, then close the screen.
                    String tel = getResources().getString(R.string.tel) + getHelpDeskNumber().trim();
                    Call(tel);
                    LoginActivity.this.finish();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Exit the rooted device.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns the application's configured help desk number when it is set and non-empty,
     * otherwise a built-in fallback number.
     */
    public String getHelpDeskNumber() {
        if (myApplication != null &&
                myApplication.helpDeskNumber != null &&
                !myApplication.helpDeskNumber.isEmpty()) {
            return myApplication.helpDeskNumber;
        }

        return "555-555-0100";
    }

    public void Call(String number) {
        //Request permission if not granted
        boolean callAllowed = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // The permission request is asynchronous, so callAllowed keeps its value for this attempt
        // and a later call can use ACTION_CALL once the permission is granted. An
        // ActivityNotFoundException, when no app handles the intent, is swallowed.
        if (!callAllowed) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 2000);
        }
        //Try to call; without the permission the dialer opens with the number
        try {
            Intent intent = new Intent(callAllowed ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
            intent.setData(Uri.parse(number));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Looks for an su file in the directories that findBinary lists.
     */
    private static boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Tries each directory prefix in order and stops at the first one that holds a file with the
     * given name.
     */
    public static boolean findBinary(String fileName) {
        String[] mPaths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        boolean result = false;
        for (String path : mPaths) {
            if (new File(path + fileName).exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Re-sets the entered login credentials and marks the staging
    // environment when requested.
    //////////////////////////////////////////////////////////////////////////////////////
    private void populateLoginCredentials(boolean isAlpha, boolean isStaging) {
        // Writing each field's text back leaves it unchanged. isEnvirnomentStaging is raised when
        // isStaging is true, and nothing here lowers it again.
        userNameView.setText(userNameView.getText().toString());
        passwordView.setText(passwordView.getText().toString());
        if (isStaging) {
            isEnvirnomentStaging = true;
        }
    }

    private void addLinksToRetrieveCredentials() {
        // Each label is wrapped in an anchor and parsed to spans; LinkMovementMethod then makes
        // the link open on tap instead of only being styled.
        String userNameLink = "<html><a href=\"https://portal.example/ForgotUserName\">" + getResources().getString(R.string.forgot_credentials_link1) + "</a> </html>";
        tvForgotCredentialsFirst = (TextView) findViewById(R.id.tv_forgot_credentials);
        tvForgotCredentialsFirst.setText(fromHtml(userNameLink));
        Linkify.addLinks(tvForgotCredentialsFirst, Linkify.ALL);

        tvForgotCredentialsFirst.setMovementMethod(LinkMovementMethod.getInstance());

        String passwordLink = "<html><a href=\"https://portal.example/ResetPassword\">" + getResources().getString(R.string.forgot_credentials_link2) + "</a> </html>";
        tvForgotCredentialsSecond = (TextView) findViewById(R.id.tv_forgot_credentials2);
        tvForgotCredentialsSecond.setText(fromHtml(passwordLink));
        Linkify.addLinks(tvForgotCredentialsSecond, Linkify.ALL);

        tvForgotCredentialsSecond.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void requestPermissions() {
        int external_storage_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int location_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int camera_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int accessFineLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarseLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int contactsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int getAccounts = ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS);
        int writeExtStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int callPhonePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);
        int cameraPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        // A single denied permission among those checked above triggers one request for the whole
        // fixed list below, including permissions already granted.
        if (external_storage_permission != PackageManager.PERMISSION_GRANTED || location_permission != PackageManager.PERMISSION_GRANTED || camera_permission != PackageManager.PERMISSION_GRANTED ||
                accessFineLocPermission != PackageManager.PERMISSION_GRANTED ||
                accessCoarseLocPermission != PackageManager.PERMISSION_GRANTED ||
                contactsPermission != PackageManager.PERMISSION_GRANTED ||
                getAccounts != PackageManager.PERMISSION_GRANTED ||
                writeExtStoragePermission != PackageManager.PERMISSION_GRANTED ||
                readPhoneStatePermission != PackageManager.PERMISSION_GRANTED ||
                callPhonePermission != PackageManager.PERMISSION_GRANTED ||
                cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
            listPermissionsNeeded.add(android.Manifest.permission.GET_ACCOUNTS);
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                if (grantResults.length > 0) {

                    // grantResults is read at the same index as permissions, and the first
                    // matching branch in the chain wins. Only a denied camera permission leads to
                    // any action; the other branches just log when granted.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid storage granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid accounts granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid storage granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid call granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {

                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid sms granted");

                            } else {

                                // A denied camera permission brings up showMessageOKCancel, which
                                // offers the app's settings page.
                                showMessageOKCancel(getResources().getString(R.string.camera_permission_needed),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                                }
                                            }
                                        });
                            }
                        } else if (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");

                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "greenandroid location granted");

                            }
                        }

                    }

                }

                break;
        }

    }

    /**
     * OK opens the system details page for this package, built from a package URI, where
     * permissions can be switched on by hand; Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Every login failure, online or offline, is shown through showCustomDialog.
     */
    private void showLoginErrorAlert(String errorMsg, final int responseCode) {
        showCustomDialog(errorMsg);
    }

    /**
     * API 24 and later need an explicit mode; legacy mode matches the older one-argument
     * behaviour.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    private String getUserNameFromKeyChain() {
        // Decrypts the stored user name using AES/CBC with PKCS7 padding, the key under the alias
        // Key in the Android keystore, and the IV saved beside it in preferences as Base64. Any
        // exception, such as a missing key or bad Base64, is caught and the method returns null.
        String decryptedMessage = null;

        try {
            String encryptedUserName = Utils.getStringFromSp(LoginActivity.this, "username");

            // Converts the Base64 string back to an array of bytes
            byte[] encryptionIvArray = Base64.decode(Utils.getStringFromSp(LoginActivity.this, "encryptionIv_2"), Base64.DEFAULT);

            byte[] encodedMessage = Base64.decode(encryptedUserName, Base64.DEFAULT);

            // Loads the KeyStore
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must be called before entries can be read from AndroidKeyStore.
            ks.load(null);

            // Gets the key
            SecretKey key = (SecretKey) ks.getKey("Key", null);

            // Initializes the cypher
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(encryptionIvArray);
            c.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // Decrypts the message
            byte[] decodedMessage = c.doFinal(encodedMessage);

            decryptedMessage = new String(decodedMessage, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedMessage;
    }


    /**
     * Same steps as getUserNameFromKeyChain but for the password and its own IV entry, because CBC
     * decryption needs the IV that encrypted that particular value.
     */
    private String getPasswordFromKeyChain() {
        String decryptedMessage = null;

        try {
            // Gets the message to decrypt
            String encryptedPassword = Utils.getStringFromSp(LoginActivity.this, "password");

            // Converts the Base64 string back to an array of bytes
            byte[] encryptionIvArray = Base64.decode(Utils.getStringFromSp(LoginActivity.this, "encryptionIv"), Base64.DEFAULT);

            byte[] encodedMessage = Base64.decode(encryptedPassword, Base64.DEFAULT);

            // Loads the KeyStore
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // Gets the key
            SecretKey key = (SecretKey) ks.getKey("Key", null);

            // Initializes the cypher
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(encryptionIvArray);
            c.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // Decrypts the message
            byte[] decodedMessage = c.doFinal(encodedMessage);

            decryptedMessage = new String(decodedMessage, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedMessage;
    }


    /**
     * Installs the sign-in button's press handling. A press starts a five-second Timer: releasing
     * before it fires cancels it and runs the login, while holding past it opens ZipData and the
     * release then skips the login.
     */
    private void sendZipData() {
        signInButton.setOnTouchListener(new View.OnTouchListener() {

            Timer timer;
            long time1 = 0, time2 = 0;
            // Cleared by the timer task, then checked and reset to true on release, so each new
            // press starts as a normal login.
            boolean userLogin = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        signInButton.setBackgroundResource(hoverDrawable);

                        timer = new Timer();
                        // The TimerTask runs on the Timer's own thread, not on the UI thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                userLogin = false;
                                Intent intent = new Intent(LoginActivity.this, ZipData.class);
                                startActivity(intent);
                            }
                        }, 5000); // run timer after five seconds
                        break;
                    case MotionEvent.ACTION_UP:
                        timer.cancel();
                        if (userLogin) {
                            runLoginProcess();
                        }
                        userLogin = true;
                        break;
                }
                // Returning true for every event keeps the button's click handling from running,
                // so login is driven only from ACTION_UP here.
                return true;
            }


        });
    }

    private void runLoginProcess() {
        // Online, the typed name becomes userId and the Crashlytics user, then attemptLogin
        // validates and sends. Offline, a stored-token login is tried only when airplane mode is
        // on; any other loss of connection shows a warning.
        if (myApplication.isConnected()) {
            myApplication.userId = userNameView.getText().toString();

            if (myApplication != null && !myApplication.userId.isEmpty()) {
                MyApplication.crashlytics.setUserId(myApplication.userId);
            } else {
                MyApplication.crashlytics.setUserId(myApplication.deviceId);  // fallback on device ID as a security measure.
            }

            attemptLogin();
        } else {
            if (isAirplaneModeOn(myApplication)) {
                myApplication.userId = userNameView.getText().toString();
                disconnectedLogin(myApplication.userId);
            } else {
                displayNoConnectionError();
            }

        }
    }

    private void disconnectedLogin(String userName) {

        // The user needs a token row saved by an earlier online login. Without it, or without a
        // stored manifest time that parses, the wireless error dialog is shown.
        boolean isTokenAvailable = sqLiteHelper.getTokenData(userName);
        if (isTokenAvailable) {
            Calendar todaysDate = Calendar.getInstance();
            Calendar b = Calendar.getInstance();
            int numberOfDaysBetween = 0;

            String lastManifestGetDateTime = sqLiteHelper.getManifestDataForDisconnectedLogin(myApplication.userId);
            if (lastManifestGetDateTime != null && !lastManifestGetDateTime.isEmpty()) {

                // The stored time must match this pattern without a zone; a parse failure lands in
                // the catch and shows the same error.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    b.setTime(df.parse(lastManifestGetDateTime));

                    if (todaysDate != null && b != null) {

                        // For example, a stored day 100 and today day 115 of the same year give 15
                        // and open MainMenu, while day 116 gives 16 and shows the error.
                        numberOfDaysBetween = daysBetween(todaysDate, b);
                    }

                    // Offline login is allowed only within 15 days of the last manifest download
                    if (numberOfDaysBetween <= 15) {

                        // Unlike the online path, this intent carries no username or password
                        // extras.
                        Intent intent = new Intent(this, MainMenu.class);
                        intent.putExtra("EXTRA_MESSAGE", userName);
                        intent.putStringArrayListExtra("MANI_LIST", maniList);
                        startActivity(intent);

                    } else {

                        showLoginErrorAlert(getResources().getString(R.string.wireless_error), 0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoginErrorAlert(getResources().getString(R.string.wireless_error), 0);
                }
            } else {
                showLoginErrorAlert(getResources().getString(R.string.wireless_error), 0);
            }
        } else {
            showLoginErrorAlert(getResources().getString(R.string.wireless_error), 0);
        }

    }

    /**
     * Counts calendar days by day-of-year, ignoring time of day, and returns a non-negative count
     * whichever argument is later. Across years the later date is rolled back one year at a time,
     * adding the length of each year it lands on. For example, day 5 against day 362 of the
     * 365-day year before gives 365 - 362 + 5 = 8.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {
        // Both dates are cloned so the year rolling below does not change the caller's Calendars.
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            // Read before the loop, because the loop moves dayOne into earlier years.
            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays;
        }
    }

    /**
     * Reads the global setting and treats a missing value as off (0).
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is missing, the error is presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        if (authTask != null) {
            return;
        }

        // Store values at the time of the login attempt.
        String userName = userNameView.getText().toString();
        String password = passwordView.getText().toString();

        // The password is checked before the user name, so when both are empty focusView ends on
        // the user name field.
        boolean cancel = false;
        View focusView = null;

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
            cancel = true;
        }

        // Check for a user name.
        if (TextUtils.isEmpty(userName)) {
            userNameView.setError(getString(R.string.error_field_required));
            focusView = userNameView;
            cancel = true;
        } else {
            // The user name is written into the Crashlytics log.
            MyApplication.crashlytics.log("UserName: " + userName);
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            ((MyApplication) getApplication()).userId = userName;

            if (myApplication != null && myApplication.userId != null && myApplication.userId.length() > 0) {
                MyApplication.crashlytics.setUserId(myApplication.userId);
            } else {
                MyApplication.crashlytics.setUserId(myApplication.deviceId);  // fallback on device ID as a security measure.
            }

            // execute runs doInBackground on AsyncTask's worker, and the task keeps the
            // credentials it was given until it finishes.
            authTask = new UserLoginTask(userName, password);
            authTask.execute((Void) null);
        }
    }

    private void displayNoConnectionError() {
        // Throw alert with error message.
        showAirplaneDialog(getResources().getString(R.string.warning_no_connection));
    }

    /**
     * Needs fingerprint hardware and at least one enrolled fingerprint; a null context or any
     * exception gives false.
     */
    public static boolean isFingerprintAvailable(final Context context) {
        if (context != null) {
            try {
                final FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);

                return fingerprintManager.isHardwareDetected()
                        && fingerprintManager.hasEnrolledFingerprints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses the shared dialogs_layout with a fixed title; OK dismisses the dialog only while the
     * activity is alive.
     */
    private void showAirplaneDialog(String errorMsg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogs_layout);

        Button btnOK = (Button) dialog.findViewById(R.id.btn_dialog_1);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_2);

        Button title = (Button) dialog.findViewById(R.id.dialog_title);
        title.setText("THERE IS AN ISSUE...");

        TextView dialogBody = (TextView) dialog.findViewById(R.id.tv_message);
        dialogBody.setText(errorMsg);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();

    }

    /**
     * The message is parsed as HTML, then Linkify turns web addresses, e-mail addresses and phone
     * numbers in it into links that LinkMovementMethod makes tappable. The second button is
     * hidden, leaving only OK.
     */
    private void showCustomDialog(String errorMsg) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogs_layout);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);

        Button btnOK = (Button) dialog.findViewById(R.id.btn_dialog_1);
        btnOK.setText(R.string.login_error_got_it);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_2);

        Button title = (Button) dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.login_error_caution);

        TextView dialogBody = (TextView) dialog.findViewById(R.id.tv_message);
        SpannableString spannableString = new SpannableString(Html.fromHtml(errorMsg));

        Linkify.addLinks(spannableString, Linkify.ALL);
        dialogBody.setText(spannableString);
        dialogBody.setMovementMethod(LinkMovementMethod.getInstance());
        dialogBody.setClickable(true);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        btnCancel.setVisibility(View.GONE);

        // Skipped while the activity is finishing, because showing a dialog on a window that is
        // going away fails.
        if (!this.isFinishing()) {
            //show dialog
            dialog.show();
        }

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // An item was selected; use it as the environment URL
        String reason = parent.getItemAtPosition(position).toString();
        // Positions 0 to 3 each show the chosen text in a toast and store it in the static
        // ENVIRONMENT_URL; any other position changes nothing.
        switch (position) {
            case 0:
                Toast.makeText(parent.getContext(), parent.getItemAtPosition(position).toString(),
                        Toast.LENGTH_SHORT).show();
                MyApplication.ENVIRONMENT_URL = parent.getItemAtPosition(position).toString();
                break;

            case 1:
                Toast.makeText(parent.getContext(), parent.getItemAtPosition(position).toString(),
                        Toast.LENGTH_SHORT).show();
                MyApplication.ENVIRONMENT_URL = parent.getItemAtPosition(position).toString();
                break;

            case 2:
                Toast.makeText(parent.getContext(), parent.getItemAtPosition(position).toString(),
                        Toast.LENGTH_SHORT).show();
                MyApplication.ENVIRONMENT_URL = parent.getItemAtPosition(position).toString();
                break;

            case 3:
                Toast.makeText(parent.getContext(), parent.getItemAtPosition(position).toString(),
                        Toast.LENGTH_SHORT).show();
                MyApplication.ENVIRONMENT_URL = parent.getItemAtPosition(position).toString();
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Token> {

        /**
         * Captured when the task is built, so edits to the form during the request do not change
         * what is sent.
         */
        private final String userName;
        private final String password;
        Token tokenResponse;
        Login login;

        /**
         * Also sets the application's userId, which getToken uses for the username query
         * parameter.
         */
        UserLoginTask(String email, String password) {
            userName = email;
            this.password = password;

            ((MyApplication) getApplication()).userId = userName;

            login = new Login(userName, password);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared progressDialog and makes it non-cancelable, so the user cannot
            // back out while the request runs.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Logging into ClearThread...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Token doInBackground(Void... params) {
            // getToken catches its own exceptions; its return value, or null if it threw first,
            // becomes the result.
            try {
                tokenResponse = getToken(login);

            } catch (Exception e) {
                return tokenResponse;
            }

            return tokenResponse;
        }

        @Override
        protected void onPostExecute(final Token success) {
            // Cleared first so the form accepts another attempt whatever the outcome.
            authTask = null;

            // Reads the tokenResponse field, the same object passed in as success. A reply with
            // tokenError is a refusal: four known codes each map to their own string resource, and
            // any other code shows the server's Message, or a timeout text when Message is null.
            if (tokenResponse != null && tokenResponse.tokenError != null) {
                if (tokenResponse.tokenError.ErrorCode == 1123512) {
                    // Username and password combo is wrong, display message
                    String errorMessage = getResources().getString(R.string.username_password_wrong_login_msg);
                    showLoginErrorAlert(errorMessage, tokenResponse.tokenError.ErrorCode);
                    if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (tokenResponse.tokenError.ErrorCode == 1123513) {
                    String errorMessage = getResources().getString(R.string.user_terminated_login_error_msg);
                    showLoginErrorAlert(errorMessage, tokenResponse.tokenError.ErrorCode);
                    if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (tokenResponse.tokenError.ErrorCode == 1123514) {
                    String errorMessage = getResources().getString(R.string.user_account_locked_out_login_msg);
                    showLoginErrorAlert(errorMessage, tokenResponse.tokenError.ErrorCode);
                    if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (tokenResponse.tokenError.ErrorCode == 1123515) {
                    String errorMessage = getResources().getString(R.string.password_expired_login_msg);
                    showLoginErrorAlert(errorMessage, tokenResponse.tokenError.ErrorCode);
                    if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // Any other refusal shows the server's message, or the request's failure.
                    String errorMessage = tokenResponse.tokenError.Message != null ? tokenResponse.tokenError.Message
                            : "Request timed out. Please check your connection and try again";
                    showLoginErrorAlert(errorMessage, tokenResponse.tokenError.ErrorCode);
                    // Here onCancelled only closes the progress dialog, since authTask was already
                    // cleared at the top.
                    onCancelled();
                }
                return;
            } else if (tokenResponse != null && tokenResponse.tokenError == null) {
                // A token without an error is a success: the credentials go to the credential
                // manager, and runBiometricDialog is set from hasFingerPrint before the download
                // starts.
                myApplication.userCredentialManagement.saveCredentialsToDB(userName, password);
                myApplication.runBiometricDialog = hasFingerPrint;
                //////////////////////////////////////////////////////////////////////////////////////////
                if (!isDestroyed()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // Show Terms and conditions
                if (showTermsConditions)
                    ShowTermsConditions();
                else {
                    try {
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.setMessage("Getting Manifest and Job Templates...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The application and token are handed to JobDownloadManager through static
                    // fields, assigned before the service is started.
                    JobDownloadManager.myApplication = LoginActivity.this.myApplication;
                    JobDownloadManager.securityToken = tokenResponse.Token;
                    Intent serviceIntent = new Intent(LoginActivity.this, JobDownloadManager.class);
                    startService(serviceIntent);
                }
            }

            // Null means getToken failed before building any Token, for example on a connect
            // timeout or an unreachable server.
            if (tokenResponse == null) {
                // Try again
                String errorMessage = "Request timed out. Please check your connection and try again";
                showLoginErrorAlert(errorMessage, 0);
                onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            // Also called directly from onPostExecute on failure, not only on AsyncTask
            // cancellation.
            authTask = null;

            if (!isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        void ShowTermsConditions() {
            final Activity activity = (Activity) LoginActivity.this;
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle("Acme Terms and Conditions");

            // The terms page is a bundled asset; the WebViewClient keeps any tapped link loading
            // inside the same WebView.
            final WebView webView = new WebView(LoginActivity.this);
            webView.loadUrl("file:///android_asset/TermsnConditionsen.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            // Agree starts the same download as the returning-user branch in onPostExecute;
            // Decline closes the whole app through the application.
            builder.setPositiveButton("Agree",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                progressDialog = new ProgressDialog(LoginActivity.this);
                                progressDialog.setMessage("Getting Manifest and Job Templates...");
                                progressDialog.setCancelable(false);
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            JobDownloadManager.myApplication = LoginActivity.this.myApplication;
                            JobDownloadManager.securityToken = tokenResponse.Token;
                            Intent serviceIntent = new Intent(LoginActivity.this, JobDownloadManager.class);
                            startService(serviceIntent);

                        }

                    });
            builder.setNegativeButton("Decline",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeApp();
                        }
                    });
            builder.setView(webView);
            // The dialog is shown only while the activity is not finishing.
            if (!activity.isFinishing()) {
                builder.show();
            }
        }

        protected void closeApp() {
            myApplication.closeApp();
        }

        /**
         * Runs on the AsyncTask worker thread and sends the Login object as a JSON POST with
         * device and OS headers. A 200 reply becomes a Token that is also stored in the user
         * table; any other status becomes a Token holding only the parsed error body.
         */
        private Token getToken(Login login) {
            Token token = null;
            HttpsURLConnection urlConnection = null;

            try {
                // Connect
                final URL serverAddress;
                // The user name is URL-encoded into the query string; for example, a space in the
                // name goes out as a plus sign.
                if (myApplication != null && myApplication.userId != null) {
                    // Put userid as query parameter.
                    serverAddress = new URL("https://" + myApplication.GetServerName("") + "/api/Login?username=" + URLEncoder.encode(myApplication.userId, "UTF-8"));
                } else {
                    serverAddress = new URL("https://" + myApplication.GetServerName("") + "/api/Login");
                }

                urlConnection = (HttpsURLConnection) serverAddress.openConnection();
                urlConnection.setConnectTimeout(TIME_OUT);

                //Method
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Device", myApplication.deviceId);
                urlConnection.setRequestProperty("OS", "Android");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setAllowUserInteraction(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                //Json object
                final String toSend = mapper.writeValueAsString(login);

                //Writing and sending stream
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                // Flushed so the whole body reaches the connection before the status code is read.
                writer.write(toSend);
                writer.flush();

                //Read stream and return object
                if (urlConnection.getResponseCode() == 200) {
                    token = mapper.readValue(urlConnection.getInputStream(), Token.class);
                    LoginActivity.this.authToken = token.Token;
                    LoginActivity.this.myApplication.tokenData = authToken;
                    // Checked before writing, so an existing row for this user is updated and
                    // otherwise a new one is inserted. An existing row also clears
                    // showTermsConditions, so returning users skip the terms dialog.
                    boolean isTokenData = sqLiteHelper.getTokenData(LoginActivity.this.myApplication.userId);
                    values.clear();
                    values.put("token", token.Token);
                    values.put("rolename", token.roleName);
                    values.put("username", myApplication.userId);

                    // Reopens the database if it was closed since onCreate.
                    if (db == null || !db.isOpen()) {
                        db = sqLiteHelper.getWritableDatabase();
                    }

                    if (isTokenData) {
                        showTermsConditions = false;
                        newRowId = db.update("user", values, "username=?", new String[]{myApplication.userId});
                    } else {
                        newRowId = db.insert("user", null, values);
                    }

                }
                // If unauthorized, get the response.
                else {
                    // If the error body cannot be parsed, tokenError stays the empty Error built
                    // just before, so onPostExecute still treats the reply as a refusal.
                    try {
                        APIResponse responseReturndApiResponse = new APIResponse();
                        token = new Token();
                        token.tokenError = new com.lansaria.clearthreadjob.models.APIResponse.Error();
                        token.tokenError = mapper.readValue(urlConnection.getErrorStream(),
                                com.lansaria.clearthreadjob.models.APIResponse.Error.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // On an exception the token built so far is returned: null if the failure came
                // before any reply, or the parsed Token if it came later in the 200 branch.
                e.printStackTrace();
                return token;
            }

            try {
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return token;
        }

    }

    @Override
    protected void onPause() {

        // Dialogs are closed whenever the screen leaves the foreground. Later broadcasts still
        // update the dismissed progress dialog but do not show it again.
        super.onPause();
        if (!isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (!isDestroyed()) {
            if (alertLoginError != null && alertLoginError.isShowing()) {
                alertLoginError.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dialogs are closed and the receiver registered in onCreate is unregistered before
        // super.onDestroy.
        if (!isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (!isDestroyed()) {
            if (alertLoginError != null && alertLoginError.isShowing()) {
                alertLoginError.dismiss();
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }


}
