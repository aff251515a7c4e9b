package com.talrivia.upapp.rest.protocol;

import java.util.List;

/**
 * Plain request body for a new post. Every field stays at its default when the no-argument
 * constructor is used and no setter is called.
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

    public CreatePostRequest() {

    }

    public CreatePostRequest(String userid, String content, float lat, float lng, String nickname,
            boolean showPos, boolean showNickname, List<String> tagids) {
        this.userid = userid;
        this.content = content;
        this.lat = lat;
        this.lng = lng;
        this.nickname = nickname;
        this.showPos = showPos;
        this.showNickname = showNickname;
        this.tagids = tagids;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isShowPos() {
        return showPos;
    }

    public void setShowPos(boolean showPos) {
        this.showPos = showPos;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    public List<String> getTagids() {
        return tagids;
    }

    public void setTagids(List<String> tagids) {
        this.tagids = tagids;
    }
}
