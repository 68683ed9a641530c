// Stand-in for TransferState (AWS Android SDK, S3): the states the app tests and the stand-in reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED, WAITING_FOR_NETWORK
}
