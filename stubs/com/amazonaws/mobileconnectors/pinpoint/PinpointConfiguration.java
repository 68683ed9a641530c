// Stand-in for PinpointConfiguration (AWS Android SDK, Pinpoint analytics); nothing is sent.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class PinpointConfiguration {
    public PinpointConfiguration(Context context, CognitoCachingCredentialsProvider credentialsProvider, AWSConfiguration awsConfiguration) {
    }
}
