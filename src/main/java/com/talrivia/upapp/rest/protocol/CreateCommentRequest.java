package com.talrivia.upapp.rest.protocol;

/**
 * Plain request body holding userid, postid and content. All stay null when the no-argument
 * constructor is used and no setter is called.
 */
public class CreateCommentRequest {
    private String userid;
    private String postid;
    private String content;

    public CreateCommentRequest() {

    }

    public CreateCommentRequest(String userid, String postid, String content) {
        this.userid = userid;
        this.postid = postid;
        this.content = content;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
