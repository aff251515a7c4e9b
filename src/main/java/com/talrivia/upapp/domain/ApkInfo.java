package com.talrivia.upapp.domain;

/**
 * The newest apk on the server: its version code and file name.
 */
public class ApkInfo {
    private int verCode;
    private String apkName;

    public int getVerCode() {
        return verCode;
    }

    public String getApkName() {
        return apkName;
    }
}
