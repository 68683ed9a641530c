// Stand-in for SyncConflict (AWS Android SDK, Cognito Sync); the stand-in reports no conflicts.
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
}
