// Stand-in for ForgotPasswordContinuation (AWS Android SDK, cognitoidentityprovider): continueTask() hands code and
// new password to the stand-in CognitoUser.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.function.BiConsumer;

public class ForgotPasswordContinuation {
    private final BiConsumer<String, String> next;
    private String code;
    private String password;

    public ForgotPasswordContinuation(BiConsumer<String, String> next) {
        this.next = next;
    }

    public void setVerificationCode(String verificationCode) {
        code = verificationCode;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    public void continueTask() {
        next.accept(code, password);
    }
}
