/*
 * Carries the fields of a new post as the caller gives them: author id, text, position as float, a
 * nickname with its show flag, a show-position flag and the chosen tag ids. No getters exist, so
 * the fields are set only through the constructor.
 */
package com.talrivia.upapp.rest.protocol;

import java.util.List;

/**
 * Plain request body for a new post.
 */
public class CreatePostRequest {
    private String userid;
    private String content;
    private float lat;
    private float lng;
    private String nickname;
    private boolean showPos;
    private boolean showNickname;
    private List<String> tagids;

    public CreatePostRequest(String userid, String content, float lat, float lng, String nickname,
            boolean showPos, boolean showNickname, List<String> tagids) {
        this.userid = userid;
        this.content = content;
        // Floats keep about seven significant digits, so a coordinate such as 120.1551 is held
        // only to the nearest float.
        this.lat = lat;
        this.lng = lng;
        this.nickname = nickname;
        this.showPos = showPos;
        this.showNickname = showNickname;
        // Holds the caller's list itself, so later changes to that list show in this request.
        this.tagids = tagids;
    }
}
