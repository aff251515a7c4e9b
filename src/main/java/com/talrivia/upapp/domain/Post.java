/*
 * Holds one post as Gson reads it from the server's JSON, with position, author nickname, reply
 * count and vote state. score and mark are the only mutable fields, for updating the shown vote in
 * place. equals and hashCode compare by id only, so a fresh copy of the same post counts as equal
 * to the old one, for example in List.contains.
 */
package com.talrivia.upapp.domain;

import com.google.gson.Gson;

/**
 * A post as the server sends it. mark is this user's vote: 0 none, 1 up, -1 down.
 * Two posts are equal when their ids are equal.
 */
public class Post {
    private String id;
    private String userid;
    private String content;
    private long createtime;
    /**
     * lat and lng are primitive doubles, so a post whose JSON lacks a position reads as 0.0, 0.0.
     */
    private double lat;
    private double lng;
    private String nickname;
    private boolean showNickname;
    private int reply;
    private int score;
    private int mark;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public int getReply() {
        return reply;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * A new Gson per call keeps no state between calls, and postFromJson reads this output back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static Post postFromJson(String json) {
        return new Gson().fromJson(json, Post.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Post))
            return false;
        Post other = (Post) o;
        // Two posts that both have a null id are equal to each other.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
