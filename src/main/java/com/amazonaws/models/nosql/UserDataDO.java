/*
 * Plain bean with one getter and one setter per field and no checks; both fields are null until
 * set.
 */
package com.amazonaws.models.nosql;

/**
 * One row of the UserData table. userId (the hash key) is the Cognito identity id; data is a JSON object whose
 * "car" value is a car's JSON, as a string.
 */
public class UserDataDO {
    private String userId;
    private String data;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
