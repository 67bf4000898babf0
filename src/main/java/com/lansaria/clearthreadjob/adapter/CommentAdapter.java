/*
 * Binds a list of job comments to RecyclerView rows, one inflated comment row per list entry
 * showing the author, the date and the text. The adapter keeps the caller's list reference, so row
 * count and contents follow that list as long as the caller notifies the adapter after changing
 * it.
 */
package com.lansaria.clearthreadjob.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.models.Comment.JobComment;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Held by reference and read on every bind and count; replacing or editing it needs an adapter
     * notify call before the rows update.
     */
    public List<JobComment> commentList;

    public CommentAdapter(List<JobComment> commentList){
        this.commentList = commentList;
    }
    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comemnt_row, parent, false);
        return new CommentAdapter.ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JobComment jobComment = commentList.get(position);
        holder.commentUserName.setText(jobComment.getCommentUserName());
        // The date is prefixed with " - " so it reads as a trailer to the user name shown beside
        // it.
        holder.commentDate.setText( " - " +jobComment.getCommentDate());
        holder.commentText.setText(jobComment.getCommentText());

    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView commentUserName;
        TextView commentDate;
        TextView commentText;

        public ViewHolder(View view) {
            super(view);

            commentUserName = (TextView) view.findViewById(R.id.comment_user_name);
            commentDate = (TextView) view.findViewById(R.id.comment_date_entered);
            commentText = (TextView) view.findViewById(R.id.comment_text);

        }
    }
}
