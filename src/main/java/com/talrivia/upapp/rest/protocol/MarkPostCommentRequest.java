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

    public MarkPostCommentRequest() {

    }

    public MarkPostCommentRequest(String userid, int type, String postid, String commentid, int act) {
        this.userid = userid;
        this.type = type;
        this.postid = postid;
        this.commentid = commentid;
        this.act = act;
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

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }
}
