package com.talrivia.upapp.rest.protocol;

/**
 * Plain request body for a report. type is 1 for a post and 2 for a comment. Only the id
 * matching the type is set; the other stays null.
 */
public class ComplaintRequest {
    private String userid;
    private int type;
    private String postid;
    private String commentid;

    public ComplaintRequest(String userid, int type, String postid, String commentid) {
        this.userid = userid;
        this.type = type;
        this.postid = postid;
        this.commentid = commentid;
    }
}
