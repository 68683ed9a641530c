// Stand-in for DynamoDBQueryExpression (AWS Android SDK): only the hash key values are used by the stand-in mapper.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

public class DynamoDBQueryExpression<T> {
    private T hashKeyValues;

    public DynamoDBQueryExpression<T> withHashKeyValues(T hashKeyObject) {
        hashKeyValues = hashKeyObject;
        return this;
    }

    public DynamoDBQueryExpression<T> withConsistentRead(boolean consistentRead) {
        return this;
    }

    public DynamoDBQueryExpression<T> withLimit(Integer limit) {
        return this;
    }

    public T getHashKeyValues() {
        return hashKeyValues;
    }
}
