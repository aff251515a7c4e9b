package com.talrivia.upapp.domain;

/**
 * The user the server returns for a device login: its id and score.
 */
public class UserInfo {
    private String id;
    private int score;

    public String getId() {
        return id;
    }

    public int getScore() {
        return score;
    }
}
