// Stand-in for Record (AWS Android SDK, Cognito Sync); the stand-in reports no updated records.
package com.amazonaws.mobileconnectors.cognito;

public class Record {
}
