// Stand-in for AmazonDynamoDBClient (AWS Android SDK): no network; the stand-in DynamoDBMapper stores locally.
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonDynamoDBClient {
    public AmazonDynamoDBClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }
}
