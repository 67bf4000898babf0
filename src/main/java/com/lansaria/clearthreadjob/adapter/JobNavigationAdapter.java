/*
 * Renders the job's task list for in-job navigation, one row per menu entry, colouring each row
 * from its selection and task type and marking tasks whose saved answer counts as finished.
 * Answers come from the shared MyApplication.jobAnswers map, looked up for each row during bind,
 * while photo counts and requirement flags come from the menu entries themselves. Background, text
 * colour, tints and visibilities are set on every bind, so recycled rows do not keep an earlier
 * row's look.
 */
package com.lansaria.clearthreadjob.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.models.JobInstance.Answer;
import com.lansaria.clearthreadjob.models.JobNavigation.JobNavigationMenu;

import java.util.List;

public class JobNavigationAdapter extends RecyclerView.Adapter<JobNavigationAdapter.ViewHolder> {

    public List<JobNavigationMenu> navigationList;
    /**
     * Overwritten on every bind, so it holds the answer of the last row bound, not of any
     * particular row.
     */
    public Answer answer = new Answer();
    MyApplication myApplication;

    private static final String TAG = "JobNavigationAdapter";

    public JobNavigationAdapter(MyApplication myApplication, List<JobNavigationMenu> jobNavigationList){
        this.navigationList = jobNavigationList;
        this.myApplication = myApplication;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_job_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        JobNavigationMenu item = navigationList.get(position);

        //the selected row is blue; task data type 31 gets a different background
        if (navigationList.get(position).getItemSelected()){
            // Selection is checked first, so a selected row stays blue whatever its task data
            // type.
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.app_blue));
        } else if (navigationList.get(position).getTaskDataTypeId().equals("31")){
            holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.davaco_blue_btn_small));
        }else {
            holder.itemView.setBackground(holder.itemView.getResources().getDrawable(R.drawable.main_menu_5));
        }

        if (!navigationList.get(position).getIsTaskRequired()){
            holder.imgViewRequiredStar.setVisibility(View.INVISIBLE);
        } else {
            holder.imgViewRequiredStar.setVisibility(View.VISIBLE);
        }

        // Both photo views start hidden and are shown again below only when the photo rules call
        // for it.
        holder.tvPhotoCount.setVisibility(View.INVISIBLE);
        holder.imgViewCameraIcon.setVisibility(View.INVISIBLE);

        //answer
        answer = myApplication.jobAnswers.answers.get(navigationList.get(position).getqId() +navigationList.get(position).getSetNumber());

        // Rows where getIsDisableTask is false are drawn gray with no tint, and the yellow block
        // below also requires it to be true, so such rows never turn yellow.
        if (!navigationList.get(position).getIsDisableTask()){
            holder.taskNumAndText.setTextColor(Color.GRAY);
            holder.imgViewRequiredStar.clearColorFilter();
            holder.imgViewCameraIcon.clearColorFilter();
        }else {
            holder.taskNumAndText.setTextColor(Color.WHITE);
            holder.imgViewRequiredStar.setColorFilter(Color.WHITE);
            holder.imgViewCameraIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        // Yellow needs a non-null answer with a non-empty value, the flag above true, and
        // isAnswerComplete equal to the string "true". If those hold, an N/A value, a
        // photo-optional task or a photo-required task with at least one photo turns yellow, so
        // only a photo-required task with zero photos stays white.
        if (answer != null && answer.Value != null && !answer.Value.isEmpty()
                && navigationList.get(position).getIsDisableTask()
                && answer.isAnswerComplete != null && answer.isAnswerComplete.equals("true")){

            // Only these four exact spellings count; "Na" or "n/A" do not.
            if (answer.Value.equals("na") || answer.Value.equals("n/a") || answer.Value.equals("NA") || answer.Value.equals("N/A")){
                holder.taskNumAndText.setTextColor(Color.YELLOW);
                holder.imgViewRequiredStar.setColorFilter(Color.YELLOW);
                holder.imgViewCameraIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            }else if (navigationList.get(position).getIsPhotoRequired() && navigationList.get(position).getPhotoNum() > 0){
                holder.taskNumAndText.setTextColor(Color.YELLOW);
                holder.imgViewRequiredStar.setColorFilter(Color.YELLOW);
                holder.imgViewCameraIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            }else if (!navigationList.get(position).getIsPhotoRequired()){
                holder.taskNumAndText.setTextColor(Color.YELLOW);
                holder.imgViewRequiredStar.setColorFilter(Color.YELLOW);
                holder.imgViewCameraIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Photo-required tasks always show the count, even 0, and tint the camera yellow once a
        // photo exists. Other tasks show the count and a yellow camera only when photos were
        // taken, such as a count of 2.
        if (navigationList.get(position).getIsPhotoRequired()){
            holder.tvPhotoCount.setVisibility(View.VISIBLE);
            holder.imgViewCameraIcon.setVisibility(View.VISIBLE);
            holder.tvPhotoCount.setText(String.valueOf(item.getPhotoNum()));

            if (navigationList.get(position).getPhotoNum() > 0){
                holder.imgViewCameraIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            }

        }else {
            if (item.getPhotoNum() > 0){
                holder.tvPhotoCount.setVisibility(View.VISIBLE);
                holder.imgViewCameraIcon.setVisibility(View.VISIBLE);
                holder.tvPhotoCount.setText(String.valueOf(item.getPhotoNum()));
                holder.imgViewCameraIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            }

        }

        holder.taskNumAndText.setText(item.getTaskNumber() + " - " + item.getTaskText());


    }

    @Override
    public int getItemCount() {
        return navigationList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView taskNumAndText;
        TextView tvPhotoCount;
        ImageView imgViewRequiredStar;
        ImageView imgViewCameraIcon;

        public ViewHolder(View view){
            super(view);

            taskNumAndText = (TextView) view.findViewById(R.id.tv_task_num_and_text);
            tvPhotoCount = (TextView) view.findViewById(R.id.tv_photo_count_badge);
            imgViewRequiredStar = (ImageView) view.findViewById(R.id.img_view_required_star);
            imgViewCameraIcon = (ImageView) view.findViewById(R.id.img_view_camera_icon);
        }
    }
}
