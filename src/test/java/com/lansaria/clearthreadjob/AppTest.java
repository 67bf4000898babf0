package com.lansaria.clearthreadjob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.activities.FullSizePhotoActivity;
import com.lansaria.clearthreadjob.activities.ImageAttributes;
import com.lansaria.clearthreadjob.activities.LoginActivity;
import com.squareup.picasso.Picasso;
import com.lansaria.clearthreadjob.activities.MainMenu;
import com.lansaria.clearthreadjob.activities.ShowAddressActivity;
import com.lansaria.clearthreadjob.activities.ShowCityActivity;
import com.lansaria.clearthreadjob.activities.ShowJobVisit;
import com.lansaria.clearthreadjob.activities.ShowStateActivity;
import com.lansaria.clearthreadjob.activities.StartNewJob;
import com.lansaria.clearthreadjob.activities.TakeJobPagerActivity;
import com.lansaria.clearthreadjob.activities.TransmitReport;
import com.lansaria.clearthreadjob.helpers.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.CompanyServer;

/**
 * Runs the app as its host does, against the company server's stand-in: the launcher opens
 * LoginActivity, typed text and taps go through the screens, services the app starts are run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CompanyServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        server = new CompanyServer(0);
        MyApplication.ENVIRONMENT_URL = "localhost:" + server.port();
        app = RuntimeEnvironment.getApplication();
        // a device has an id from its first start; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        myApp().deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // FileProvider caches its roots for the whole JVM, but each test has its own files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // so is Picasso's singleton, whose threads end with the test that made it
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void endTheScreens() {
        MyApplication.ENVIRONMENT_URL = null;
        server.stop();
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** Opens a screen with the intent the app started it with, as the host does. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The user comes back to a screen that another covered: the host stops it and starts it again. */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) controller.pause().stop().restart().resume();
        }
    }

    /** The host makes the screen anew, as when the device is turned; the new screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) return (T) controller.recreate().get();
        }
        throw new AssertionError("not started here");
    }

    protected MyApplication myApp() {
        return (MyApplication) app;
    }

    protected LoginActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoginActivity.class, launcher);
    }

    /**
     * Signs in through the login screen as a user who has not signed in on this device yet:
     * agrees to the terms, lets the download run and returns the intent that opens the main menu.
     */
    protected Intent signIn(String user, String password) {
        return signIn(user, password, true);
    }

    /** Signs in; only a user's first sign-in on the device is asked to agree to the terms. */
    protected Intent signIn(String user, String password, boolean firstTime) {
        LoginActivity login = launch();
        type(login, R.id.ed_username, user);
        type(login, R.id.ed_password, password);
        press(login.findViewById(R.id.btn_log_on));
        if (firstTime) dialogTitled("Terms and Conditions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedService();
        return nextStartedActivityOf(MainMenu.class);
    }

    /** The user allows what the job visit asks for: the location and storage permissions. */
    protected void allowJobVisitPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's camera and gallery apps (the test takes the picture), location on. */
    protected void installCamera() {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "Camera"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "Camera"), capture);
        allowJobVisitPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
    }

    protected void takePicture(Activity camera) throws Exception {
        Intent capture = nextStartedActivityOf(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** The device's gallery app: a picture it hands back is a content URI whose _data column is the file. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "com.example.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user picks a picture of the size in the gallery that the camera screen opened. */
    protected void pickFromGallery(Activity camera, int width, int height) throws Exception {
        Intent chooser = nextStartedActivityOf(Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        File picture = new File(app.getCacheDir(), width + "x" + height + ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = new Uri.Builder().scheme("content").authority(Gallery.AUTHORITY).path(picture.getPath()).build();
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps the grid's photo at the position; the full-size screen. */
    protected FullSizePhotoActivity open(GridView grid, int position) {
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        return start(FullSizePhotoActivity.class, nextStartedActivityOf(FullSizePhotoActivity.class));
    }

    /** Taps the grid's photo at the position and Edit on it; the edit screen. */
    protected ImageAttributes edit(GridView grid, int position) {
        open(grid, position).findViewById(R.id.editImageButton).performClick();
        return start(ImageAttributes.class, nextStartedActivityOf(ImageAttributes.class));
    }

    /** Picks a job, state, city and store by their rows, from the main menu on; the visit's intent. */
    protected Intent pickStore(int job, int state, int city, int store) {
        StartNewJob jobs = start(StartNewJob.class, new Intent(app, StartNewJob.class));
        tapRow(jobs.findViewById(R.id.recycler_view_start_new_job), job);
        tapRow(start(ShowStateActivity.class, nextStartedActivityOf(ShowStateActivity.class))
                .findViewById(R.id.recycler_view_show_state), state);
        tapRow(start(ShowCityActivity.class, nextStartedActivityOf(ShowCityActivity.class))
                .findViewById(R.id.recycler_view_show_city), city);
        tapRow(start(ShowAddressActivity.class, nextStartedActivityOf(ShowAddressActivity.class))
                .findViewById(R.id.recycler_view_show_address), store);
        return nextStartedActivityOf(ShowJobVisit.class);
    }

    /** The page the pager shows once it has settled, its frames drawn as the screen draws them. */
    protected static Fragment page(TakeJobPagerActivity pager) {
        View screen = pager.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        View pages = pager.findViewById(R.id.pager);
        return pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().getLeft() == pages.getScrollX()).findFirst().get();
    }

    /** The status the report shows on its first row. */
    protected static String status(TransmitReport report) {
        ExpandableListView list = report.findViewById(R.id.expandable_transmit_menu);
        return ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)
                .findViewById(R.id.txtProgressCount)).getText().toString();
    }

    /** The dialog on top whose message holds the text. */
    protected static Dialog dialogSaying(String text) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_message) != null
                    && ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger down and up on the view, as the screen sends them. */
    protected static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Lays the list out on a 480 x 2000 screen, as the host does before showing its rows. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** A tap on the row at the position of a list, as the finger gives it. */
    protected static void tapRow(RecyclerView list, int position) {
        layOut(list);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an AlertDialog whose title holds the text. */
    protected static AlertDialog dialogTitled(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).contains(title)) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start a service, then runs it as the host would. */
    protected Intent runStartedService() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        Intent intent = started[0];
        try {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return intent;
    }

    /** Waits for the app to start an activity of the class, skipping others started before it. */
    protected Intent nextStartedActivityOf(Class<? extends Activity> activity) {
        return nextStartedActivityOf(activity.getName());
    }

    /** Waits for the app to start an activity of the class or action, skipping others before it. */
    protected Intent nextStartedActivityOf(String classOrAction) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(i.getAction())
                        || i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
