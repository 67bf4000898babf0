/*
 * An activity lets the user edit one photo's display name, comment and tag, then writes the name
 * and comment to the local database. onCreate reads paths, a document id, the secondary name and
 * comments from the launching intent, fills the two edit texts, and wires a listener on each of
 * ten radio buttons. Checking a button unchecks the rest through uncheckRadioButton and rewrites
 * the tag part of the name through changeSecondaryName. After wiring, the button matching the tag
 * found in the original photo path is checked, which fires its listener once. Done calls
 * persistChangesMade and then closes; Cancel closes without saving.
 */
package com.lansaria.clearthreadjob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;

public class ImageAttributes extends AppCompatActivity {
    private static final String TAG = "ImageAttribtues";

    /**
     * Application object whose userId is sent with every save, so the stored row is tied to the
     * current user.
     */
    MyApplication myApplication;

    EditText edTextPhotoName;
    EditText edTextPhotoComment;
    Button btnDone;
    Button btnCancel;
    RadioGroup imageAttributeRadioGroup;
    RadioButton rd_btn_before;
    RadioButton rd_btn_after;
    RadioButton rd_btn_left_before;
    RadioButton rd_btn_left_after;
    RadioButton rd_btn_center_before;
    RadioButton rd_btn_center_after;
    RadioButton rd_btn_right_before;
    RadioButton rd_btn_right_after;
    RadioButton rd_btn_general;
    RadioButton rd_btn_additional;

    /**
     * Starts empty but is replaced by the intent extra, which may be null, and is overwritten
     * again with the edit text content on each save.
     */
    String comments = "";
    String uriDocumentId;
    String uriPhotoPath = null;
    /**
     * Source of the initial tag: its fourth underscore part picks which radio button starts
     * checked.
     */
    String uriOriginalPhotoPath = null;
    /**
     * Base for every name rebuild; it is set once from the intent and never updated, so each radio
     * change starts from this value rather than from the last shown name.
     */
    String uriPhotoSecondaryName = null;
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_attributes);
        Toolbar toolbar = findViewById(R.id.toolbar_image_detail);
        setSupportActionBar(toolbar);
        // Safe to dereference here only because setSupportActionBar was called on the line above,
        // which installs the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myApplication = (MyApplication) getApplication();

        edTextPhotoName = findViewById(R.id.ed_text_photo_name);
        edTextPhotoComment = findViewById(R.id.ed_text_photo_comments);
        imageAttributeRadioGroup = (RadioGroup)findViewById(R.id.radio_group_image_attributes_first);

        Intent mIntent = getIntent();

        // All field setup below, including the lookup of every radio button and both buttons,
        // happens only when the intent carries extras.
        if (mIntent.getExtras() != null) {
            uriPhotoPath = mIntent.getExtras().getString("URI_PHOTO_PATH"); //file path_file name of physical photo path
            uriOriginalPhotoPath = mIntent.getExtras().getString("URI_PHOTO_ORIGINAL_NAME");
            uriPhotoSecondaryName = mIntent.getExtras().getString("URI_PHOTO_SECONDARY_NAME");
            uriDocumentId = mIntent.getExtras().getString("URI_DOCUMENT_ID");
            comments = mIntent.getExtras().getString("URI_DOCUMENT_COMMENTS");

            // getInt returns 0 when the "id" extra is absent.
            position = mIntent.getExtras().getInt("id");

            //Populate edit text
            edTextPhotoName.setText(uriPhotoSecondaryName);
            // The literal text "null" is treated like a missing or empty comment, so the comment
            // field keeps its layout default in all three cases.
            if (comments != null && !comments.isEmpty() && !comments.equals("null")) {
                edTextPhotoComment.setText(comments);
            }
            //Initialize radiobtns as refereneced in View.
            rd_btn_before = findViewById(R.id.rd_btn_before);
            rd_btn_after = findViewById(R.id.rd_btn_after);
            rd_btn_left_before = findViewById(R.id.rd_btn_left_before);
            rd_btn_left_after = findViewById(R.id.rd_btn_left_after);
            rd_btn_center_before = findViewById(R.id.rd_btn_center_before);
            rd_btn_center_after = findViewById(R.id.rd_btn_center_after);
            rd_btn_right_before = findViewById(R.id.rd_btn_right_before);
            rd_btn_right_after = findViewById(R.id.rd_btn_right_after);
            rd_btn_general = findViewById(R.id.rd_btn_general);
            rd_btn_additional = findViewById(R.id.rd_btn_additional);

            btnDone = findViewById(R.id.btn_done_photo_edit);
            btnCancel = findViewById(R.id.btn_cancel_photo_edit);

            // Cancel finishes without touching the database, so edits to name, comment or tag are
            // discarded.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the save throws, the stack trace is printed and finish is skipped, so the
                    // activity stays open with the user's edits still on screen.
                    try {
                        persistChangesMade();
                        finish();
                    } catch  (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

                //If Radiobutton is checked, uncheck all other buttons then refresh secondary change name.
                rd_btn_before.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The listener fires on both check and uncheck; testing isChecked on the
                    // button limits the work to the newly checked one. The button's text serves
                    // both as the key for which buttons stay checked and as the tag written into
                    // the name, so layout texts must match the tag strings used in file names.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_before.isChecked()) {
                            uncheckRadioButton(rd_btn_before.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_before.getText().toString());
                        }
                    }
                });

                // Same pattern as the previous listener; when uncheckRadioButton unchecks this
                // button, this listener also fires but does nothing because the button is no
                // longer checked.
                rd_btn_after.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_after.isChecked()) {
                            uncheckRadioButton(rd_btn_after.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_after.getText().toString());
                        }
                    }
                });

                rd_btn_left_before.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_left_before.isChecked()) {
                            uncheckRadioButton(rd_btn_left_before.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_left_before.getText().toString());
                        }
                    }
                });

                rd_btn_left_after.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_left_after.isChecked()) {
                            uncheckRadioButton(rd_btn_left_after.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_left_after.getText().toString());
                        }
                    }
                });

                rd_btn_center_before.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_center_before.isChecked()) {
                            uncheckRadioButton(rd_btn_center_before.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_center_before.getText().toString());
                        }
                    }
                });

                rd_btn_center_after.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_center_after.isChecked()) {
                            uncheckRadioButton(rd_btn_center_after.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_center_after.getText().toString());
                        }
                    }
                });

                rd_btn_right_before.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_right_before.isChecked()) {
                            uncheckRadioButton(rd_btn_right_before.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_right_before.getText().toString());
                        }
                    }
                });

                rd_btn_right_after.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_right_after.isChecked()) {
                            uncheckRadioButton(rd_btn_right_after.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_right_after.getText().toString());
                        }
                    }
                });

                // Checking General writes its button text into the name, even if the original tag
                // was the short form "G" that setRdButtonToInitialValue also accepts.
                rd_btn_general.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_general.isChecked()) {
                            uncheckRadioButton(rd_btn_general.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_general.getText().toString());
                        }
                    }
                });


                rd_btn_additional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rd_btn_additional.isChecked()) {
                            uncheckRadioButton(rd_btn_additional.getText().toString());
                            changeSecondaryName(uriPhotoSecondaryName,rd_btn_additional.getText().toString());
                        }
                    }
                });
        }
        //initialize radio button states - set to previous setting
        setRdButtonToInitialValue(getRadioBtnValue(uriOriginalPhotoPath));
    }

    /**
     * Matching is exact and case sensitive. "G" also selects General, and any other value,
     * including "", checks nothing and leaves the name field as filled from the intent. Calling
     * setChecked fires that button's listener, so the name is rebuilt right away; for example a
     * tag "Left-After" checks rd_btn_left_after, and part four of the name becomes that button's
     * text.
     */
    private void setRdButtonToInitialValue(String radioValue) {
        if (radioValue.equals("Before")) {
            rd_btn_before.setChecked(true);
        } else if (radioValue.equals("After")) {
            rd_btn_after.setChecked(true);
        } else if (radioValue.equals("Left-Before")) {
            rd_btn_left_before.setChecked(true);
        } else if (radioValue.equals("Left-After")) {
            rd_btn_left_after.setChecked(true);
        } else if (radioValue.equals("Center-Before")) {
            rd_btn_center_before.setChecked(true);
        } else if (radioValue.equals("Center-After")) {
            rd_btn_center_after.setChecked(true);
        } else if (radioValue.equals("Right-Before")) {
            rd_btn_right_before.setChecked(true);
        } else if (radioValue.equals("Right-After")) {
            rd_btn_right_after.setChecked(true);
        } else if (radioValue.equals("General") || radioValue.equals("G")) {
            rd_btn_general.setChecked(true);
        } else if (radioValue.equals("Additional")) {
            rd_btn_additional.setChecked(true);
        }
    }

    /**
     * Method to change seconadry file name in edit text as radio buttons are selected/changed in UI.
     * @param secondaryName
     * @param radioText
     */
    public String changeSecondaryName(String secondaryName, String radioText) {
        // A name without a tag part (fewer than four "_" parts, or none, as a photo downloaded
        // from the server has) is shown unchanged.
        if (secondaryName != null && secondaryName.split("_").length > 3) {

            // split takes a regex with no limit, so trailing empty parts are dropped; "A_B_C_D_"
            // yields four parts and rejoins as "A_B_C_D" without the final underscore.
            String[] secondaryNameSplit = secondaryName.split("_");

            // The name is always rebuilt from the secondary name passed in from the intent, not
            // from the edit text. Choosing a button therefore replaces any hand edits made to the
            // name field. The fourth part is the photo's tag (task_store_project_tag_date_time).
            secondaryNameSplit[3] = radioText;
            secondaryName = String.join("_", secondaryNameSplit);
            // Example: secondaryName "A_B_C_Before_D_E.jpg" with radioText "After" becomes
            // "A_B_C_After_D_E.jpg"; every other part is kept.
            edTextPhotoName.setText(secondaryName);
        } else {
            // Names of three parts or fewer, and null, are passed straight to the edit text.
            edTextPhotoName.setText(secondaryName);
        }
            // Returns the name now shown in the field, rebuilt or unchanged.
            return secondaryName;
    }

    /**
     * Method will pull the value of the Radiobutton dependent on the original image name - work on case specific basis
     * @param originalName
     * @return the fourth underscore-separated part of the original name, the photo's tag, or ""
     */
    public String getRadioBtnValue(String originalName) {
        // originalName must be non-null. For example, "w_x_y_Before_z" gives "Before"; a name with
        // fewer parts, as a photo downloaded from the server is named by time, has no tag.
        String[] originalNameSplit = originalName.split("_");

        // Index 3 is the fourth part; the empty string it falls back to matches no branch of
        // setRdButtonToInitialValue, so no button starts checked.
        String radioValue = originalNameSplit.length > 3 ? originalNameSplit[3] : "";

        return radioValue;
    }

    /**
     * Persists changes made by radiobutton selections as well as other changes made in this activity class.
     */
    public void persistChangesMade() {
        // This local shadows the field of the same name; the field is brought into line on the
        // line that assigns this.comments below.
        String comments = null;
        String secondaryName = null;

        //Get checked Radio button
        int checkedRadioBtn = imageAttributeRadioGroup.getCheckedRadioButtonId();
        if (checkedRadioBtn != -1) {
            checkedRadioBtn = imageAttributeRadioGroup.getCheckedRadioButtonId();
        }

        //get secondary name from editText to persist into DB.
        if (edTextPhotoName.getText().toString() != null) {
            // The name is taken from the edit text, so a chosen tag is saved only as it appears
            // inside this text, along with any hand edits made after the last radio change.
            secondaryName = edTextPhotoName.getText().toString();
        }
        //get comments from editText to persist into DB.
        if (edTextPhotoComment.getText().toString() != null) {
            comments = edTextPhotoComment.getText().toString();
            // Keeps the field in step with what was just saved.
            this.comments = comments;
        }

        // A new helper is built from the application context for each save. The paths and document
        // id are passed exactly as received in the intent; only the secondary name and comments
        // carry the user's changes, and the checked radio button itself is not sent anywhere.
        new SQLiteHelper(getApplicationContext()).setDocumentSecondaryNameDB(myApplication.userId, uriOriginalPhotoPath, uriDocumentId, uriPhotoPath, secondaryName, comments);

    }

    /**
     * Iterate through radiobuttons and uncheck all button other than one checked.
     * @param checkedText
     */
    public void uncheckRadioButton(String checkedText) {
        // Buttons are compared by display text, not by view identity, so two buttons with equal
        // text would both stay checked. A button is unchecked only when it is currently checked,
        // which avoids firing its listener for no change. Each of the ten buttons is tested
        // independently, so the order of these blocks has no effect on the result.
        if (!rd_btn_before.getText().toString().equals(checkedText)) {
            if (rd_btn_before.isChecked()) {
                rd_btn_before.setChecked(false);
            }
        }
        if (!rd_btn_after.getText().toString().equals(checkedText)) {
            if (rd_btn_after.isChecked()) {
                rd_btn_after.setChecked(false);
            }
        }
        if (!rd_btn_left_before.getText().toString().equals(checkedText)) {
            if (rd_btn_left_before.isChecked()) {
                rd_btn_left_before.setChecked(false);
            }
        }
        if (!rd_btn_left_after.getText().toString().equals(checkedText)) {
            if (rd_btn_left_after.isChecked()) {
                rd_btn_left_after.setChecked(false);
            }
        }
        if (!rd_btn_center_before.getText().toString().equals(checkedText)) {
            if (rd_btn_center_before.isChecked()) {
                rd_btn_center_before.setChecked(false);
            }
        }
        if (!rd_btn_center_after.getText().toString().equals(checkedText)) {
            if (rd_btn_center_after.isChecked()) {
                rd_btn_center_after.setChecked(false);
            }
        }
        if (!rd_btn_right_before.getText().toString().equals(checkedText)) {
            if (rd_btn_right_before.isChecked()) {
                rd_btn_right_before.setChecked(false);
            }
        }
        if (!rd_btn_right_after.getText().toString().equals(checkedText)) {
            if (rd_btn_right_after.isChecked()) {
                rd_btn_right_after.setChecked(false);
            }
        }
        if (!rd_btn_general.getText().toString().equals(checkedText)) {
            if (rd_btn_general.isChecked()) {
                rd_btn_general.setChecked(false);
            }
        }
        // Last of the ten buttons wired in onCreate; a button added to the layout needs its own
        // block here and its own listener there, or it will stay checked alongside another.
        if (!rd_btn_additional.getText().toString().equals(checkedText)) {
            if (rd_btn_additional.isChecked()) {
                rd_btn_additional.setChecked(false);
            }
        }
    }
}
