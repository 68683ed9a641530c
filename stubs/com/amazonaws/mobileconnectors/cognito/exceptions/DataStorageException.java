// Stand-in for DataStorageException (AWS Android SDK, Cognito Sync).
package com.amazonaws.mobileconnectors.cognito.exceptions;

public class DataStorageException extends RuntimeException {
    public DataStorageException(String message) {
        super(message);
    }
}
