package com.talrivia.upapp.rest.protocol;

/**
 * Plain request body for a vote. type is 1 for a post and 2 for a comment; act is 1 or -1.
 * Only the id matching the type is set; the other stays null.
 */
public class MarkPostCommentRequest {
    private String userid;
    private int type;
    private String postid;
    private String commentid;
    private int act;

    public MarkPostCommentRequest(String userid, int type, String postid, String commentid, int act) {
        this.userid = userid;
        this.type = type;
        this.postid = postid;
        this.commentid = commentid;
        this.act = act;
    }
}
