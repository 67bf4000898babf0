/*
 * Shows one folder's JPG photos in a swipeable, zoomable pager and lets the user open the
 * attribute editor for the current photo or delete it from disk and database. onCreate copies the
 * launching intent's extras into fields, gives the pager an adapter over photoFiles and jumps to
 * the requested position. getFullPathAndFullName then lists the folder again in documentList
 * order, refilling photoFiles and pointing uriPhotoPath and uriPhotoName at photoPosition. Each
 * time the pager reports its current page, both position fields are updated and the listing is
 * redone, so the delete and edit actions follow the visible page. A confirmed delete removes the
 * file, then the database row, then rebuilds the pager.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.ExtendedViewPager;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.TouchImageView;
import com.lansaria.clearthreadjob.helpers.Utils;
import com.lansaria.clearthreadjob.models.Document.Document;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for the full size view of the image and also the activity responsible for deleting images
 */
public class FullSizePhotoActivity extends AppCompatActivity {

    private static final String TAG = "FullSizePhotoActivity";
    private List<String> images = new ArrayList<>();
    /**
     * Index of the current pager page used by edit and delete; it is replaced with the page index
     * once the adapter's setPrimaryItem runs.
     */
    int positonForDeleting = 1;

    ExtendedViewPager mViewPager;
    private RelativeLayout fullsizePhotoRelativeLayout;
    TouchImageAdapter touchImageAdapter;
    Toolbar topToolbar;
    Toolbar bottomToolbar;
    ImageButton btnDelete;
    File[] subFiles;
    MyApplication myApplication;
    List<Document> documentList;
    ImageButton editImage;
    SQLiteHelper sqLiteHelper;
    String uriPhotoPath = null;
    String uriPhotoName = null;
    String questionId = null;
    String choiceId = null;
    String documentId = null;
    /**
     * Shared with the adapter, whose count and pages read it directly, so a removal or refill here
     * changes what the next adapter shows.
     */
    ArrayList<String> photoFiles;
    /**
     * Page index captured at deletion so reGeneratePhotos can step back one page.
     */
    int deletedPhotoPosition = 0;
    /**
     * Requested start page from the intent; it is later overwritten by each page the pager
     * reports.
     */
    int photoPosition;
    String jobClientId = "";
    int documentTypeId = 0;
    String answerUUID = "";
    String questionNum = "";
    File privateDocumentFilePathList;
    String folderName ="";
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    ImageView imageMenuDrawer;

    /**
     * from where this activity launch
     */
    String className = null;

    /**
     * whether this activity was launched from the gallery or not
     */
    boolean showGalleryFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_size_photo);

        myApplication = ((MyApplication) getApplication());

        sqLiteHelper = new SQLiteHelper(this.getApplicationContext());

        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);

        fullsizePhotoRelativeLayout = (RelativeLayout) findViewById(R.id.full_size_photo_relative_layout);

        btnDelete = (ImageButton) findViewById(R.id.deleteImageButton);

        editImage = (ImageButton) findViewById(R.id.editImageButton);


        topToolbar = (Toolbar) findViewById(R.id.toolbar_full_image_top);

        // setSupportActionBar is called twice; the later call with bottomToolbar makes it the
        // action bar whose items reach onOptionsItemSelected.
        setSupportActionBar(topToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        touchImageAdapter = new TouchImageAdapter();

        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_full_screen_bottom);

        setSupportActionBar(bottomToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_full_size);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view_full_size_photo);

        imageMenuDrawer = (ImageView) findViewById(R.id.image_menu_drawer);

        // Toggles the drawer that slides in from the right edge.
        imageMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case R.id.nav_home:
                                returnToMainMenu();
                                break;
                            case R.id.nav_help_desk:
                                showHelpDesk();
                                break;
                            case R.id.nav_log_out:
                                    closeApp();
                                break;
                        }

                        // Returning false leaves the tapped drawer item unmarked as selected.
                        return false;
                    }
                });


        /**
         * paths of the photos to load
         */
        photoFiles = getIntent().getStringArrayListExtra("PHOTO_LIST");


        Intent intent = getIntent();

        if(intent.getExtras()!=null){

            // Any failure while reading extras is only printed, so the fields keep their declared
            // defaults; a missing POSITION reads as 0.
            try {

                uriPhotoPath = intent.getExtras().getString("URI_PHOTO_PATH");

                questionId = intent.getExtras().getString("TASK_ID");

                choiceId = intent.getExtras().getString("CHOICE_ID");

                questionNum = intent.getExtras().getString("TASK_NUM");

                documentId = intent.getExtras().getString("DOCUMENT_ID");

                photoPosition = intent.getExtras().getInt("POSITION");

                jobClientId = intent.getExtras().getString("JOB_CLIENT_ID");

                documentTypeId = intent.getExtras().getInt("DOCUMENT_TYPE_ID");

                answerUUID = intent.getExtras().getString("JOB_ANSWER_ID");

                className = intent.getExtras().getString("CLASS_NAME");

                documentList = (List<Document>) intent.getSerializableExtra("DOCUMENT_OBJECT");

                folderName = intent.getExtras().getString("FOLDER_NAME");

                uriPhotoName = intent.getExtras().getString("URI_PHOTO_ORIGINAL_NAME");

                // Read only when present, so the default of true stays otherwise.
                if (getIntent().hasExtra("SHOW_GALLERY_FLAG")) {

                    showGalleryFlag = getIntent().getBooleanExtra("SHOW_GALLERY_FLAG", true);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * edit click
         */
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Document> imagesList;

                // JobVisitPhotos rows come from the Utils.onDevice result for the template,
                // location, user and client; all other callers get answer rows narrowed by
                // question, choice and answer id.
                if(className!=null && className.equals("JobVisitPhotos")){
                    // the rows JobVisitPhotos pages
                    imagesList = Utils.onDevice(sqLiteHelper.getFVDocumentsFromDB(
                                    myApplication.currentTemplateId,
                                    myApplication.jobLocationId,
                                    myApplication.userId,
                                    jobClientId));

                }else{
                    /**
                     * get the images list and from getImages list get the  secondary name and send to ImageAttributes activity
                     */
                    imagesList = sqLiteHelper.getAnswerDocumentsFromDB(
                                    myApplication.userId,
                                    myApplication.currentTemplateId,
                                    myApplication.jobLocationId,
                                    questionId ,  choiceId , answerUUID);
                }

                // The secondary name, id and comments of the row at the current page go to
                // ImageAttributes with the current path and file name.
                Intent intent = new Intent(getApplicationContext(), ImageAttributes.class);

                intent.putExtra("URI_PHOTO_PATH", uriPhotoPath);

                intent.putExtra("URI_PHOTO_ORIGINAL_NAME", uriPhotoName);

                // The rows are read afresh and indexed by the pager position; the folder listing
                // is sorted into their order.
                intent.putExtra("URI_PHOTO_SECONDARY_NAME", imagesList.get(positonForDeleting).SecondaryName);

                intent.putExtra("URI_DOCUMENT_ID", String.valueOf( imagesList.get(positonForDeleting).Id));

                intent.putExtra("URI_DOCUMENT_COMMENTS", String.valueOf( imagesList.get(positonForDeleting).Comments));

                startActivity(intent);



            }
        });


        /**
         * delete images
         */
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertBeforePhotoDeletion();
            }
        });



        // Set before the folder is listed, so the first pages come from the intent's list until
        // getFullPathAndFullName refills the same list object.
        mViewPager.setAdapter(new TouchImageAdapter());

        mViewPager.setCurrentItem(photoPosition);

        // Runs after setCurrentItem so uriPhotoPath and uriPhotoName match the page asked for.
        getFullPathAndFullName();



    }

    /**
     * get the full path and name of the image
     */
    private void getFullPathAndFullName(){


        // Reads the app-specific external folder for this document type; a null folderName gives
        // the root of that directory.
        privateDocumentFilePathList = getExternalFilesDir(folderName );

        File[] files = getJpgFiles();

        // The list is refilled rather than replaced, so the adapter keeps reading the same object.
        photoFiles.clear();
        if (files != null) {
            // Pager positions index the order of documentList, as the grid does; uriPhotoPath
            // keeps its previous value when photoPosition is past the end of the listing.
            for(int i=0;i<files.length;i++){

                photoFiles.add(files[i].getAbsolutePath());

                if(i == photoPosition){
                    uriPhotoPath = files[i].getAbsolutePath();
                    uriPhotoName = files[i].getName();
                }

            }
        }
    }

    /**
     * Get only jpg files in the selected document type
     * @return the jpg files
     */
    private File[] getJpgFiles() {
        // The filter ignores case, so "a.JPG" and "a.jpg" both pass; listFiles gives null when the
        // folder cannot be read.
        File[] files = privateDocumentFilePathList.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });
        return Utils.inDocumentOrder(files, documentList);
    }

    /**
     * once image is deleted reload the pager and leave when no photos remain
     */
    private void reGeneratePhotos(){

        // A fresh adapter makes the pager read photoFiles again after deletePhotoOnDevice has
        // removed one entry.
        mViewPager.setAdapter(new TouchImageAdapter());
        // Steps back one page: deleting page 2 shows page 1, and deleting page 0 asks for -1,
        // which the ViewPager clamps to 0.
        mViewPager.setCurrentItem(deletedPhotoPosition - 1);

        int nextPosition = (deletedPhotoPosition - 1);

        // The screen closes only when the deleted photo was at page 0 and no photos remain.
        if (nextPosition < 0 && photoFiles.size() == 0) {

            // JobVisitPhotos callers are sent to ShowJobVisit with their job context without
            // finishing this activity; every other caller just finishes.
            if(className!=null && !className.isEmpty() && className.equals("JobVisitPhotos")){

                Intent intent = new Intent(this, ShowJobVisit.class);

                intent.putExtra("TASK_ID", questionId == null ? "" : questionId);

                intent.putExtra("JOB_INSTANCE_ID", myApplication.currentTemplateId );

                intent.putExtra("TASK_NUMBER", questionNum );

                intent.putExtra("DOCUMENT_TYPE_ID", documentTypeId );

                intent.putExtra("JOB_CLIENT_ID", jobClientId );

                intent.putExtra("JOB_ANSWER_ID",answerUUID );
                startActivity(intent);
            }else{
                finish();
            }


        }
    }

    /**
     * while deleting images display the alert and if user press the ok button delete the image
     */
    private void showAlertBeforePhotoDeletion() {
        showCustomDialog("deletePHto");
    }

    /**
     * Builds the confirmation dialog; the type argument is not read.
     */
    private void showCustomDialog(String type) {

        final Dialog dialog  =  new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog );
        ImageView image = (ImageView)dialog.findViewById(R.id.image);
        Button dialogCancelButton = (Button) dialog.findViewById(R.id.btn_dialog_1);
        Button dialogRetakeButton = (Button) dialog.findViewById(R.id.btn_dialog_2);
        Button dialogTitle = (Button) dialog.findViewById(R.id.dialog_title);

        dialogTitle.setText(R.string.login_error_caution);

        TextView etDialogEditText = (TextView)dialog.findViewById(R.id.tv_message);
        etDialogEditText.setText(R.string.confirm_image_deletion);

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog != null && dialog.isShowing() ){
                    dialog.dismiss();
                }

            }
        });
        // Order matters: deletePhotoOnDevice records deletedPhotoPosition and shrinks photoFiles
        // before reGeneratePhotos reads both.
        dialogRetakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog != null && dialog.isShowing() ){
                    dialog.dismiss();
                    deletePhotoOnDevice(uriPhotoPath);
                    deletePhotoInDB(uriPhotoPath);
                    reGeneratePhotos();
                }

            }
        });

        dialog.show();

    }


    /**
     * Delete the image on the device
     * @param photoPath photo path
     */
    private void deletePhotoOnDevice(String photoPath){
        /**
         * delete photo only on device
         * Delete the image and the corresponding txt file
         */

            deletedPhotoPosition = positonForDeleting;

            // Removes the JPG, then drops the page's entry from photoFiles by index.
            File file = new File(photoPath);
            file.delete();
            photoFiles.remove(positonForDeleting);

            String encryptedPath = photoPath;
            String extension = "txt";
            // The companion text file shares the photo's name, so "/x/a.jpg" becomes "/x/a.txt".
            String txtFileName = encryptedPath.replace(".jpg", "." + extension);
            File txtFile = new File(txtFileName);
            txtFile.delete();

    }

    /**
     * From the DB delete the image
     * @param photoPath photo path
     */
    private void deletePhotoInDB(String photoPath){

        /**
         * delete photo on db
         */
        sqLiteHelper.deleteAnswerDocumentsFromDB(myApplication.currentTemplateId ,uriPhotoPath,myApplication.userId);

    }

    /**
     * Handles the action bar's Up/Home button
     * @param item the selected menu item
     * @return true if the Up/Home button was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button takes the same route as the back key, so it also runs
                // launchCameraActivity.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the viewer: StoreFrontPhoto callers just finish; otherwise JobVisitPhotos or
     * CameraActivity is opened with a slide-in animation and the task, template, document type,
     * client and answer ids, then this activity finishes.
     */
    private void launchCameraActivity() {


        if(className!=null && className.equals("StoreFrontPhoto")){
            finish();

        }else {

            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    FullSizePhotoActivity.this,
                    R.anim.left_to_right,
                    R.anim.do_nothing);
            Intent intent;



            // An empty or null className falls back to CameraActivity just as an unknown name
            // does.
            if (className != null && !className.isEmpty()) {

                if (className.equals("JobVisitPhotos")) {
                    intent = new Intent(FullSizePhotoActivity.this, JobVisitPhotos.class);
                } else {
                    intent = new Intent(FullSizePhotoActivity.this, CameraActivity.class);
                }

            } else {
                intent = new Intent(FullSizePhotoActivity.this, CameraActivity.class);
            }


            intent.putExtra("TASK_ID", questionId == null ? "" : questionId);
            intent.putExtra("JOB_INSTANCE_ID",  myApplication.currentTemplateId);
            intent.putExtra("TASK_NUMBER", questionNum );


            intent.putExtra("DOCUMENT_TYPE_ID", documentTypeId );
            intent.putExtra("JOB_CLIENT_ID", jobClientId );
            intent.putExtra("JOB_ANSWER_ID", answerUUID  );



            startActivity(intent, options.toBundle());
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity first; launchCameraActivity then starts the next
        // screen.
        super.onBackPressed();

        launchCameraActivity();



    }

    /**
     * touch image view and its behaviours
     */
    class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoFiles.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Views are not reused; each page decodes its file again through setImageURI.
            TouchImageView img = new TouchImageView(container.getContext());

            img.setImageURI(Uri.fromFile(new File(photoFiles.get(position))));

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each toolbar flips on its own, so they stay matched only while both start in
                    // the same visibility.
                    if (topToolbar.getVisibility() == View.VISIBLE) {
                        topToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        topToolbar.setVisibility(View.VISIBLE);
                    }

                    if (bottomToolbar.getVisibility() == View.VISIBLE) {
                        bottomToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        bottomToolbar.setVisibility(View.VISIBLE);
                    }

                }
            });

            return img;
        }

        /**
         * Called by the ViewPager to report the current page; both position fields follow it, and
         * the folder is listed again so uriPhotoPath names that page's file.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            positonForDeleting = position ;

            photoPosition = position;

            getFullPathAndFullName();


        }




        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the page view itself as the key.
            return view == object;
        }

    }

    /**
     * Finishes this activity before opening the main menu, so Back from there does not return
     * here.
     */
    protected  void returnToMainMenu() {
        Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
        finish();
        startActivity(myIntent);
    }

    private void showHelpDesk(){
        Log.i(TAG,"onClick: helpdesk");
        // Opens the help screen with a scene transition and leaves this activity on the back
        // stack.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(FullSizePhotoActivity.this);
        startActivity(new Intent(FullSizePhotoActivity.this, Help.class),options.toBundle());
    }

    protected void closeApp(){
        myApplication.closeApp();
    }
}
