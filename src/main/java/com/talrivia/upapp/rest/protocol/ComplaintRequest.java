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

    public ComplaintRequest() {

    }

    public ComplaintRequest(String userid, int type, String postid, String commentid) {
        this.userid = userid;
        this.type = type;
        this.postid = postid;
        this.commentid = commentid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }
}
