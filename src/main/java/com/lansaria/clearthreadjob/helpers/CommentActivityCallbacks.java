package com.lansaria.clearthreadjob.helpers;

/**
 * What the comment screen does with comments: store a new one and list the stored ones.
 */
public interface CommentActivityCallbacks {
    void saveCommentsToDB(String userId, String commentDate, String commentText);

    void getCommentsFromDB(String userId, String instanceId, String answerId);
}
