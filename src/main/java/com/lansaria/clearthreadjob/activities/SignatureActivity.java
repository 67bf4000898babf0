/*
 * Captures a handwritten signature, saves it as a JPEG in the app's external files directory,
 * records it in the local database and writes a JSON description beside the image. onCreate finds
 * the client instance id (intent extra first, then a database lookup) and the existing image path
 * (from the passed Document, otherwise from the database), and loads that image onto the pad if it
 * decodes. Save runs createImageFile, saveBitmapAsJPG and persistDocumentFilePath, and starts the
 * background PersistDataFile task only if the database save succeeds. It then moves to
 * SignatureConfirmation. createImageFile sets the documentUUID, pathOfImageFile and imageFile
 * fields that the later steps read, so it must run first.
 */
package com.lansaria.clearthreadjob.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import biz.source_code.base64Coder.Base64Coder;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class SignatureActivity extends AppCompatActivity {

    /**
     * Request code and permission pair passed together to requestPermissions in
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    MyApplication myApplication;
    public static final String TAG = "SignatureActivity";
    private SignaturePad mSignaturePad;
    Button mClearButton;
    Button mSaveButton;
    Button mCancelButton;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase db;
    ContentValues values;
    long newRowId;
    /**
     * Starts empty, so the database lookup in onCreate runs unless the intent supplies a non-empty
     * JOB_CLIENT_ID.
     */
    String instanceClientId = "";
    String signatureFile;
    String pathOfImageFile;
    File imageFile;
    String imagePath = null;
    /**
     * Filled from the SIGNATURE_OBJECT extra. When present, its Id, documentLocation, CreatedOn,
     * Name and Comments are reused, so a new save keeps the same document identity and file name.
     */
    Document signatureDocumentObj = null;
    String clientId = null;
    /**
     * Set in createImageFile and used in the file name, the database row, the JSON file and the
     * DOC_ID extra.
     */
    String documentUUID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.signature_toolbar);
        setSupportActionBar(toolbar);

        // All setup shares one try block: an exception at any step is printed and every later step
        // is skipped, including attaching the button listeners.
        try {
            // The permission request is asynchronous; setup continues at once without waiting for
            // the user's answer.
            verifyStoragePermissions(this);

            myApplication = (MyApplication) getApplication();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Must run before the sqLiteHelper lookups below (getInstanceClientId and
            // getSignatureFile); otherwise sqLiteHelper is still null.
            initDBValues();

            mClearButton = (Button) findViewById(R.id.clear_button);
            mSaveButton = (Button) findViewById(R.id.save_button);
            mCancelButton = (Button) findViewById(R.id.cancel_button);
            mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

            if(this.getIntent().getExtras() != null){
                signatureDocumentObj = (Document) this.getIntent().getSerializableExtra("SIGNATURE_OBJECT");
            }

            if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("JOB_CLIENT_ID")){ // If client id passed in via intent
                instanceClientId = getIntent().getExtras().getString("JOB_CLIENT_ID");
            }

            // Covers both a missing extra and an empty one.
            if(instanceClientId == null || instanceClientId.isEmpty()){ // Get client id from DB if not passed in intent
                instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
            }

            // A location on the passed document takes precedence. signatureFile is set here too
            // because getSignatureFile, which would otherwise set it, is skipped.
            if(signatureDocumentObj != null && signatureDocumentObj.documentLocation != null && !signatureDocumentObj.documentLocation.isEmpty()){
                imagePath = signatureDocumentObj.documentLocation;
                signatureFile = signatureDocumentObj.documentLocation;
            }else{
                imagePath = getSignatureFile();
            }

            if(imagePath != null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile returns null when the file does not exist or cannot be decoded, which
                // the check below handles.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                if(bitmap !=null){ // If persisted image not found, do not attempt to set as bitmap
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    mSignaturePad.setSignatureBitmap(bitmap);
                }
                //If file does not yet exist, no need to load image
            }

            mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {
                }

                @Override
                public void onSigned() {
                    // Save and Clear are usable only while the pad holds strokes; onClear disables
                    // both again.
                    mSaveButton.setEnabled(true);
                    mClearButton.setEnabled(true);
                }

                @Override
                public void onClear() {
                    mSaveButton.setEnabled(false);
                    mClearButton.setEnabled(false);
                }
            });


            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes this screen and reopens the job visit with the job details
                    // held on the application object plus the resolved client id.
                    finish();
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SignatureActivity.this);
                    Intent showJobDetailsIntent = new Intent(SignatureActivity.this, ShowJobVisit.class);
                    showJobDetailsIntent.putExtra("PROJECT_NUMBER", myApplication.projectNumberSelected);
                    showJobDetailsIntent.putExtra("JOB_NAME",myApplication.jobNameSelected);
                    showJobDetailsIntent.putExtra("ADDRESS_FIRST_LINE",myApplication.addressFirstLineSelected);
                    showJobDetailsIntent.putExtra("ADDRESS_SECOND_LINE",myApplication.addressSecondLineSelected);
                    showJobDetailsIntent.putExtra("JOB_STORE_NUMBER",myApplication.jobStoreNumber);
                    showJobDetailsIntent.putExtra("JOB_CLIENT_ID",instanceClientId);
                    startActivity(showJobDetailsIntent, options.toBundle());
                }
            });

            mClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSignaturePad.clear();
                }
            });

            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                    // The confirmation screen opens, and this activity closes, only when the JPEG
                    // was written.
                    if(addJpgSignatureToGallery(signatureBitmap)) {
                        finish();
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SignatureActivity.this);
                        Intent showSignatureConfirmIntent = new Intent(SignatureActivity.this, SignatureConfirmation.class);
                        // pathOfImageFile and documentUUID were set inside
                        // addJpgSignatureToGallery, so they describe the file just saved.
                        showSignatureConfirmIntent.putExtra("FILE_PATH", pathOfImageFile);
                        showSignatureConfirmIntent.putExtra("JOB_CLIENT_ID", instanceClientId);
                        showSignatureConfirmIntent.putExtra("DOC_ID", documentUUID);

                        if(signatureDocumentObj != null){
                            showSignatureConfirmIntent.putExtra("SIGNATURE_OBJECT", signatureDocumentObj);
                        }

                        startActivity(showSignatureConfirmIntent, options.toBundle());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper and opens a writable database. It must run before any other method here
     * uses sqLiteHelper.
     */
    public void initDBValues(){
        sqLiteHelper = new SQLiteHelper(getApplicationContext());
        db = sqLiteHelper.getWritableDatabase();
        values = new ContentValues();
    }

    /**
     * Method to retrieve signature file location from local database
     * @return Signature file location
     */
    private String getSignatureFile() {
        // Also caches the looked-up location in the signatureFile field.
        signatureFile = sqLiteHelper.getSignatureFileLocationFromDB(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId, instanceClientId);
        return signatureFile;

    }

    /**
     * Method for saving the signature bitmap as a JPEG image on a white background
     * @param bitmap Bitmap signature
     * @param file File
     * @throws IOException
     */
    public void saveBitmapAsJPG(Bitmap bitmap,File file) throws IOException  {
        // JPEG stores no alpha, so the pad bitmap is drawn over an opaque white canvas of the same
        // size. This gives transparent pixels a defined white colour.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        file.createNewFile();
        OutputStream outStream = new FileOutputStream(file);
        // JPEG quality 80 on the 0 to 100 scale.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
        outStream.close();
    }

    /**
     * Method to save the signature image to the app's external files directory
     * @param signature Bitmap signature
     * @return True if the image was saved
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;

        try {
            // Must come first: createImageFile sets documentUUID, pathOfImageFile and imageFile,
            // which the next steps read.
            File photo = createImageFile();
            saveBitmapAsJPG(signature, photo);
            if(persistDocumentFilePath(pathOfImageFile)){
                // The background task gets imageFile, the same file as photo. It runs only when
                // the database row was saved.
                new PersistDataFile(myApplication.userId, instanceClientId, myApplication.jobLocationId, myApplication.currentTemplateId, documentUUID).execute(imageFile);
            }
            // Set once the JPEG is written, whether or not persistDocumentFilePath succeeded; only
            // an IOException yields false.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Method to create new image file
     * @return Image file
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Reusing the existing Id keeps the file name stable, so re-signing writes to
        // signature_<Id>.jpg again instead of creating a new file.
        if(signatureDocumentObj != null && signatureDocumentObj.Id != null){
            documentUUID = String.valueOf(signatureDocumentObj.Id);
        }else{
            documentUUID = String.valueOf(UUID.randomUUID());
        }

        String imagePath = "signature_" + documentUUID + ".jpg";
        imageFile = new File(getExternalFilesDir(null), imagePath);
        // createNewFile returns false without error if the file already exists; the
        // FileOutputStream in saveBitmapAsJPG then overwrites it.
        imageFile.createNewFile();
        pathOfImageFile = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Method to request for permission from user to read from and write to the storage
     * @param activity Activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permissionWriteStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the write permission is checked, but both permissions are requested together when
        // it is missing.
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow is routed to onBackPressed. Every item, including unhandled ones,
        // is reported as consumed by returning true.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back reopens the job visit with only the client id, sliding in with the custom
        // left-to-right animation.
        finish();
        ActivityOptions options = ActivityOptions.makeCustomAnimation(SignatureActivity.this, R.anim.left_to_right, R.anim.do_nothing);
        Intent showJobDetailsIntent = new Intent(SignatureActivity.this, ShowJobVisit.class);
        showJobDetailsIntent.putExtra("JOB_CLIENT_ID",instanceClientId);
        startActivity(showJobDetailsIntent, options.toBundle());
    }

    /**
     * Method to save Document object to the local database
     * @param jobFilePath String Image file path
     * @return True if viable
     */
    protected boolean persistDocumentFilePath(String jobFilePath) {
        boolean result = false;

        String createdOn = "";
        // Keeps the original creation time when re-saving an existing document. Otherwise it
        // formats the current time as year-month-day, a literal T, then
        // hours:minutes:seconds.millis and a numeric zone offset such as +0100.
        if(signatureDocumentObj != null && signatureDocumentObj.CreatedOn != null && !signatureDocumentObj.CreatedOn.isEmpty()){
            createdOn = signatureDocumentObj.CreatedOn;
        }else{
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            createdOn = sdf.format(calendar.getTime());
        }

        String name = "";
        // Name and comments default to empty strings when there is no passed document or the value
        // is empty.
        if(signatureDocumentObj != null && signatureDocumentObj.Name != null && !signatureDocumentObj.Name.isEmpty()){ // Ensure signature Name loaded if exists
            name = signatureDocumentObj.Name;
        }

        String comments = "";
        if(signatureDocumentObj != null && signatureDocumentObj.Comments != null && !signatureDocumentObj.Comments.isEmpty()){ // Ensure signature Comments loaded if exists
            comments = signatureDocumentObj.Comments;
        }

        // result mirrors the helper's boolean, and addJpgSignatureToGallery uses it to decide
        // whether the JSON file is written.
        if(sqLiteHelper.saveSignatureDocumentToDB(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId, name, jobFilePath, instanceClientId, documentUUID, comments)){
            result = true;
        }
        return result;
    }

    /**
     * Encodes the image file to a string and writes the Document model as a JSON data txt file in the background.
     * The Document object is not saved to the local DB.
     */
    private static class PersistDataFile extends AsyncTask<File, Void, Void> {
        String userId;
        String instanceClientId;
        String locationId;
        String templateId;
        String docUUID;

        public PersistDataFile(String userId, String instanceClientId, String locationId, String templateId, String docUUID){
            this.userId = userId;
            this.instanceClientId = instanceClientId;
            this.locationId = locationId;
            this.templateId = templateId;
            this.docUUID = docUUID;
        }

        @Override
        protected Void doInBackground(File... files) { // Used to offload main UI thread
            // Only the first file passed to execute is used.
            persistDocumentDataFile(files[0], locationId, templateId, docUUID);
            return null;
        }

        /**
         * Method to convert File object to String, can be used to store file data as a String
         * @param file File
         * @return String
         */
        public String convertFiletoString(File file){
            // Stays null if reading fails, so Document.Data can end up null.
            String s = null;

            try {
                FileInputStream fin = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // good buffer size...
                byte fileContent[] = new byte[1024];
                int n;

                // convert file into array of bytes
                while ((n = fin.read(fileContent)) > 0) {
                    baos.write(fileContent, 0, n);
                }
                fin.close();
                baos.flush();

                byte[] data = baos.toByteArray();
                baos.close(); // No effect, but good to do anyway

                ByteBuffer bb = ByteBuffer.wrap(data);
                bb.order(ByteOrder.LITTLE_ENDIAN);

                byte[] byteArray = bb.array();

                // Produces the file contents as Base64 text, which is stored in Document.Data.
                s = Base64Coder.encodeLines(byteArray);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception ex){
                Log.i(TAG, Log.getStackTraceString(ex));
            }

            return s;
        }

        /**
         * Method to write the Document object as a JSON text file next to the image file
         * @param file File object
         * @param locationId String Location Id
         * @param templateId String Template Id
         * @param documentUUID String Document UUID
         */
        protected void persistDocumentDataFile(File file, String locationId, String templateId, String documentUUID) {
            ObjectMapper objectMapper = new ObjectMapper();
            Document dataFile = new Document();
            String imageFileLocation = file.getAbsolutePath();
            // The JSON sits beside the image with the same base name, for example
            // signature_<id>.jpg becomes signature_<id>.txt. String.replace changes every ".jpg"
            // in the whole path.
            String txtFileLocation = imageFileLocation.replace(".jpg", ".txt");
            File txtFile = new File(txtFileLocation); // merely used as a parameter for objectMapper.writeValue, so we can write a text file (formatted as JSON)
            dataFile.Name = file.getName();
            dataFile.UserName = userId;
            dataFile.documentLocation = file.getAbsolutePath();
            dataFile.Data = convertFiletoString(file);
            // instanceClientId and documentUUID must be UUID strings. UUID.fromString throws
            // IllegalArgumentException otherwise, and the catch below only handles IOException.
            dataFile.ClientInstanceId = UUID.fromString(instanceClientId);
            dataFile.CategoryId = 4;
            dataFile.Comments = ""; // Empty as not commented on yet
            dataFile.ordinal = 1;
            // Stored as the text "false", not a boolean.
            dataFile.IsSent = "false";
            dataFile.documentLocId = locationId;
            dataFile.templateId = templateId;
            dataFile.MimeType = "image/jpeg";
            dataFile.Id = UUID.fromString(documentUUID);
            try {
                // Jackson serializes the Document as JSON into txtFile, replacing any earlier file
                // for the same document.
                objectMapper.writeValue(txtFile, dataFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
