/*
 * Holds a post comment as Gson parses it from the server's JSON, and can turn itself back into
 * JSON. Only score and mark have setters, so a vote can be shown locally without a new fetch.
 * Identity, used by equals and hashCode, rests on id alone.
 */
package com.talrivia.upapp.domain;

import com.google.gson.Gson;

/**
 * A comment on a post. mark is this user's vote: 0 none, 1 up, -1 down.
 * Two comments are equal when their ids are equal.
 */
public class Comment {
    private String id;
    private String postid;
    private String userid;
    private String content;
    private long createtime;
    private int score;
    private int mark;

    public String getId() {
        return id;
    }

    public String getPostid() {
        return postid;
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

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson fills fields by name, so a field absent from the JSON keeps its default, for example 0
     * for score and mark.
     */
    public static Comment commentFromJson(String json) {
        return new Gson().fromJson(json, Comment.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Comment))
            return false;
        Comment other = (Comment) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: two comments with the same id, or both with a null id, hash alike.
        return id == null ? 0 : id.hashCode();
    }
}
