// Plain stand-in for the Google Mobile Ads SDK (ad service that cannot be had here), written for this project.
package com.google.android.gms.ads;

public class AdError {
    static final String DOMAIN = "com.google.android.gms.ads";

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getDomain() { return domain; }
}
