package com.talrivia.upapp.domain;

/**
 * Entity mapped to table "TAG".
 */
public class Tag {

    private String id;
    private String name;

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text a list row shows. */
    @Override
    public String toString() {
        return name;
    }

}
