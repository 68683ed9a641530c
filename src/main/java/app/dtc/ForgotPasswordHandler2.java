/*
 * Abstract forgot-password callback that also holds an Amazon Cognito ForgotPasswordContinuation,
 * which callers set and read to continue the reset; subclasses supply onSuccess and onFailure.
 */
package app.dtc;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

public abstract class ForgotPasswordHandler2 {
    private ForgotPasswordContinuation continuation;

    public abstract void onFailure(Exception exception);

    public abstract void onSuccess();

    public ForgotPasswordContinuation getContinuation() {
        return this.continuation;
    }

    public void setContinuation(ForgotPasswordContinuation continuation) {
        this.continuation = continuation;
    }
}
