// Stand-in for CognitoUserSession and its CognitoIdToken (AWS Android SDK, cognitoidentityprovider); the id token
// is an unsigned JWT made by CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserSession {
    private final CognitoIdToken idToken;

    public CognitoUserSession(String jwtToken) {
        idToken = new CognitoIdToken(jwtToken);
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }

    public static class CognitoIdToken {
        private final String jwtToken;

        public CognitoIdToken(String jwtToken) {
            this.jwtToken = jwtToken;
        }

        public String getJWTToken() {
            return jwtToken;
        }
    }
}
