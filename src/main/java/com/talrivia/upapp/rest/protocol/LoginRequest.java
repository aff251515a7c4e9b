/*
 * Plain request body pairing a device identifier with a system string, filled either through the
 * two-argument constructor or field by field through the no-argument constructor and setters.
 */
package com.talrivia.upapp.rest.protocol;

public class LoginRequest {
    private String udid;
    private String system;

    public LoginRequest() {

    }

    public LoginRequest(String udid, String system) {
        this.udid = udid;
        this.system = system;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
