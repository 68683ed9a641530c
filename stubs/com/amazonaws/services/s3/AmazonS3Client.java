// Stand-in for AmazonS3Client (AWS Android SDK): no network; the stand-in TransferUtility copies files locally.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }
}
