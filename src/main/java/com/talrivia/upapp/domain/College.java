/*
 * Plain entity for one COLLEGE row: a string id, a name and a nullable position as Double latitude
 * and longitude. CollegeDao reads and writes it through the constructor and setters.
 */
package com.talrivia.upapp.domain;

/**
 * Entity mapped to table "COLLEGE".
 */
public class College {

    private String id;
    private String name;
    private Double lat;
    private Double lng;

    public College(String id, String name, Double lat, Double lng) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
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

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /** The text a list row shows. */
    @Override
    public String toString() {
        // Returns null when name is unset, for example for a row whose NAME column is NULL.
        return name;
    }

}
