/*
 * Binds JobList records to job_list_row rows in a RecyclerView. Each bind reads the kept list
 * afresh and fills three TextViews: the title up to its first "*-" marker, and the two halves of a
 * dash-joined project string.
 */
package com.lansaria.clearthreadjob.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.models.StartJob.JobList;

import java.util.List;

public class SelectJobAdapter extends RecyclerView.Adapter<SelectJobAdapter.MyViewHolder> {

    private List<JobList> jobList;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView jobName, projectNumber, projId;
        public MyViewHolder(View itemView) {
            super(itemView);
            jobName = itemView.findViewById(R.id.job_name);
            projectNumber = itemView.findViewById(R.id.proj_number);
            projId = itemView.findViewById(R.id.proj_id);
        }

    }

    public SelectJobAdapter(List<JobList> jobList) {
        this.jobList = jobList;

    }

    @Override
    public SelectJobAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.job_list_row, parent, false);

        return new SelectJobAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectJobAdapter.MyViewHolder holder, int position) {
        JobList JobList = jobList.get(position);
        // Splitting on the literal "*-" keeps only the text before it, so "Paint*-Rush" shows
        // "Paint". A title without the marker shows whole.
        String[] parts = JobList.getTitle().split("\\*-");
        holder.jobName.setText(parts[0]);


        // Format is "<projectId>-<projectNumber>"
        String titleText = JobList.getProjectNumberAndProjectId();
        // The string needs at least one dash, or reading projectParts[1] throws. "12-3456" gives
        // id "12" and number "3456". Further pieces are dropped, so "12-34-56" gives "12" and
        // "34".
        String[] projectParts = titleText.split("-");
        String projectId=projectParts[0];
        String projectNumber= projectParts[1];



        holder.projectNumber.setText("Project # "+projectNumber);

        holder.projId.setText("Project # " + projectId);

    }

    @Override
    public int getItemCount() {
        return jobList.size();
    }
}
