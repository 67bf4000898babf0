/*
 * Lets a user capture or pick photos for one job answer, stores each as a JPEG under the app's
 * external files directory, records it in the local document table and shows the stored photos in
 * a grid. onCreate goes on only when a location provider is on. initData then reads the intent
 * extras, which fix the folder (user id, answer id, task id and optional choice id) and the
 * document type, and loads the answer's documents. It then offers to download the photos listed as
 * on the server, shows the gallery, or opens the camera or picker at once. A captured photo comes
 * back through onActivityResult and is resized, rewritten upright and tagged with EXIF text and
 * GPS; it is then inserted into the database and mirrored by a JSON .txt file with its Base64
 * data, which a background task writes. pathOfImageFile, documentUUID, imageFile and the EXIF GPS
 * fields are shared state that these steps set and read in a fixed order, so the order of calls
 * matters.
 */
package com.lansaria.clearthreadjob.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import biz.source_code.base64Coder.Base64Coder;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.adapter.ImageAdapter;
import com.lansaria.clearthreadjob.dbhelper.DatabaseManager;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.Utils;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Most methods read and write the activity's fields instead of taking parameters, so which method
 * ran last decides which file, id and folder the next step works on.
 */
public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "CameraActivity";

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match on to tell the
     * camera, the picker and the camera permission request apart; REQUEST_PERMISSION_LOCATION is
     * only sent with the location permission request.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1000;
    private static final int SELECTED_IMAGE = 2000;
    private final int REQUEST_PERMISSION_LOCATION = 4000;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 3000;

    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    ImageView imageMenuDrawer, imageDownloadPhotos;

    Uri imageUri;
    /**
     * Absolute path of the file the camera writes to, or that the picked image is copied into;
     * createImageFile sets it, onSaveInstanceState keeps it across recreation, and
     * onActivityResult and ImageCopy read it.
     */
    String pathOfImageFile;
    Button cameraButton, doneButton;
    GridView gridview;
    /**
     * File URIs of this answer's photos that exist on disk as .jpg; getAnswerDocuments rebuilds it
     * and the grid adapter displays it.
     */
    List<Uri> uriList;
    /**
     * Folder that getJpgFiles lists; the grid click sets it just before the listing, so it has to
     * be assigned before that call.
     */
    File privateDocumentFilePathList;
    MyApplication myApplication;

    /**
     * Points at the photo being saved; persistDocumentFilePath reads its name for the row, so it
     * must be set before that insert runs.
     */
    File imageFile;
    /**
     * A single ContentValues reused by both persist methods, which clear it first so columns from
     * an earlier row are not carried into the next insert.
     */
    ContentValues values;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase db;
    /**
     * Row id of the most recent insert by this activity; it lives between calls, so a persist call
     * that skips its insert returns a result based on the previous insert.
     */
    long newRowId;
    /**
     * Letter placed in every generated photo file name between the project number and the time.
     */
    String photoType = "G";
    String jobTempId = "", taskId = "", taskSetNumber = "", taskNumber = "";
    String choiceId = "";
    /**
     * Chooses the capture path: 2 opens the image picker and any other value the camera; 4 also
     * selects the larger resize targets, and 3 stops grid taps from opening the full-size view.
     */
    int documentTypeId = 0;
    ObjectMapper mapper = new ObjectMapper();
    /**
     * documentUUID is replaced by a new random UUID on every createImageFile call and becomes the
     * row id and the JSON Id of the next photo saved.
     */
    String answerUUID = null, documentUUID = null, jobClientId = null;
    /**
     * userId/answerUUID, set in getIntentExtraData; it stays empty when the intent carries no
     * extras.
     */
    String imageFolderName = "";
    /**
     * When false, the grid is skipped at start and a finished regular capture closes the screen
     * instead of showing the photos.
     */
    boolean showGalleryFlag = true;
    String className = null;
    String storeFrontFilePath = null;
    /**
     * GPS tags that getExifData reads from the photo inside rotateImage; they are kept here
     * because re-encoding the JPEG drops them, and addExifDataToImage writes them back.
     */
    String latitudeFromExif = null, longitudeFromExif = null, latitudeRefFromExif = null, longitudeRefFromExif = null;
    /**
     * Database documents for this answer, including entries whose location is still a download
     * link; the full-size viewer also receives this list.
     */
    List<Document> documentLocationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup happens only here, so when neither location provider is on at creation the screen
        // gets its toolbar and the settings prompt but no listeners, grid or data.
        if (checkLocationEnabled() == true) {
            initData();
        }
    }

    /**
     * The order matters: views are bound before listeners use them, intent extras are read before
     * the folder name and the queries depend on them, and the database helper is created before
     * getAnswerDocuments and displayPhotosOrLaunchCamera query it.
     */
    private void initData() {
        initializeVariables();
        hamburgerMenuClickEvents();
        downloadPhotosImageClickEvents();
        getIntentExtraData();
        initDBValues();
        cameraBtnClickEvent();

        if (doneButton != null)
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        //load the photos already stored for this answer
        getAnswerDocuments();

        //Now checking if we have to show a gallery or display the camera if any photos are present on the server.
        displayPhotosOrLaunchCamera();

        //Gallery Clicks
        galleryGridViewClickEvent();
    }

    /**
     * Re-queries after downloads; the grid and the result (code 2 with MESSAGE "4") change only
     * when at least one stored .jpg exists, so downloads that all failed leave the view as it was.
     */
    private void reloadGallery() {
        getAnswerDocuments();
        if (uriList != null && uriList.size() > 0) {
            gridview.setAdapter(new ImageAdapter(this, uriList));
            Intent resultData = new Intent();
            resultData.putExtra("MESSAGE", "4");
            setResult(2, resultData);
        }
    }

    private void downloadsharedImages(final List<Document> mDocumentList) {

        if (mDocumentList != null && mDocumentList.size() > 0) {

            for (int i = 0; i < mDocumentList.size(); i++) {
                int position = i;
                position += 1;
                // position is i + 1, so only the entry at the end of the list gets the flag that
                // reloads the gallery; for three documents the flags are false, false, true.
                if (position == mDocumentList.size()) {
                    new DownloadImage(mDocumentList.get(i), true).execute(mDocumentList.get(i).documentLocation);
                } else {
                    new DownloadImage(mDocumentList.get(i), false).execute(mDocumentList.get(i).documentLocation);
                }
            }
        }
    }

    /**
     * Downloads one image in the background and then, on the UI thread, saves it, records the
     * local path and removes the database entry keyed by the link. Each task has its own
     * non-cancelable progress dialog, and with AsyncTask's default serial executor the tasks run
     * one after another, so the last task's reload follows the earlier downloads.
     */
    private class DownloadImage extends AsyncTask<String, Integer, Bitmap> {

        private String TAG = "DownloadImage";
        private final ProgressDialog dialog = new ProgressDialog(CameraActivity.this);
        private Document document;
        private boolean isLastPhoto;

        DownloadImage(Document document, boolean isLast) {
            this.document = document;
            this.isLastPhoto = isLast;
        }

        /**
         * Any failure, including a response BitmapFactory can't decode, returns null, which
         * onPostExecute treats as a failed download.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                Log.i(TAG, "downloadImageBitmap: " + bitmap);
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Downloading photos...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadImageBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download keeps the entry stored under its link, to be offered again.
            if (result != null) {
                // The returned path goes into a new document row before the row stored under the
                // download URL is removed.
                String imageFilePath = saveToInternalStorage(result);

                //save the file path to database
                persistSharedDocumentFilePath(imageFilePath, document);

                //remove the shared document entry stored under its download link
                deleteSharedDocumentOnceDownloadedWithUrlLink(document.documentLocation);
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Runs whether or not this last download worked, so the grid shows whatever the
            // earlier tasks managed to save.
            if (isLastPhoto) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                reloadGallery();
            }
        }
    }

    /**
     * Deletes by location, which matches the entry whose location is the download URL rather than
     * a local path.
     */
    private void deleteSharedDocumentOnceDownloadedWithUrlLink(String documentLocation) {
        sqLiteHelper.deleteAnswerDocumentsFromDB(documentLocation);
    }

    /**
     * The name is a timestamp to the millisecond; two saves within the same millisecond get the
     * same name, and the second save overwrites the first file.
     */
    private String createFileNameForSharedImages() {

        DateFormat df = new SimpleDateFormat("yy-MM-dd_HH:mm:ss.SSS");
        String createdTime = df.format(new Date());

        String photoName = createdTime + ".jpg";
        return photoName;
    }

    /**
     * Unlike createImageFile, the folder here has no choice id segment. The .jpg name lets
     * getAnswerDocuments list the file, while the bytes are written as PNG, for which the quality
     * value of 100 has no effect.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        FileOutputStream fos = null;
        File mypath = null;

        try {
            // getExternalFilesDir creates this folder if needed, so createNewFile below only has
            // to make the file itself.
            String imageFolderStr = imageFolderName + "/" + taskId;
            mypath = new File(getExternalFilesDir(imageFolderStr), createFileNameForSharedImages());

            if (!mypath.exists()) {
                mypath.createNewFile();
            }
            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mypath.getAbsolutePath();
    }

    /**
     * With showProcessButton true, the first button downloads serverDocuments and the second
     * declines and clears the per-job download flag. With false, only the second button shows,
     * labelled OK, and it just closes. The title view is a Button in the layout that is used as a
     * heading.
     */
    private void showCustomDialog(String message, final boolean showProcessButton, final List<Document> serverDocuments) {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialogs_layout);

        Button btnDialog1 = (Button) dialog.findViewById(R.id.btn_dialog_1);
        Button btnDialog2 = (Button) dialog.findViewById(R.id.btn_dialog_2);
        Button dialogTitle = (Button) dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText("ALERT");

        if (showProcessButton) {
            btnDialog2.setText(R.string.btn_text_cancel);
            btnDialog1.setText(R.string.btn_text_proceed);
            btnDialog1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap after the activity is destroyed is ignored, so no download is started
                    // for a screen that is gone.
                    if (!CameraActivity.this.isDestroyed()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                            downloadsharedImages(serverDocuments);
                        }
                    }
                }
            });
        } else {
            btnDialog2.setText("OK");
            btnDialog1.setVisibility(View.GONE);
        }

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        // if button is clicked, close the custom dialog
        btnDialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                //stop offering the server photos for this job
                if (showProcessButton) {
                    sqLiteHelper.setShowServerDocumentDownloadFlagFromDB(myApplication.userId, jobClientId, "false");
                }
            }
        });

        // A dialog is not shown for an activity that is already finishing.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /*Widget Variables Initialization*/
    private void initializeVariables() {
        myApplication = (MyApplication) getApplication();
        gridview = (GridView) findViewById(R.id.gv_task_photo);
        cameraButton = (Button) findViewById(R.id.btn_camera_task);
        doneButton = (Button) findViewById(R.id.btn_done_task);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_camera);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view_camera);
        imageMenuDrawer = (ImageView) findViewById(R.id.image_menu_drawer);
        imageDownloadPhotos = (ImageView) findViewById(R.id.image_download);
    }

    //Offers to download the photos that are present on the server
    private void downloadPhotosImageClickEvents() {
        // Queries the server document list on every tap, so it reflects downloads done since.
        // Unlike the prompt at start-up, it does not check the stored download flag.
        imageDownloadPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Document> mDocumentList = sqLiteHelper.getServerDocumentsFromDB(myApplication.userId, answerUUID, jobClientId);
                if (mDocumentList != null && mDocumentList.size() > 0) {

                    int count = mDocumentList.size();
                    String message = "";
                    if (count == 1) {
                        message = "There is " + count + " photo present on the server. " + "Would you like to download it?";
                    } else {
                        message = "There are " + count + " photos present on the server. " + "Would you like to download them?";
                    }
                    showCustomDialog(message, true, mDocumentList);

                } else {
                    showCustomDialog("There are no photos present on the server", false, null);
                }
            }
        });
    }

    /*hamburger menu click events*/
    private void hamburgerMenuClickEvents() {
        // The drawer sits at the right edge, so both the open check and the toggle use
        // Gravity.RIGHT.
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // Returning false leaves the chosen item unhighlighted in the NavigationView.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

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
                }

                return false;

            }
        });
    }

    /**
     * Each field keeps its default when its extra is absent; myApplication has to be set before
     * this runs, because the folder name uses its userId.
     */
    private void getIntentExtraData() {
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("JOB_INSTANCE_ID")) {
                jobTempId = getIntent().getStringExtra("JOB_INSTANCE_ID");
            }
            if (getIntent().hasExtra("TASK_ID")) {
                taskId = getIntent().getStringExtra("TASK_ID");
            }
            if (getIntent().hasExtra("TASK_SET_NUMBER")) {
                taskSetNumber = getIntent().getStringExtra("TASK_SET_NUMBER");
            }
            if (getIntent().hasExtra("TASK_NUMBER")) {
                taskNumber = getIntent().getStringExtra("TASK_NUMBER");
            }
            if (getIntent().hasExtra("CHOICE_ID")) {
                choiceId = getIntent().getStringExtra("CHOICE_ID");
            }
            if (getIntent().hasExtra("DOCUMENT_TYPE_ID")) {
                documentTypeId = getIntent().getIntExtra("DOCUMENT_TYPE_ID", 0);
            }
            if (getIntent().hasExtra("JOB_ANSWER_ID")) {
                answerUUID = getIntent().getStringExtra("JOB_ANSWER_ID");
            }
            if (getIntent().hasExtra("JOB_CLIENT_ID")) {
                jobClientId = getIntent().getStringExtra("JOB_CLIENT_ID");
            }
            if (getIntent().hasExtra("SHOW_GALLERY_FLAG")) {
                showGalleryFlag = getIntent().getBooleanExtra("SHOW_GALLERY_FLAG", true);
            }
            if (getIntent().hasExtra("CLASS_NAME")) {
                className = getIntent().getStringExtra("CLASS_NAME");
            }
            if (getIntent().hasExtra("STORE_FRONT_FILE_PATH")) {
                storeFrontFilePath = getIntent().getStringExtra("STORE_FRONT_FILE_PATH");
            }
            // A missing JOB_ANSWER_ID still builds the name, giving userId/null as the folder.
            imageFolderName = myApplication.userId + "/" + answerUUID;
        }
    }

    private void galleryGridViewClickEvent() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // For documentTypeId 3 a grid tap does nothing; every other type opens the
                // full-size viewer.
                if (documentTypeId != 3) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                            CameraActivity.this);
                    String currentImageEncodedName;
                    Intent i = new Intent(CameraActivity.this, FullSizePhotoActivity.class);
                    String fileName = "";

                    if (choiceId != null && !choiceId.isEmpty()) {
                        // Same folder layout as createImageFile, so the listing finds the photos
                        // taken on this screen.
                        fileName = imageFolderName + "/" + taskId + "/" + choiceId;
                    } else {
                        fileName = imageFolderName + "/" + taskId;
                    }
                    privateDocumentFilePathList = getExternalFilesDir(fileName);
                    // The tapped grid position is used directly as an index into this ordered
                    // array; a position past its end leaves currentImageUri and the name null in
                    // the extras.
                    File[] images = getJpgFiles();
                    currentImageEncodedName = null;

                    //collect the photo paths for the full size view
                    String currentImageUri = null;
                    ArrayList<String> pathsList = new ArrayList<String>();

                    if (images != null) {
                        for (int j = 0; j < images.length; j++) {
                            pathsList.add(images[j].getAbsolutePath());
                            if (j == position) {
                                currentImageUri = images[j].getAbsolutePath();
                                currentImageEncodedName = images[j].getName();
                            }
                        }
                    }

                    i.putExtra("URI_PHOTO_PATH", currentImageUri);
                    i.putExtra("FOLDER_NAME", fileName);
                    i.putExtra("URI_PHOTO_ORIGINAL_NAME", currentImageEncodedName);
                    i.putExtra("POSITION", position);
                    i.putExtra("TASK_ID", taskId != null ? taskId : "");
                    i.putExtra("CHOICE_ID", choiceId != null ? choiceId : "");
                    i.putExtra("TASK_NUM", taskNumber);
                    i.putExtra("DOCUMENT_ID", documentUUID != null ? documentUUID : "");
                    i.putExtra("JOB_CLIENT_ID", jobClientId);
                    i.putExtra("DOCUMENT_TYPE_ID", documentTypeId);
                    i.putExtra("SHOW_GALLERY_FLAG", showGalleryFlag);
                    i.putExtra("JOB_ANSWER_ID", answerUUID);
                    i.putStringArrayListExtra("PHOTO_LIST", pathsList);

                    i.putExtra("DOCUMENT_OBJECT", (Serializable) documentLocationList);
                    startActivity(i, options.toBundle());
                    // This screen closes once the viewer has been started.
                    finish();
                }
            }
        });
    }

    /**
     * Same branching as launchCameraOrDisplayGallera: a file is prepared, then the picker opens
     * for type 2 and the camera for every other type. When the camera permission is not yet
     * granted, only the request is made and nothing launches, so the user taps again after
     * granting.
     */
    private void cameraBtnClickEvent() {
        if (cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        boolean permissionStatus = requestPermissions();
                        if (permissionStatus) {
                            createImageFile();
                            if (documentTypeId == 1) {
                                dispatchTakePictureIntent();
                            } else if (documentTypeId == 2) {
                                openDeviceGallery();
                            } else if (documentTypeId == 4) {
                                dispatchTakePictureIntent();
                            } else {
                                dispatchTakePictureIntent();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the network provider's last known fix, or null when neither location permission is
     * held (after asking for it), when no provider is on, or when no cached fix exists. Through
     * checkLocationEnabled it can show the location settings dialog again.
     */
    public Location getUserLocation() {
        StringBuilder stringBuilder = new StringBuilder();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        } else {
            boolean status = checkLocationEnabled();
            if (status) {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    stringBuilder.append(location.getLatitude());
                    stringBuilder.append(location.getLongitude());
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * GPS or network being on counts as enabled, and a provider check that throws counts as off.
     * When both are off it shows a dialog whose positive button opens the location settings, and
     * it still returns false at once without waiting.
     */
    private boolean checkLocationEnabled() {
        boolean locationEnabled = false;
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            locationEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //either provider on counts as enabled
        try {
            locationEnabled = locationEnabled || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!locationEnabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("locations not enabled");
            dialog.setPositiveButton(getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        }
        return locationEnabled;
    }

    /**
     * Returns true only when the camera permission is already granted; otherwise it starts the
     * asynchronous request and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermissions() {
        boolean status = false;
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Handles only the camera request code. On denial it shows a dialog whose OK opens this app's
     * system settings page; a grant does nothing here, so no capture starts by itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String cameraPermingmission = getResources().getString(R.string.camera_permission_needed);
                        showMessageOKCancel(cameraPermingmission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * OK opens the app details screen in system settings, and Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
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
     * Keeps names ending in .jpg in any letter case, which leaves out the .txt data file stored
     * beside each photo; the result is passed with documentLocationList to Utils.inDocumentOrder.
     */
    private File[] getJpgFiles() {
        return Utils.inDocumentOrder(privateDocumentFilePathList.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        }), documentLocationList);
    }

    /*Initialize Database*/
    // Database Helper
    public void initDBValues() {
        // The persist methods later replace db with DatabaseManager's connection; the helper
        // created here serves the other queries.
        sqLiteHelper = new SQLiteHelper(getApplicationContext());
        db = sqLiteHelper.getWritableDatabase();
        values = new ContentValues();
    }

    /**
     * Keeps only documents whose location is an existing file ending in .jpg (case-sensitive).
     * Entries that still hold a download link fail the exists check and stay out of the grid; for
     * example, one local photo and one URL entry give a uriList of size 1.
     */
    private void getAnswerDocuments() {
        documentLocationList = sqLiteHelper.getAnswerDocumentsFromDB(myApplication.userId,
                myApplication.currentTemplateId, myApplication.jobLocationId,
                taskId, choiceId, answerUUID);

        uriList = new ArrayList<>();
        for (Document document : documentLocationList) {
            String imagePath = document.documentLocation;
            File imageFile = new File(imagePath);
            if (imageFile.exists() && imageFile.getName().endsWith(".jpg")) {
                uriList.add(Uri.fromFile(imageFile));
            }
        }
    }

    private void showAlertToDownloadPhotosBeforeShowingCamera(List<Document> mDocumentList) {

        int count = mDocumentList.size();
        String message;
        if (count == 1) {
            message = "There is " + count + " photo present on the server. " + "Would you like to download it?";
        } else {
            message = "There are " + count + " photos present on the server. " + "Would you like to download them?";
        }
        showCustomDialog(message, true, mDocumentList);

    }

    /**
     * The download offer appears only when the stored flag is exactly "true" and the server list
     * is not empty. While that dialog is open neither camera nor gallery is started, and choosing
     * to download ends in reloadGallery.
     */
    private void displayPhotosOrLaunchCamera() {

        String userName = myApplication.userId;

        //Download Flag From Database
        //If DownloadFlag is true, offer to download the server photos

        String mdownloadFlagServerDoc = sqLiteHelper.getShowServerDocumentDownloadFlagFromDB(jobClientId, userName);
        if (mdownloadFlagServerDoc != null && !mdownloadFlagServerDoc.isEmpty() &&
                mdownloadFlagServerDoc.equals("true")) {
            List<Document> mDocumentList = sqLiteHelper.getServerDocumentsFromDB(myApplication.userId, answerUUID, jobClientId);
            if (mDocumentList != null && mDocumentList.size() > 0) {
                showAlertToDownloadPhotosBeforeShowingCamera(mDocumentList);
            } else {
                launchCameraOrDisplayGallera();
            }
        } else {
            launchCameraOrDisplayGallera();
        }
    }

    /**
     * Existing photos together with showGalleryFlag show the grid; in every other case the camera
     * or picker opens straight away.
     */
    private void launchCameraOrDisplayGallera() {
        if (uriList != null && uriList.size() > 0 && showGalleryFlag) {
            gridview.setAdapter(new ImageAdapter(this, uriList));
        } else {
            //always camera opens first ...so we have to check permissions first
            try {
                boolean permissionStatus = requestPermissions();
                if (permissionStatus) {
                    createImageFile();
                    if (documentTypeId == 1) {
                        dispatchTakePictureIntent();
                    } else if (documentTypeId == 2) {
                        openDeviceGallery();
                    } else if (documentTypeId == 4) {
                        dispatchTakePictureIntent();
                    } else {
                        dispatchTakePictureIntent();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds taskNumber_storeShort_project_photoType_time.jpg, for example 5_12_P7_G_<time>.jpg,
     * inside getExternalFilesDir(userId/answerUUID/taskId[/choiceId]). No file is created here; it
     * sets imageFile, pathOfImageFile and a fresh documentUUID, so every call moves the next photo
     * to a new name and id.
     */
    private File createImageFile() throws IOException {

        String fileName = "";
        DateFormat df = new SimpleDateFormat("yy-MM-dd_HH:mm:ss.SSS");
        String createdTime = df.format(new Date());

        String photoName = taskNumber +
                "_" + myApplication.jobStoreNumberShortVersion +
                "_" + myApplication.projectNumberSelected + "_" + photoType +
                "_" + createdTime + ".jpg";
        try {
            if (choiceId != null && !choiceId.isEmpty()) {
                fileName = imageFolderName + "/" + taskId + "/" + choiceId;
            } else {
                fileName = imageFolderName + "/" + taskId;
            }

            imageFile = new File(getExternalFilesDir(fileName), photoName);
            pathOfImageFile = imageFile.getAbsolutePath();
            documentUUID = String.valueOf(UUID.randomUUID());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageFile;
    }

    /**
     * getFilePathUri calls createImageFile again, so the camera writes to a second, newer name,
     * and pathOfImageFile and documentUUID end up describing that file rather than the one the
     * caller prepared. With no camera app installed nothing starts and nothing is reported.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            imageUri = getFilePathUri(pathOfImageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Needs pathOfImageFile set beforehand; onActivityResult later reads the picked image's URI
     * from the returned data and ImageCopy copies it into that file.
     */
    private void openDeviceGallery() {
        Intent pictureActionIntent = null;
        pictureActionIntent = new Intent();
        pictureActionIntent.setType("image/*");

        if (pathOfImageFile != null) {
            imageUri = getFilePathUri(pathOfImageFile);
            pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            pictureActionIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(pictureActionIntent, "SELECTED_PICTURE"), SELECTED_IMAGE);
        }
    }

    /**
     * The path argument is only checked for being empty, which gives null. Otherwise the URI comes
     * from a new createImageFile result through the FileProvider authority, which also refreshes
     * pathOfImageFile and documentUUID.
     */
    public Uri getFilePathUri(String path) {
        Uri imageUri = null;
        if (!path.equalsIgnoreCase("")) {
            try {
                imageUri = FileProvider.getUriForFile(
                        this, "com.lansaria.clearthreadjob.provider", createImageFile());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return imageUri;
    }

    /**
     * The camera app can cause this activity to be recreated before the result returns; saving the
     * path and id lets onActivityResult process the right file with the right row id.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putString("FILE_LOCATION", pathOfImageFile);
        if (documentUUID != null && !documentUUID.isEmpty()) {
            savedInstanceState.putString("DOC_UUID", documentUUID);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pathOfImageFile = savedInstanceState.getString("FILE_LOCATION");
        documentUUID = savedInstanceState.getString("DOC_UUID");
    }

    //Need to delete the Photo in the Folder and from Database as well
    private void deletePhotoOnDevice(String newFilePath) {
        File fdelete = new File(newFilePath);
        fdelete.delete();

        String addressFilePathStr = newFilePath;
        addressFilePathStr = addressFilePathStr.replace(".jpg", ".txt");
        File documentFileObject = new File(addressFilePathStr);
        documentFileObject.delete();
    }

    private void deletePhotoInDB(String filePath) {
        sqLiteHelper.deleteAnswerDocumentsFromDB(myApplication.currentTemplateId, filePath, myApplication.userId);
    }

    /**
     * Camera results use pathOfImageFile directly, because the camera wrote to the FileProvider
     * URI built for that path. Cancelled results and other request codes are ignored, so the
     * prepared name is simply not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            // For a store front retake, the earlier store front photo, its data file and its
            // database row are removed before the new photo is processed.
            if (className != null && className.equals("StoreFrontPhoto")) {
                if (storeFrontFilePath != null && !storeFrontFilePath.isEmpty()) {
                    deletePhotoOnDevice(storeFrontFilePath);
                    deletePhotoInDB(storeFrontFilePath);
                }
            }
            try {
                processRegularPhoto(pathOfImageFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == SELECTED_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImageUri = data.getData();
            String selectedImagePath = "";
            // A media provider document id has the form type:number, for example image:42; the
            // number is looked up as _id in the external images table to find the file path. Types
            // other than image leave contentUri null.
            if (isMediaDocument(selectedImageUri)) {
                final String docId = DocumentsContract.getDocumentId(selectedImageUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                selectedImagePath = getDataColumn(getApplicationContext(), contentUri, selection, selectionArgs);
            } else {
                // For other content URIs the file path is read from the DATA column of the first
                // row returned.
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                selectedImagePath = cursor.getString(columnIndex);
                cursor.close();
            }
            // Only panoramic picks go on; a non-panoramic pick gets the toast shown inside
            // isPhotoPanoramic and stops here.
            if (isPhotoPanoramic(selectedImagePath)) {

                new ImageCopy(selectedImagePath).execute(selectedImagePath);
            }
        }
    }

    /**
     * Copies the picked file byte for byte into pathOfImageFile on a background thread, then
     * processes it on the UI thread. A failed copy is only logged; processPanoPhoto then skips a
     * missing or empty target because its length is zero.
     */
    private class ImageCopy extends AsyncTask<String, Void, Void> {

        private String filePath = "";

        public ImageCopy(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                FileChannel src = new FileInputStream(strings[0]).getChannel();
                FileChannel dst = new FileOutputStream(pathOfImageFile).getChannel();

                if (dst != null && src != null)
                    dst.transferFrom(src, 0, src.size());

                if (src != null)
                    src.close();

                if (dst != null)
                    dst.close();

            } catch (Exception e) {
                Log.e("Error", Log.getStackTraceString(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            processPanoPhoto(pathOfImageFile);
        }
    }

    /**
     * Decodes only the bounds and compares the long edge with the short edge: 4000x1500 gives 2.67
     * and counts as panoramic, while 4000x3000 gives 1.33 and is rejected with a toast. Square
     * images and files whose size can't be read leave both edges at zero and count as panoramic.
     */
    private boolean isPhotoPanoramic(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeFile(filePath, options);

        //The height and width of image before factoring into a new one
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        double widthGreaterThanHeightRatio = 0, heightGreaterThanWidthRatio = 0;
        double widthHeightRatio = -0.00;

        boolean isPanoramic = true;

        if (originalWidth > originalHeight) {
            widthGreaterThanHeightRatio = originalHeight;
            heightGreaterThanWidthRatio = originalWidth;
        }
        if (originalHeight > originalWidth) {
            heightGreaterThanWidthRatio = originalHeight;
            widthGreaterThanHeightRatio = originalWidth;
        }

        if (heightGreaterThanWidthRatio > 0 && widthGreaterThanHeightRatio > 0) {
            widthHeightRatio = heightGreaterThanWidthRatio / widthGreaterThanHeightRatio;

            if (widthHeightRatio < 2) {
                Toast.makeText(this, "The photo you have selected is not Panoramic. Please select a Panoramic photo", Toast.LENGTH_LONG).show();
                isPanoramic = false;
            }
        }

        return isPanoramic;
    }

    /**
     * Local time with milliseconds and a numeric zone offset such as +0100; it becomes the row's
     * senttime and the JSON CreatedOn, so both carry the same value.
     */
    private String getDocumentCreatedTime() {
        SimpleDateFormat dateFormat;
        String createdDate;
        Calendar c1 = Calendar.getInstance();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        createdDate = dateFormat.format(c1.getTime());
        return createdDate;
    }

    /**
     * Follows the same save sequence as processRegularPhoto, but with the pano resize to an
     * 800-pixel short edge. The screen always stays open and shows the grid whenever photos exist,
     * whatever showGalleryFlag says.
     */
    private void processPanoPhoto(String panoPhotoURI) {
        imageFile = null;
        Bitmap picture = null;

        imageFile = new File(panoPhotoURI);

        if (imageFile != null) {
            if (imageFile.length() > 0) {
                // The resized bitmap reaches the disk only because rotateImage re-encodes it over
                // the file.
                picture = resizePanoPhoto(imageFile);
                picture = rotateImage(picture, imageFile);

                String createdDateStr = getDocumentCreatedTime();

                // The row is inserted before the EXIF write and the JSON data file, and a failed
                // insert skips the data file; the document count is updated either way.
                boolean docPersistStatus = persistDocumentFilePath(panoPhotoURI, createdDateStr);

                //adding exif data now before writing the document data file
                addExifDataToImage(panoPhotoURI);

                if (docPersistStatus) {
                    new PersistDataFile(myApplication.userId, answerUUID, jobClientId,
                            documentTypeId, taskNumber, myApplication.jobLocationId,
                            myApplication.currentTemplateId, taskId, documentUUID, createdDateStr).execute(imageFile);
                }

                updateDocCountInAnswerTable();
            }
        }

        getAnswerDocuments();

        if (uriList != null && uriList.size() > 0) {
            gridview.setAdapter(new ImageAdapter(this, uriList));

            Intent resultData = new Intent();
            resultData.putExtra("MESSAGE", "4");
            setResult(2, resultData);

        }
    }

    private void processRegularPhoto(String fileURI) {
        imageFile = null;
        Bitmap picture = null;

        imageFile = new File(fileURI);

        if (imageFile != null) {
            if (imageFile.length() > 0) {

                // Type 4 photos are resized to a 1920-pixel short edge and every other type to
                // 800.
                if (documentTypeId == 4) {
                    picture = resizeRegularPhoto(imageFile, 1920);
                } else {
                    picture = resizeRegularPhoto(imageFile, 800);
                }

                picture = rotateImage(picture, imageFile);

                String createdDateStr = getDocumentCreatedTime();
                // This uses imageFile, set just above, for the row's names, and documentUUID from
                // the last createImageFile call as the row id.
                boolean docPersistStatus = persistDocumentFilePath(fileURI, createdDateStr);

                //adding exif data now before writing the document data file
                addExifDataToImage(fileURI);

                if (docPersistStatus) {
                    new PersistDataFile(myApplication.userId, answerUUID, jobClientId,
                            documentTypeId, taskNumber, myApplication.jobLocationId,
                            myApplication.currentTemplateId, taskId, documentUUID, createdDateStr).execute(imageFile);
                }

                updateDocCountInAnswerTable();
            }
        }

        getAnswerDocuments();

        // Unlike the pano path, a finished capture closes the screen when there are no photos to
        // show or the gallery is switched off.
        if (uriList != null && uriList.size() > 0 && showGalleryFlag) {
            gridview.setAdapter(new ImageAdapter(this, uriList));

            Intent resultData = new Intent();
            resultData.putExtra("MESSAGE", "4");
            setResult(2, resultData);

        } else {
            finish();
        }
    }

    /**
     * Static, so the background task keeps only the values copied into it and no reference to the
     * activity. It writes the photo's JSON description, including the image bytes as Base64, to
     * the same path with .txt in place of .jpg.
     */
    private static class PersistDataFile extends AsyncTask<File, Void, Void> {

        String userId, ansUUID, instanceClientId, taskNum, locationId, templateId, taskId, docUUID, docCreatedDate;
        int idDocumentType;

        public PersistDataFile(String userName, String answerId, String clientId, int documentTypeId,
                               String taskNumber, String jobLocationId, String templateId, String taskId, String docUUID, String docCreatedDate) {
            this.userId = userName;
            this.ansUUID = answerId;
            this.instanceClientId = clientId;
            this.idDocumentType = documentTypeId;
            this.taskNum = taskNumber;
            this.locationId = jobLocationId;
            this.templateId = templateId;
            this.taskId = taskId;
            this.docUUID = docUUID;
            this.docCreatedDate = docCreatedDate;
        }

        @Override
        protected Void doInBackground(File... params) {
            persistDocumentDataFile(params[0], locationId, templateId, taskId, docUUID);
            return null;
        }

        /**
         * Reads the whole file into memory in 1 KB chunks and Base64-encodes it; any failure
         * returns null, which then becomes the Data field.
         */
        public String convertFiletoString(File file) {
            String fileData = null;

            try {
                FileInputStream fileInputStream = new FileInputStream(file);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = fileInputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                fileInputStream.close();

                outputStream.flush();

                byte[] byteArray = outputStream.toByteArray();
                outputStream.close();

                ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                fileData = Base64Coder.encodeLines(byteBuffer.array());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                Log.i(TAG, Log.getStackTraceString(ex));
            }
            return fileData;
        }

        protected void persistDocumentDataFile(File imageFileParam, String docLocId, String templateId, String currentTaskId, String docUUID) {
            ObjectMapper mapper = new ObjectMapper();
            Document documentObject = new Document();

            String addressFilePathStr = imageFileParam.getAbsolutePath();
            // deletePhotoOnDevice uses the same replacement, so both find the same data file.
            addressFilePathStr = addressFilePathStr.replace(".jpg", ".txt");
            File documentFileObject = new File(addressFilePathStr);

            documentObject.Name = imageFileParam.getName(); // file name with extension
            documentObject.SecondaryName = imageFileParam.getName();
            documentObject.CreatedOn = this.docCreatedDate;
            documentObject.UserName = this.userId;
            documentObject.documentLocation = imageFileParam.getAbsolutePath();
            // UUID.fromString needs ansUUID, instanceClientId and docUUID to be well-formed UUID
            // strings; a null or malformed value throws here.
            documentObject.ClientAnswerId = UUID.fromString(ansUUID);
            documentObject.Data = convertFiletoString(imageFileParam);
            documentObject.ClientInstanceId = UUID.fromString(instanceClientId);
            documentObject.CategoryId = 1;
            documentObject.ordinal = 1;
            documentObject.attributeId = 3;
            documentObject.DocumentTypeId = idDocumentType;
            documentObject.IsSent = "false";
            documentObject.TaskId = currentTaskId;
            documentObject.documentLocId = docLocId;
            documentObject.templateId = templateId;
            documentObject.MimeType = "image/jpeg";
            documentObject.Id = UUID.fromString(docUUID);
            documentObject.TaskNumber = taskNum;
            //write documentObject to file
            try {
                // Jackson writes the fields of documentObject as JSON, replacing any earlier file
                // at this path.
                mapper.writeValue(documentFileObject, documentObject);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a user comment with the project id, store number and task number, then GPS. Tags
     * taken from the original photo come first, and the device's last network fix is the fallback;
     * when neither exists no GPS tag is set. Errors are only logged, which leaves the file without
     * the new tags.
     */
    private void addExifDataToImage(String filePath) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(filePath);
            String latitudeStr = "";
            String longitudeStr = "";

            // getUserLocation runs before the EXIF check, so it can ask for permission or show the
            // settings dialog even when the photo already had GPS tags.
            Location location = getUserLocation();

            String projectNumberStr = "Project Id: " + String.valueOf(myApplication.projectIdSelected);
            String storeNumberStr = "Store Num: " + myApplication.jobStoreNumber;
            String taskNumberStr = "Task # " + taskNumber;

            ei.setAttribute(ExifInterface.TAG_USER_COMMENT, projectNumberStr + " - " + storeNumberStr + " - " + taskNumberStr);

            if (latitudeFromExif != null && !latitudeFromExif.isEmpty() &&
                    longitudeFromExif != null && !longitudeFromExif.isEmpty() &&
                    latitudeRefFromExif != null && !latitudeRefFromExif.isEmpty() &&
                    longitudeFromExif != null && !longitudeFromExif.isEmpty()) {
                ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRefFromExif);
                ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRefFromExif);
                ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeFromExif);
                ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeFromExif);
            } else {
                if (location != null) {
                    latitudeStr = String.valueOf(location.getLatitude());
                    longitudeStr = String.valueOf(location.getLongitude());

                    // Sets the latitude and longitude points
                    boolean lat = location.getLatitude() < 0 ? true : false;
                    boolean lon = location.getLongitude() < 0 ? true : false;

                    // The tags hold magnitudes only, so the sign goes into the N/S and E/W
                    // reference letters.
                    ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat ? "S" : "N");
                    ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon ? "W" : "E");
                    ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dec2DMS(location.getLatitude()));
                    ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dec2DMS(location.getLongitude()));
                    ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.valueOf(location.getAltitude()));
                }
            }
            ei.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats degrees as the EXIF rational triple degrees, minutes and seconds times 1000. For
     * example -12.5 becomes 12.5, then 12/1, 30/1 and 0/1000, giving 12/1,30/1,0/1000. The sign is
     * dropped because the reference tag carries it, and anything below a thousandth of a second is
     * cut off.
     */
    String  dec2DMS(double coord) {
        coord = coord > 0 ? coord : -coord;
        String sOut = Integer.toString((int)coord) + "/1,";
        coord = (coord % 1) * 60;
        sOut = sOut + Integer.toString((int)coord) + "/1,";
        coord = (coord % 1) * 60000;
        sOut = sOut + Integer.toString((int)coord) + "/1000";
        return sOut;
    }

    /**
     * When the long to short ratio is at least 2, the target is an 800-pixel short edge. For
     * example, 6000x2000 gives a factor of 2.5 and a 2400x800 target; calculateInSampleSize
     * returns 2, so the file decodes at 3000x1000 before the final scale.
     */
    private Bitmap resizePanoPhoto(File file) {

        Bitmap original = null, scaledBMap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            float widthGreaterThanHeightRatio = 0, heightGreaterThanWidthRatio = 0;
            float widthHeightRatio;
            int inSampleSize = 1;

            float newHeightF = 0, newWidthF = 0;

            if (originalWidth > originalHeight) {
                widthGreaterThanHeightRatio = originalHeight;
                heightGreaterThanWidthRatio = originalWidth;
            }
            if (originalHeight > originalWidth) {
                heightGreaterThanWidthRatio = originalHeight;
                widthGreaterThanHeightRatio = originalWidth;
            }

            if (heightGreaterThanWidthRatio > 0 && widthGreaterThanHeightRatio > 0) {
                widthHeightRatio = heightGreaterThanWidthRatio / widthGreaterThanHeightRatio;

                // Ratios under 2 leave inSampleSize at 1 and the targets at zero.
                if (widthHeightRatio >= 2) {
                    //scale so that the shorter edge becomes 800 pixels
                    float heightFactor = widthGreaterThanHeightRatio / 800;

                    float heightF = (originalHeight);
                    newHeightF = Math.round(heightF / heightFactor);
                    newWidthF = Math.round(originalWidth / heightFactor);

                    inSampleSize = calculateInSampleSize(options, (int) newWidthF, (int) newHeightF);
                }
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            original = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            //a photo that is not panoramic keeps zero target sizes, so the scaling fails and the decoded photo is returned
            scaledBMap = Bitmap.createScaledBitmap(original, (int) newWidthF, (int) newHeightF, true);

            //Need to delete its previous memory, before discarding it  ...
            if (original != scaledBMap) {
                // createScaledBitmap can return the input itself when the size already matches,
                // which is why recycling is guarded by the identity check.
                if (!original.isRecycled()) {
                    original.recycle();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            scaledBMap = original;
        }
        return scaledBMap;
    }

    /**
     * Matches URIs from the system documents UI for media items, whose ids need a second lookup in
     * MediaStore to give a file path.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the DATA column of the first matching row, or null when there is none;
     * getColumnIndexOrThrow throws if the provider has no such column. The finally block closes
     * the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Stores a downloaded server photo as a local document row marked issent NoSend, keeping the
     * server document's Id, task id and answer id. The result follows the same newRowId rule as
     * persistDocumentFilePath, and onPostExecute does not look at it.
     */
    protected boolean persistSharedDocumentFilePath(String fileLocation, Document mDocument) {

        values.clear();

        values.put("username", myApplication.userId);
        values.put("location", fileLocation);
        values.put("eclientid", jobClientId);
        values.put("id", String.valueOf(mDocument.Id));
        values.put("issent", "NoSend");
        values.put("ordinal", 1);
        values.put("taskid",mDocument.TaskId);
        values.put("locationid", myApplication.jobLocationId);
        values.put("tempid", myApplication.currentTemplateId);
        if (mDocument.ClientAnswerId != null) {
            values.put("answerid", String.valueOf(mDocument.ClientAnswerId));
        }

        db = DatabaseManager.getInstance().openDatabase();
        Cursor c1 = db.query("document", new String[]{"id", "username", "eclientid"},
                "username=? and eclientid=? and id=? ", new String[]{myApplication.userId, jobClientId,
                        String.valueOf(mDocument.ClientAnswerId)}, null, null, null, null);

        if (c1.getCount() == 0) {
            newRowId = db.insert("document", null, values);
        }

        if (newRowId == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inserts the new photo's row keyed by documentUUID unless a row with the same user, job
     * client id and id already exists. db.insert returns -1 on error, which gives false. When the
     * insert is skipped, the result comes from newRowId left by the previous insert, and its
     * starting value of 0 counts as success.
     */
    protected boolean persistDocumentFilePath(String fileLocation, String curCreatedDate) {

        values.clear();

        values.put("originalname", imageFile.getName());
        values.put("secondaryname", imageFile.getName());
        values.put("username", myApplication.userId);
        values.put("location", fileLocation);
        values.put("senttime", curCreatedDate);
        values.put("eclientid", jobClientId);
        values.put("id", documentUUID);
        values.put("issent", "false");
        values.put("attributeid", 3);
        values.put("documenttypeid", documentTypeId);
        values.put("categoryid", 1);
        values.put("ordinal", 1);
        // a job-level photo (no task) keeps taskid NULL, as the job photo list reads it
        values.put("taskid", taskId == null || taskId.isEmpty() ? null : taskId);
        values.put("locationid", myApplication.jobLocationId);
        values.put("tempid", myApplication.currentTemplateId);
        values.put("taskno", taskNumber);
        if (answerUUID != null) {
            values.put("answerid", answerUUID);
        }
        db = DatabaseManager.getInstance().openDatabase();
        Cursor c1 = db.query("document", new String[]{"id", "username", "eclientid"}, "username=? and eclientid=? and id=? ", new String[]{myApplication.userId, jobClientId, documentUUID}, null, null, null, null);

        if (c1.getCount() == 0) {
            newRowId = db.insert("document", null, values);

        }
        if (newRowId == -1) {
            return false;
        } else {
            return true;
        }
    }

    protected void updateDocCountInAnswerTable() {
        sqLiteHelper.updateAnswerTableDocCount(jobTempId, taskId, myApplication.userId, jobClientId);
    }

    //rotating the bitmap based on the exif data
    public Bitmap rotateImage(Bitmap sourceBitmap, File fileLocation) {
        Bitmap rotatedBitmap = sourceBitmap;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(fileLocation.getAbsolutePath());
            getExifData(exifInterface);

            // A plain copy is written first, so the file holds the resized image even when no
            // rotation applies; the matching branch below writes it again.
            rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), null, true);
            FileOutputStream fileOutputStream = new FileOutputStream(fileLocation);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

            String orientString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (orientString != null && orientString.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90))) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else if (orientString != null && orientString.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_180))) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else if (orientString != null && orientString.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_270))) {
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else if (orientString != null && orientString.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_NORMAL))) {
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else if (orientString != null && orientString.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_UNDEFINED))) {
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else if (orientString == null) {
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            } else {
                fileOutputStream = new FileOutputStream(fileLocation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * A tag the photo lacks comes back as null, and those nulls make addExifDataToImage fall back
     * to the device location.
     */
    private void getExifData(ExifInterface ei) {
        latitudeFromExif = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        longitudeFromExif = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        latitudeRefFromExif = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        longitudeRefFromExif = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
    }

    /**
     * Finds the largest power of two at which both half-dimensions still meet the request. For
     * example, 4000x3000 with 800x600 requested has half sizes 2000x1500, which pass at 1 and 2
     * and fail at 4 (500x375), giving 4. An image already within the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Non-square photos are scaled so the shorter edge equals thumbNailSize. For example,
     * 4000x3000 at 800 gives a factor of 3.75 and a 1067x800 target; calculateInSampleSize returns
     * 2, so the file decodes at 2000x1500 and is then scaled. Square photos go to
     * decodeSampledBitmapFromFile with 800x600 or 1920x1440, and any other thumbNailSize returns
     * null for them.
     */
    public Bitmap resizeRegularPhoto(File file, int thumbNailSize) {

        Bitmap original = null, storefront = null;

        try {
            float newHeightF = 0, newWidthF = 0, heightF = 0;
            int newHeightInt = 0, newWidthInt = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            // With inJustDecodeBounds set this decode returns no bitmap; it only fills outWidth
            // and outHeight.
            original = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            float originalWidth = options.outWidth;
            float originalHeight = options.outHeight;

            float checkWidthHeightRatio = originalWidth / originalHeight;

            if (checkWidthHeightRatio == 1) {
                if (thumbNailSize == 800) {
                    newHeightInt = 600;
                    newWidthInt = 800;
                    storefront = decodeSampledBitmapFromFile(file, newWidthInt, newHeightInt);
                } else if (thumbNailSize == 1920) {
                    newHeightInt = 1440;
                    newWidthInt = 1920;
                    storefront = decodeSampledBitmapFromFile(file, newWidthInt, newHeightInt);
                }
                return storefront;

            } else {

                //scale so that the shorter edge matches thumbNailSize
                float factor;
                if (originalWidth > originalHeight) {
                    factor = originalHeight;
                } else if (originalHeight > originalWidth) {
                    factor = originalWidth;
                } else {
                    factor = 0;
                }
                factor = factor / thumbNailSize;

                heightF = originalHeight;
                newHeightF = Math.round(heightF / factor);
                newWidthF = Math.round(originalWidth / factor);

                newHeightInt = (int) newHeightF;
                newWidthInt = (int) newWidthF;

                int inSampleSize = calculateInSampleSize(options, newWidthInt, newHeightInt);

                options = new BitmapFactory.Options();

                options.inSampleSize = inSampleSize;
                original = null;
                original = BitmapFactory.decodeStream(new FileInputStream(file), null, options);

                //Need to delete its previous memory, before discarding it  ...
                storefront = Bitmap.createScaledBitmap(original, newWidthInt, newHeightInt, true);

                if (original != storefront) {
                    if (!original.isRecycled()) {
                        original.recycle();
                    }
                }
                return storefront;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storefront = original;
        }

        return storefront;
    }

    /**
     * Decodes the photo down to a fixed pixel count, a larger one for invoice photos.
     *
     * @param file
     * @param thumbNailLongEdge
     */
    public Bitmap decodeSampledBitmapFromFile(File file, int thumbNailLongEdge,
                                              int thumbNailShortEdge) {
        Bitmap picture = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, thumbNailLongEdge, thumbNailShortEdge);

        options.inJustDecodeBounds = false;
        // The target is a pixel count rather than an edge: 2764800 equals 1920 by 1440 and 480000
        // equals 800 by 600, matching the sizes resizeRegularPhoto passes, so the result keeps the
        // photo's own aspect ratio at about that many pixels.
        if (documentTypeId == 4) {
            picture = decodeFile(file, 2764800);
        } else {
            picture = decodeFile(file, 480000);
        }

        return picture;
    }

    /**
     * Shrinks the image to about pixelSize pixels. For example, 4000x3000 at 480000 stops the loop
     * at scale 5, steps back to 4, decodes at 1000x750 and resizes to 800x600. A file already at
     * or below pixelSize keeps scale 1, skips the decode and returns null.
     */
    private Bitmap decodeFile(File f, int pixelSize) {
        Bitmap b = null;
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inScaled = false;
        try {
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            int scale = 1;

            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > pixelSize) {
                scale++;
            }
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();

                o.inSampleSize = scale;
                b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();

                // Solves y times (y times width / height) = pixelSize, so the aspect ratio is
                // kept: for 1000x750 and 480000, y is 600 and x is 800.
                double y = Math.sqrt(pixelSize / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
                if (b != scaledBitmap) {
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                    b = scaledBitmap;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    //navigation drawer actions ...
    private void viewDocumentation() {
        startActivity(new Intent(getApplicationContext(), CompanyDocumentation.class));
    }

    protected void returnToMainMenu() {
        Intent backToMainMenu = new Intent(getApplicationContext(), MainMenu.class);
        finish();
        startActivity(backToMainMenu);
    }

    private void showHelpDesk() {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent i = new Intent(this, Help.class);
        startActivity(i, options.toBundle());

    }

    protected void closeApp() {
        myApplication.closeApp();
    }

    /**
     * The toolbar's home arrow acts like the back key; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
