package com.talrivia.upapp.rest.protocol;

/**
 * Plain request body holding userid, postid and content.
 */
public class CreateCommentRequest {
    private String userid;
    private String postid;
    private String content;

    public CreateCommentRequest(String userid, String postid, String content) {
        this.userid = userid;
        this.postid = postid;
        this.content = content;
    }
}
