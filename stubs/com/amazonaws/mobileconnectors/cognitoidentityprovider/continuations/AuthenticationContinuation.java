// Stand-in for AuthenticationContinuation (AWS Android SDK, cognitoidentityprovider): continueTask() hands the
// details to the stand-in CognitoUser.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.function.Consumer;

public class AuthenticationContinuation {
    private final Consumer<AuthenticationDetails> next;
    private AuthenticationDetails details;

    public AuthenticationContinuation(Consumer<AuthenticationDetails> next) {
        this.next = next;
    }

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        details = authenticationDetails;
    }

    public void continueTask() {
        next.accept(details);
    }
}
