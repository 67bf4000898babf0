/*
 * Shows a captured signature image, whose path comes from the intent, together with name, title
 * and comment fields, and lets the user save or clear it. onCreate resolves the client instance id
 * and any existing signature Document, first from intent extras and then from SQLiteHelper lookups
 * keyed by template, location and user, and prefills the fields from it. Saving joins title and
 * comments into one string and starts PersistDataFile, which writes a JSON metadata file beside
 * the image and records the path in the database while the screen returns to ShowJobVisit.
 * Clearing deletes the image, its metadata file and its database rows, then resets the form.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import biz.source_code.base64Coder.Base64Coder;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class SignatureConfirmation extends AppCompatActivity {

    private SignaturePad mSignaturePad;
    ImageView imageMenuDrawer;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private CoordinatorLayout coordinatorLayout;
    Bitmap signatureBitmap;
    /**
     * Stays null until set from the JOB_CLIENT_ID extra or the database lookup in onCreate.
     */
    String instanceClientId = null;
    Button btnSaveSignature, btnClearSignature;
    String pathOfFile;
    /**
     * Taken from the DOC_ID extra if present, otherwise from the existing document's Id, otherwise
     * a fresh random UUID.
     */
    String documentUUID;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase db;

    EditText edSuperVisorName, edTitle, edComments;
    TextView tvCharCount;
    MyApplication myApplication;
    String sVisorName;
    String title = "";
    String comments;
    String startDate;
    ImageView image_view_signature;
    /**
     * A null value means no signature is on record; the save button then only navigates back, and
     * clearing sets it back to null.
     */
    Document signatureDocumentObj = null;
    /**
     * Shared by the length filter and the remaining-characters counter on the comments field.
     */
    int maxLengthOfCharacters = 500;
    public static final String TAG = "SignatureConfirmation";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_confirmation);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        Toolbar myToolbar = findViewById(R.id.signature_toolbar);
        setSupportActionBar(myToolbar);
        myApplication = ((MyApplication) getApplication());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_sig_conf);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        imageMenuDrawer = (ImageView)findViewById(R.id.image_sig_confirm_drawer);
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer that opens from the right edge, matching the side the open
                // and close calls use.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // Handling navigation view item event
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_help_desk:
                        showHelpDesk();
                        break;
                    case R.id.nav_log_out:
                        closeApp();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the tapped item unmarked as selected in the
                // NavigationView.
                return false;
            }
        });
        // Must run before the instance id lookup below, which uses sqLiteHelper.
        initDBValues();
        pathOfFile = getIntent().getStringExtra("FILE_PATH");
        documentUUID = getIntent().getStringExtra("DOC_ID");

        // Checks that the extras bundle exists before reading from it, because getExtras() returns
        // null when the intent carries no extras.
        if((getIntent().getExtras() != null && getIntent().getExtras().containsKey("JOB_CLIENT_ID"))) {
            instanceClientId = getIntent().getExtras().getString("JOB_CLIENT_ID");
        }

        // An empty id from the intent is treated like a missing one and replaced by the stored id
        // for the current template, location and user.
        if((instanceClientId == null || instanceClientId.isEmpty())){
            instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId,myApplication.jobLocationId,myApplication.userId);
        }

        signatureDocumentObj = (Document) getIntent().getSerializableExtra("SIGNATURE_OBJECT");

        // Fall back to the signature stored in the document table
        if(signatureDocumentObj == null)
            signatureDocumentObj = sqLiteHelper.getSignatureDataFromDocumentTable(myApplication.currentTemplateId,myApplication.jobLocationId,myApplication.userId, instanceClientId);

        if(signatureDocumentObj != null){
            if(documentUUID == null) {
                documentUUID = String.valueOf(signatureDocumentObj.Id);
            }
        }else{
            signatureDocumentObj = sqLiteHelper.getSignatureDataFromDocumentTable(myApplication.currentTemplateId,myApplication.jobLocationId,myApplication.userId,instanceClientId);
            // With no stored signature a new random UUID identifies the document that a save will
            // create.
            documentUUID = String.valueOf(UUID.randomUUID());
        }

        edSuperVisorName = (EditText) findViewById(R.id.edt_signature_info_name);
        edTitle = (EditText) findViewById(R.id.edt_signature_info_title);
        edComments = (EditText)findViewById(R.id.edt_signature_info_comments);
        tvCharCount = (TextView)findViewById(R.id.tv_char_count_limit);

        // The LengthFilter stops input at 500 characters, so the equality test below is how the
        // limit is detected.
        edComments.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthOfCharacters)});
        edComments.setHorizontallyScrolling(false);
        edComments.setMaxLines(15);
        edComments.addTextChangedListener(new TextWatcher() {

            // Holds the last text that fitted in 15 lines and starts as null; afterTextChanged
            // restores it when an edit goes over.
            String specialRequests;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();

                if(text.length()>0) {
                    if (text.length() == maxLengthOfCharacters) {
                        Toast.makeText(SignatureConfirmation.this, "Max limit of characters reached", Toast.LENGTH_LONG).show();
                    }
                    // For example, 20 typed characters give 500 - 20 = 480, shown as "Limit:480";
                    // empty text is handled in afterTextChanged instead.
                    int totalLengthRemaining = maxLengthOfCharacters-s.length();

                    if(text.length()>0 ) {
                        tvCharCount.setText("Limit:" + totalLengthRemaining);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed before setText so the revert does not fire this watcher
                // again; it is added back at the end.
                edComments.removeTextChangedListener(this);

                // Revert to the last accepted text when the line limit is exceeded
                if (edComments.getLineCount() > 15) {
                    edComments.setText(specialRequests);
                }else{
                    specialRequests = edComments.getText().toString();
                }
                // Resets the counter when the field is emptied, since onTextChanged skips empty
                // text.
                if (TextUtils.isEmpty(s)) {
                    tvCharCount.setText("Limit: "+ maxLengthOfCharacters);
                }
                edComments.addTextChangedListener(this);
            }

        });

        btnSaveSignature = (Button) findViewById(R.id.save_signature);
        btnClearSignature = (Button) findViewById(R.id.clear_signature);
        btnClearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertBeforePhotoDeletion();
            }
        });

        // Splits the stored Comments, which a save writes as "title - comments", back into the two
        // fields.
        if(signatureDocumentObj != null) {
            edSuperVisorName.setText(signatureDocumentObj.Name);
            edTitle.setText(getTitle(signatureDocumentObj.Comments));
            edComments.setText(getComments(signatureDocumentObj.Comments));
        }
        image_view_signature = (ImageView)findViewById(R.id.image_view_signature);
        // decodeFile returns null when the file is missing or cannot be decoded.
        Bitmap bMap = BitmapFactory.decodeFile(pathOfFile);
        // A signature file that is gone, e.g. cleared, shows no image.
        Bitmap bitmap = bMap == null ? null : Bitmap.createScaledBitmap(bMap, bMap.getWidth(),bMap.getHeight(), true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        image_view_signature.setImageBitmap(bitmap);

        image_view_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens SignatureActivity with the current document so the signature can be
                // redrawn; finish() keeps this screen off the back stack.
                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(SignatureConfirmation.this);
                Intent intent = new Intent(SignatureConfirmation.this, SignatureActivity.class);
                intent.putExtra("JOB_CLIENT_ID", instanceClientId);
                if(signatureDocumentObj != null) {
                    intent.putExtra("SIGNATURE_OBJECT", signatureDocumentObj);
                }
                startActivity(intent, options.toBundle());
                finish();
            }
        });
        btnSaveSignature.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no signature document nothing is saved and the user is sent straight back
                // to ShowJobVisit.
                if(signatureDocumentObj == null) {
                    ActivityOptions options =
                            ActivityOptions.makeCustomAnimation(SignatureConfirmation.this, R.anim.left_to_right, R.anim.do_nothing);

                    Intent intent = new Intent(SignatureConfirmation.this, ShowJobVisit.class);
                    intent.putExtra("JOB_CLIENT_ID", instanceClientId);
                    startActivity(intent, options.toBundle());
                    finish();
                }else{
                    sVisorName = edSuperVisorName.getText().toString();
                    title = edTitle.getText().toString();
                    // For example, title "Foreman" and comments "ok" give "Foreman - ok"; an empty
                    // title stores just "ok".
                    comments = !title.equals("") ? title + " - "+edComments.getText().toString() : edComments.getText().toString();
                    // The name is required, and a name made only of spaces counts as empty.
                    if(sVisorName != null && !sVisorName.trim().isEmpty()) {

                        // An existing document keeps its original CreatedOn; otherwise the current
                        // time is formatted with milliseconds and a numeric zone offset.
                        if(signatureDocumentObj != null && signatureDocumentObj.CreatedOn != null && !signatureDocumentObj.CreatedOn.isEmpty()){
                            startDate = signatureDocumentObj.CreatedOn;
                        }else {
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            startDate = df.format(calendar.getTime());
                        }
                        File file = new File(pathOfFile);
                        // A null client id is passed as an empty string, and the constructor
                        // copies every value so later edits on this screen do not change what is
                        // saved.
                        PersistDataFile task = new PersistDataFile(myApplication.userId,
                                instanceClientId != null ? instanceClientId : "",
                                myApplication.jobLocationId,
                                myApplication.currentTemplateId, documentUUID, sVisorName, comments, title, startDate,
                                myApplication.projectIdSelected, SignatureConfirmation.this);
                        // The task runs in the background while this activity finishes and
                        // navigates away right after, so the write may still be in progress when
                        // ShowJobVisit starts.
                        task.execute(file);
                        ActivityOptions options =
                                ActivityOptions.makeCustomAnimation(SignatureConfirmation.this, R.anim.left_to_right, R.anim.do_nothing);

                        Intent intent = new Intent(SignatureConfirmation.this, ShowJobVisit.class);
                        intent.putExtra("JOB_CLIENT_ID", instanceClientId);
                        startActivity(intent, options.toBundle());
                        finish();
                    }else{
                        Snackbar.make(coordinatorLayout,getString(R.string.signature_name_field_required_2), Snackbar.LENGTH_LONG).show();
                        edSuperVisorName.setError((getString(R.string.signature_name_field_required)));
                    }
                }

            }
        });

    }

    /**
     * Returns the text before the first hyphen, so "Foreman - ok" yields "Foreman " with its
     * trailing space; text without any hyphen yields an empty string.
     */
    private String getTitle(String comments) {

        String title = "";

        if(comments != null && !comments.isEmpty()){
            int index = comments.indexOf("-");
            if(index != -1){
                title = comments.substring(0,index);
            }
        }

        return title;
    }

    /**
     * Removes everything up to the first hyphen plus the next character; for "Foreman - ok" the
     * hyphen is at index 8, so substring(0, 10) is "Foreman - " and the result is "ok". replace()
     * removes every occurrence of that prefix, and text without a hyphen yields an empty string.
     */
    private String getComments(String comments) {

        String title = "";

        if(comments != null && !comments.isEmpty()){
            int index = comments.indexOf("-");
            if(index != -1){
                title = comments.replace(comments.substring(0,index+2),"");
            }
        }

        return title;
    }

    /**
     * Deletes at once without a prompt, and setting the document to null makes the save button
     * only navigate back afterwards.
     */
    private void showAlertBeforePhotoDeletion() {

        deletePhotoOnDevice(pathOfFile);
        deletePhotoInDB(pathOfFile);
        clearAllTextValues();
        signatureDocumentObj = null;

    }

    private void clearAllTextValues() {
        image_view_signature.setImageBitmap(null);
        edSuperVisorName.setText("");
        edTitle.setText("");
        edComments.setText("");

    }

    private void deletePhotoOnDevice(String photoFile) {
        String photoPath = photoFile;
        // File.delete returns false for a missing file, and the result is ignored here.
        File f2 = new File(photoPath);
        f2.delete();

        // Also removes the .txt metadata file that persistDocumentDataFile writes next to the .jpg
        // image.
        photoPath = photoPath.replace(".jpg", ".txt");
        File f3 = new File(photoPath);
        f3.delete();
    }

    private void deletePhotoInDB(String photoFile) {
        // Removes the stored document rows for this template, file path and user, so the signature
        // no longer shows up in the lookups made in onCreate.
        sqLiteHelper.deleteAnswerDocumentsFromDB(myApplication.currentTemplateId, photoFile, myApplication.userId);
    }


    /**
     * Initialize SQLiteDatabase
     */
    public void initDBValues() {
        sqLiteHelper = new SQLiteHelper(getApplicationContext());
        // Opens a writable database up front; the helper is then reused for the lookups and
        // deletes on this screen.
        db = sqLiteHelper.getWritableDatabase();
    }

    private void viewDocumentation(){
        // Opens CompanyDocumentation with the application context and no transition animation.
        Intent intent = new Intent(getApplicationContext(), CompanyDocumentation.class);
        startActivity(intent);
    }

    private void showHelpDesk(){
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(SignatureConfirmation.this);
        Intent intent = new Intent(this,  Help.class);
        startActivity(intent,options.toBundle());
    }

    protected void closeApp(){
       // Delegates logout to MyApplication.closeApp.
       myApplication.closeApp();
    }

    /**
     * Declared static so the task does not hold an implicit reference to the activity; every value
     * it needs is copied in through the constructor, apart from the Context used for the database.
     */
    private static class PersistDataFile extends AsyncTask<File, Void, Void> {

        String userId;
        String instanceClientId;
        String locationId;
        String templateId, docUUID;
        String Name;
        String sDate;
        String comments;
        String title;
        int projectNum;
        Context context;

        public PersistDataFile(String userId, String instanceClientId, String locationId,
                               String templateId, String docUUID, String name, String comments, String title, String sDate, int projectNum, Context activity) {
            this.userId = userId;
            this.instanceClientId = instanceClientId;
            this.locationId = locationId;
            this.templateId = templateId;
            this.docUUID = docUUID;
            this.Name = name;
            this.comments = comments;
            this.title = title;
            this.sDate = sDate;
            this.projectNum = projectNum;
            this.context = activity;
        }

        @Override
        protected Void doInBackground(File... files) {
            try {
                // The metadata file is written before the database record; any exception,
                // including IllegalArgumentException from UUID.fromString on a non-UUID id, is
                // caught below and skips the database step that follows in the same try.
                persistDocumentDataFile(files[0],locationId, templateId,docUUID);
                persistDocumentFilePath(files[0].getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void persistDocumentDataFile(File srcFile, String locationId,String templateId,String docUUID) {
            try {
                // Derives the metadata path by replacing ".jpg" with ".txt", the same naming
                // deletePhotoOnDevice relies on.
                String metadataFileName = srcFile.getAbsolutePath().replace(".jpg", ".txt");
                File metadataFile = new File(metadataFileName);
                ObjectMapper objectMapper = new ObjectMapper();

                Document document = new Document();
                document.Name = Name;
                document.Type = "Signature";
                document.Comments = comments;
                document.ordinal = 1;
                document.UserName = userId;
                document.documentLocation = srcFile.getAbsolutePath();
                document.CategoryId = 4;
                // Embeds the whole image as Base64 in the JSON; this is null if the file could not
                // be read.
                document.Data = convertFiletoString(srcFile);
                document.ClientInstanceId = UUID.fromString(instanceClientId);
                document.IsSent = "false";
                document.CreatedOn = sDate;
                document.documentLocId = locationId;
                document.templateId = templateId;
                document.MimeType = "image/jpeg";
                document.Id = UUID.fromString(docUUID);

                // Jackson serialises the Document as JSON into the .txt file, replacing any
                // earlier version of that file.
                objectMapper.writeValue(metadataFile, document);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public String convertFiletoString(File srcFile){

            try {
                FileInputStream fileInputStreamReader = new FileInputStream(srcFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int n;
                byte buffer[] = new byte[1024];
                // read() returns -1 at end of file, so the loop copies the file in 1024-byte
                // chunks until the end is reached.
                while ((n = fileInputStreamReader.read(buffer)) > 0) {
                    bos.write(buffer, 0, n);
                }
                fileInputStreamReader.close();
                bos.flush();
                byte[] fileb = bos.toByteArray();
                bos.close();
                ByteBuffer byteBuffer = ByteBuffer.wrap(fileb);

                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Base64Coder.encodeLines splits the Base64 text into lines; any failure above
                // returns null instead.
                return Base64Coder.encodeLines(byteBuffer.array());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch(Exception e){
                Log.i(TAG, Log.getStackTraceString(e));
            }
            return null;
        }

        protected void persistDocumentFilePath(String photoPath){
            // A new helper built from the passed Context gives the background thread its own
            // database access.
            SQLiteHelper sqlHelper = new SQLiteHelper(context);
            sqlHelper.getWritableDatabase();

            // Records the image path and the form values under the same document id that was
            // written into the metadata file.
            sqlHelper.saveSignatureDocumentToDB(templateId,locationId,userId,Name,photoPath,instanceClientId, docUUID, comments);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first and then starts ShowJobVisit with the client id, the same way back as
        // saving without a signature.
        finish();
        ActivityOptions options =
                ActivityOptions.makeCustomAnimation(SignatureConfirmation.this, R.anim.left_to_right, R.anim.do_nothing);

        Intent intent = new Intent(SignatureConfirmation.this, ShowJobVisit.class);
        intent.putExtra("JOB_CLIENT_ID", instanceClientId);
        startActivity(intent, options.toBundle());

    }
}
