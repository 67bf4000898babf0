/*
 * Lists unfinished jobs in a RecyclerView, each row showing the job name, project and location
 * numbers looked up from SQLite, and the raw project, location and template ids. Row checkboxes
 * add or remove entries in the application's shared incompleteJobsToSend map, which the
 * constructor resets to empty. Tapping a row's text area checks that the user's template ids
 * include the row's template. If they do, it copies the row's values and its stored address into
 * fields of the shared MyApplication object and opens ShowJobVisit with them as extras; if not, it
 * shows an unassigned-job warning. Much state passes through MyApplication fields rather than
 * arguments, so getJobAddress depends on fields set just before it in the click handler.
 */
package com.lansaria.clearthreadjob.adapter;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.activities.IncompleteJobs;
import com.lansaria.clearthreadjob.activities.ShowJobVisit;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.StartJob.IncompleteJobList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IncompleteJobsAdapter extends RecyclerView.Adapter<IncompleteJobsAdapter.MyViewHolder> {

    private List<IncompleteJobList> inCompleteJobList;
    /**
     * Blue background shown on the row while its click is handled; grayBtnDrawable replaces it 200
     * ms after a job is opened.
     */
    int hoverDrawable = R.drawable.blue_selection_btn_2;
    int grayBtnDrawable = R.drawable.main_menu_5;

    MyApplication myApplication;
    private ArrayList<String> addressList;
    SQLiteHelper sqLiteHelper;
    IncompleteJobs inCompleteJobs;
    Context context;

    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View itemView;

    private static final String TAG = "IncompJobAdap";

    public IncompleteJobsAdapter(List<IncompleteJobList> inCompleteJobList, MyApplication myApplication,
                                 IncompleteJobs inCompleteJobs, Context context) {
        this.inCompleteJobList = inCompleteJobList;
        this.myApplication = myApplication;
        this.inCompleteJobs = inCompleteJobs;
        this.sqLiteHelper = new SQLiteHelper(this.myApplication);
        // Starts a fresh selection map each time an adapter is built, so checkbox selections made
        // through an earlier adapter are dropped.
        this.myApplication.incompleteJobsToSend = new HashMap<>();
        this.context = context;
    }

    @Override
    public IncompleteJobsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.incomplete_list_row, parent, false);

        return new IncompleteJobsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final IncompleteJobList incompleteJob = inCompleteJobList.get(position);;

        holder.tvJobName.setText(incompleteJob.getTitle().toString());
        // Project and location numbers are read from SQLite on every bind, one query each per row
        // shown.
        holder.tvProjNum.setText("Proj Num: " + getProjectNumber(incompleteJob.getProjectId(), incompleteJob.getTempId(), incompleteJob.getTitle().toString()));
        holder.tvProjId.setText(incompleteJob.getProjectId());
        holder.tvLocationNum.setText("Loc Num: " + getLocationNumber(incompleteJob.getProjectId(), incompleteJob.getLocationId()));
        holder.tvLocationId.setText(incompleteJob.getLocationId());
        holder.tvTempId.setText(incompleteJob.getTempId());
        // Restores the checkbox from the model so a recycled row shows this job's selection,
        // without telling the listener of the job the row showed before.
        holder.checkBoxIncomplete.setOnCheckedChangeListener(null);
        holder.checkBoxIncomplete.setChecked(incompleteJob.getSelected());

        //checking if job has error, errored jobs are shown in red
        if (incompleteJob.getErrorCode() != null && !incompleteJob.getErrorCode().isEmpty()
                && incompleteJob.getErrorCode().equals("112355")){
            // Reached only for that exact error code string; a null or empty code takes the white
            // branch.
            holder.tvJobName.setTextColor(Color.RED);
            holder.tvProjId.setTextColor(Color.RED);
            holder.tvLocationId.setTextColor(Color.RED);
            holder.tvTempId.setTextColor(Color.RED);
        }else {
            //let the percent be the determinant
            holder.tvJobName.setTextColor(Color.WHITE);
            holder.tvProjId.setTextColor(Color.WHITE);
            holder.tvLocationId.setTextColor(Color.WHITE);
            holder.tvTempId.setTextColor(Color.WHITE);
        }

        //if job is 100% complete, show in yellow
        if(incompleteJob.getPercentComplete() == 100){
            // This check runs after the error check, so a 100% job shows yellow even with the
            // error code. Otherwise only the job name is reset to white, and the other fields keep
            // the error check's red.
            holder.tvJobName.setTextColor(Color.YELLOW);
            holder.tvProjId.setTextColor(Color.YELLOW);
            holder.tvLocationId.setTextColor(Color.YELLOW);
            holder.tvTempId.setTextColor(Color.YELLOW);
        }else {
            holder.tvJobName.setTextColor(Color.WHITE);
        }

        // Attached only after setChecked above, so restoring the state never fires it. The key is
        // the template id followed by the location id with no separator, and the value is the pair
        // joined by a comma: template 7 at location 42 gives the entry "742" -> "7,42".
        holder.checkBoxIncomplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            String tempId, locationId;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    incompleteJob.setSelected(b);
                    if (compoundButton.isChecked()) {
                        // Ids are read from this holder's text views, filled during the bind, and
                        // kept in the listener so that an uncheck removes the same key a check
                        // added.
                        tempId = holder.tvTempId.getText().toString();
                        locationId = holder.tvLocationId.getText().toString();
                        myApplication.incompleteJobsToSend.put(tempId+locationId, tempId+","+locationId);
                    } else {
                        myApplication.incompleteJobsToSend.remove(tempId+locationId);
                    }
            }
        });

        holder.rlLayoutIncompleteListTexts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Highlights the outer row at once; only the branch that opens the job schedules
                // the switch back to gray, so after the warning the row stays blue.
                holder.rlLayoutIncompleteOutter.setBackgroundResource(hoverDrawable);
                // The views are looked up under the clicked text container rather than taken from
                // the holder, so these ids must be descendants of rl_incomplete_list_texts.
                TextView incompleteJobName = (TextView) v.findViewById(R.id.incomplete_job_name);
                TextView incompleteTemplateId = (TextView) v.findViewById(R.id.incomplete_temp_id);
                TextView incompleteLocationId = (TextView) v.findViewById(R.id.incomplete_loc_id);
                TextView incompleteLocNum = (TextView) v.findViewById(R.id.incomplete_loc_num);
                TextView incompleteProjectId = (TextView) v.findViewById(R.id.incomplete_proj_id);
                TextView incompleteProjectNum = (TextView) v.findViewById(R.id.incomplete_proj_num);

                myApplication.currentTemplateId = incompleteTemplateId.getText().toString();

                //get list of template ids for access permissions to job
                if (myApplication != null && myApplication.jobIdsFromManifest == null){
                    myApplication.jobIdsFromManifest = sqLiteHelper.getListOfTemplateIdsProjectTable(myApplication.userId);
                }

                // Membership is tested against the map's values, not its keys.
                if (myApplication.jobIdsFromManifest.containsValue(myApplication.currentTemplateId)){

                    String incompleteLocationIdStr = incompleteLocationId.getText().toString();
                    myApplication.jobLocationId = incompleteLocationIdStr;

                    // Strips the label added during bind, so "Proj Num: 123" becomes "123".
                    String projectNumberStr = incompleteProjectNum.getText().toString().replace("Proj Num: ", "");
                    myApplication.projectNumberSelected = projectNumberStr;

                    // Keeps the first run of digits: "Loc Num: 0457" becomes "0457". Text with no
                    // digits does not match and is kept whole.
                    String storeNumberStr = incompleteLocNum.getText().toString().replaceFirst(".*?(\\d+).*", "$1");
                    myApplication.jobStoreNumberShortVersion = storeNumberStr;

                    String projectIdStr = incompleteProjectId.getText().toString();
                    // The project id text must be a plain decimal integer; anything else makes
                    // parseInt throw NumberFormatException.
                    myApplication.projectIdSelected = Integer.parseInt(projectIdStr);
                    myApplication.jobNameSelected = incompleteJobName.getText().toString();

                    //need to grab address
                    getJobAddress();

                    // The address extras below read MyApplication fields that getJobAddress has
                    // just set, so that call has to stay ahead of this block.
                    String tempIdJobItem = incompleteTemplateId.getText().toString();
                    ActivityOptions options;
                    // The IncompleteJobs activity both supplies the scene transition and starts
                    // ShowJobVisit.
                    options = ActivityOptions.makeSceneTransitionAnimation(inCompleteJobs);
                    Intent in = new Intent(inCompleteJobs, ShowJobVisit.class);
                    in.putExtra("TEMP_ID", tempIdJobItem);
                    in.putExtra("PROJECT_NUMBER", projectNumberStr);
                    in.putExtra("PROJECT_ID", projectIdStr);
                    in.putExtra("ADDRESS_FIRST_LINE", myApplication.addressFirstLineSelected);
                    in.putExtra("ADDRESS_SECOND_LINE", myApplication.addressSecondLineSelected);
                    in.putExtra("JOB_NAME", myApplication.jobNameSelected);
                    in.putExtra("JOB_STORE_NUMBER", myApplication.jobStoreNumberShortVersion);
                    // The job instance id comes from the bound model, not from a row text view.
                    in.putExtra("JOB_CLIENT_ID", incompleteJob.getJobInstanceId());
                    in.putExtra("CLASS_NAME", "INCOMPLETE_PAGE");
                    inCompleteJobs.startActivity(in, options.toBundle());

                    setGrayBtnDrawable(holder.rlLayoutIncompleteOutter);
                }else {
                    // Shown when the template id is not among the user's ids; any exception while
                    // building or showing the dialog is printed and otherwise ignored.
                    try{
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(context.getResources().getString(R.string.warning_title_job_unassigned));
                        builder.setMessage(context.getResources().getString(R.string.warning_msg_job_unassigned));
                        builder.setCancelable(true);

                        builder.setPositiveButton(context.getResources().getString(R.string.ok_text),
                                new DialogInterface.OnClickListener() {

                                    // Does nothing beyond the dialog's own dismissal on the button
                                    // press.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }

                                });

                        builder.create().show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlLayoutIncompleteListTexts, rlLayoutIncompleteOutter;
        public CheckBox checkBoxIncomplete;
        // each row's own texts
        public TextView tvJobName, tvProjId, tvProjNum, tvLocationId, tvLocationNum, tvTempId;

        public MyViewHolder (View view){

            super(view);

            tvJobName = (TextView) view.findViewById(R.id.incomplete_job_name);
            tvProjId = (TextView) view.findViewById(R.id.incomplete_proj_id);
            tvProjNum = (TextView) view.findViewById(R.id.incomplete_proj_num);
            tvLocationId = (TextView) view.findViewById(R.id.incomplete_loc_id);
            tvLocationNum = (TextView) view.findViewById(R.id.incomplete_loc_num);
            tvTempId = (TextView) view.findViewById(R.id.incomplete_temp_id);

            rlLayoutIncompleteListTexts = (RelativeLayout) view.findViewById(R.id.rl_incomplete_list_texts);
            rlLayoutIncompleteOutter = (RelativeLayout) view.findViewById(R.id.rl_incomplete_outter);
            checkBoxIncomplete = (CheckBox) view.findViewById(R.id.chkbox_incomplete);
        }
    }

    /**
     * Posts the background reset 200 ms later on a Handler bound to the calling thread's looper,
     * the main thread for click handlers, so the blue highlight stays visible briefly.
     */
    private void setGrayBtnDrawable(final RelativeLayout relativeLayout){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                relativeLayout.setBackgroundResource(grayBtnDrawable);
            }
        }, 200);
    }

    private String getProjectNumber(String locId, String tempId, String jobName){
        return sqLiteHelper.getProjectNumberFromDB(locId, tempId, jobName, this.myApplication.userId);
    }

    private String getLocationNumber(String projId, String locId){
        return sqLiteHelper.getLocationNumberFromDB(projId, locId, this.myApplication.userId);
    }

    /**
     * Reads the address rows for the selected project, template and location from SQLite and
     * copies them into MyApplication. Each row is split on '|' with limit -1, so empty trailing
     * fields are kept, and every row needs at least four fields: "S|L1|L2|X" sets store number S,
     * address lines L1 and L2, and location id X. With several rows the last one wins; with none,
     * the fields keep their earlier values.
     */
    public void getJobAddress(){

        addressList = new ArrayList<>();
        addressList = sqLiteHelper.getSpecificAddressFromDB(myApplication.projectIdSelected, myApplication.currentTemplateId,
                myApplication.jobLocationId, this.myApplication.userId);

        for (int i = 0; i < addressList.size(); i++) {

            String [] parts = addressList.get(i).split("[|]", -1);
            myApplication.jobStoreNumber = parts[0];
            myApplication.addressFirstLineSelected = parts[1];
            myApplication.addressSecondLineSelected = parts[2];
            // Overwrites the location id the click handler copied from the row just before this
            // call.
            myApplication.jobLocationId = parts[3];
        }

    }

    @Override
    public int getItemCount() {
        return inCompleteJobList.size();
    }

}
