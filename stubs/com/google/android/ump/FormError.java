/*
 * Plain stand-in for Google's User Messaging Platform (a consent service that cannot be had
 * here), written for this project from its caller. Not Google's code.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
