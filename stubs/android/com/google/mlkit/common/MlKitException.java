// Stand-in for ML Kit (not served here): the exception a failed detection reports, with its code.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
