/*
 * Simple three-string holder for showing a comment's author, date and text, with getters returning
 * the fields unchanged.
 */
package com.lansaria.clearthreadjob.models.Comment;

public class JobComment {

    public String userName;
    public String commentDate;
    public String commentText;

    /**
     * Leaves all three fields null until they are assigned directly.
     */
    public JobComment() {
    }

    public JobComment(String userName, String commentDate, String commentText) {
        this.userName = userName;
        this.commentDate = commentDate;
        this.commentText = commentText;
    }

    public String getCommentUserName(){
        return userName;
    }

    public String getCommentDate(){
        return commentDate;
    }

    public String getCommentText(){
        return commentText;
    }
}
