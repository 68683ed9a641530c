// Stand-in for AuthenticationDetails (AWS Android SDK, cognitoidentityprovider): user name and password.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

/**
 * Drops the validationData argument, which the SDK class keeps.
 */
public class AuthenticationDetails {
    private final String userId;
    private final String password;

    public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
